/*
 * Copies the given fields into a map and makes sure each log has a transaction ID, which storage
 * uses to name and find its file.
 */
package com.cynovio.android.logger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One log as a map of its fields. A log without a transaction ID gets a new one.
 */
public class LogData extends HashMap<String, Object> {
    public static final String TRANSACTION_ID = "transactionID";
    public static final String TYPE = "logType";
    public static final String LEVEL = "logLevel";

    public LogData(Map<String, ?> fields) {
        super(fields);
        // A key mapped to null counts as missing and gets a new ID too.
        if (get(TRANSACTION_ID) == null) {
            put(TRANSACTION_ID, UUID.randomUUID().toString());
        }
    }

    public String getType() {
        Object type = get(TYPE);
        return type == null ? null : type.toString();
    }

    public String getTransactionId() {
        // String.valueOf turns a non-string ID, such as a number, into its text.
        return String.valueOf(get(TRANSACTION_ID));
    }
}
