/*
 * Builds one error log entry and sends it through LogSender to the collector at the server's base
 * URL. Failures are only logged as warnings and never reach the caller.
 */
package com.cynovio.android.launching;

import android.content.Context;
import android.util.Log;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.HttpRequester;
import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.LogSender;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends an error log through the logger to the log collector.
 */
final class ErrorReporter {
    private static final String SERVICE_NAME = "cynovio-error";

    private ErrorReporter() {
    }

    static void report(Context context, String appKey, ServiceZone zone, int apiCode, String message,
                       Map<String, Object> extras) {
        Map<String, Object> fields = new HashMap<>();
        if (extras != null) {
            // Extras go in first, so the fixed fields below replace any extras with the same keys,
            // e.g. an extras "message".
            fields.putAll(extras);
        }
        fields.put(LogData.TYPE, "ERROR");
        fields.put(LogData.LEVEL, "ERROR");
        fields.put("appKey", appKey);
        // A null zone is sent as the text "null".
        fields.put("zone", String.valueOf(zone));
        fields.put("apiCode", apiCode);
        fields.put("message", message);
        try {
            // The collector URL is the base URL plus LogSender.COLLECTOR_PATH. A missing server
            // URL property throws IOException here, which the catch turns into a warning.
            LogSender.get(context, HttpRequester.serverUrl() + LogSender.COLLECTOR_PATH, SERVICE_NAME)
                    .send(Collections.singletonList(new LogData(fields)));
        } catch (IOException e) {
            Log.w("ErrorReporter", "Error log not sent: " + e);
        }
    }
}
