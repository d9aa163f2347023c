/*
 * An ordered list of logs plus the timestamp sent with them; the timestamp stays 0 until it is
 * set.
 */
package com.cynovio.android.logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The logs sent in one request, with the time of their latest send.
 */
public class LogBatch extends ArrayList<LogData> {
    private long timestamp;

    public LogBatch() {
    }

    public LogBatch(List<LogData> logs) {
        // Copies the list's references, so the LogData objects themselves are shared with the
        // given list.
        super(logs);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
