/*
 * A checked failure of LogStorage to create, write, read or delete a log file.
 */
package com.cynovio.android.logger.storage;

public class LogStorageException extends Exception {
    public LogStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
