/*
 * Builds an immutable POST from a collector URL and a log batch; the batch is serialized into the
 * JSON body at build time.
 */
package com.cynovio.android.logger.api;

import com.cynovio.android.logger.LogBatch;
import com.cynovio.android.logger.LogData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;

/**
 * A POST of one log batch to the log collector.
 */
public final class LoggingRequest {
    private final URL url;
    private final String body;

    private LoggingRequest(URL url, String body) {
        this.url = url;
        this.body = body;
    }

    public static Builder of(URL url) {
        return new Builder(url);
    }

    URL getUrl() {
        return url;
    }

    String getBody() {
        return body;
    }

    public static final class Builder {
        private final URL url;
        /**
         * Without withBatch, the body holds an empty logs array and timestamp 0.
         */
        private LogBatch batch = new LogBatch();

        private Builder(URL url) {
            this.url = url;
        }

        public Builder withBatch(LogBatch batch) {
            this.batch = batch;
            return this;
        }

        public LoggingRequest build() {
            JSONArray logs = new JSONArray();
            for (LogData log : batch) {
                // Each map becomes one JSON object, and later changes to the batch do not alter a
                // request that is already built.
                logs.put(new JSONObject(log));
            }
            // Two logs with timestamp 5 give {"timestamp":5,"logs":[{...},{...}]}.
            String body = "{\"timestamp\":" + batch.getTimestamp() + ",\"logs\":" + logs + "}";
            return new LoggingRequest(url, body);
        }
    }
}
