/*
 * Keeps one running sender per service name in a static map and feeds it logs to transfer. Each
 * sender owns a LogTransferManager that is started in its constructor, and listens to it: logs the
 * collector reports stored are deleted from LogStorage, and failures are only logged. Callers go
 * through get, which stops and replaces a sender when the application context or collector URL
 * changes.
 */
package com.cynovio.android.logger;

import android.content.Context;
import android.util.Log;

import com.cynovio.android.logger.storage.LogStorage;
import com.cynovio.android.logger.storage.LogStorageException;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The logger's start: runs a {@link LogTransferManager} for one collector URL and service name,
 * and deletes from storage the logs the collector reports stored.
 */
public final class LogSender implements LogTransferManager.LogTransferListener {
    /** The log collector's path under the servers' base URL. */
    public static final String COLLECTOR_PATH = "/log/collector";
    private static final String TAG = "LogSender";
    /**
     * Keyed by service name, and read and written only inside the synchronized get.
     */
    private static final Map<String, LogSender> SENDERS = new HashMap<>();
    private final Context context;
    private final String collectorUrl;
    private final String serviceName;
    private final LogTransferManager manager;

    public LogSender(Context context, String collectorUrl, String serviceName) throws MalformedURLException {
        this.context = context.getApplicationContext();
        this.collectorUrl = collectorUrl;
        this.serviceName = serviceName;
        manager = new LogTransferManager(context, collectorUrl, serviceName);
        // The listener is set before start, so callbacks from the started manager reach this
        // sender.
        manager.setListener(this);
        manager.start();
    }

    /**
     * The running sender of the service, replaced when the context or collector URL differ.
     */
    public static synchronized LogSender get(Context context, String collectorUrl, String serviceName)
            throws MalformedURLException {
        LogSender sender = SENDERS.get(serviceName);
        // Contexts are compared by identity, so an Activity of the same app matches through its
        // application context.
        if (sender == null || sender.context != context.getApplicationContext()
                || !sender.collectorUrl.equals(collectorUrl)) {
            if (sender != null) {
                // The replaced sender's manager is stopped before its successor starts.
                sender.stop();
            }
            sender = new LogSender(context, collectorUrl, serviceName);
            SENDERS.put(serviceName, sender);
        }
        return sender;
    }

    public void send(List<LogData> logs) {
        try {
            manager.enqueue(logs);
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the interrupt flag, so it is set again here.
            Thread.currentThread().interrupt();
        }
    }

    public void stop() {
        manager.stop();
    }

    @Override
    public void onSent(List<LogData> logList) {
    }

    @Override
    public void onStored(List<LogData> logList) {
        // If deletion fails, the files stay in storage; the failure is only logged.
        try {
            LogStorage.getInstance().delete(context, serviceName, logList);
        } catch (LogStorageException e) {
            Log.w(TAG, "Stored logs not deleted: " + e);
        }
    }

    @Override
    public void onStoreFailed(List<LogData> logList, Exception exception) {
        Log.w(TAG, logList.size() + " logs not stored by the collector: " + exception);
    }
}
