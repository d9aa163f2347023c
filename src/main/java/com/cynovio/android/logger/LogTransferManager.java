/*
 * Queues batches of log data and sends them to a logging endpoint from one background thread,
 * keeping batches in persistent storage between attempts. start() launches the sender thread and
 * registers a network listener that wakes it when a connection appears; stop() interrupts the
 * thread and unregisters the listener. The thread takes batches from a bounded queue and sends the
 * non-empty ones. It then either deletes the batch and clears the queue, or stores it, reports the
 * outcome and queues the next stored batch. Outcomes reach an optional listener as sent, stored or
 * store-failed.
 */
package com.cynovio.android.logger;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.cynovio.android.logger.api.LoggingClient;
import com.cynovio.android.logger.api.LoggingException;
import com.cynovio.android.logger.api.LoggingRequest;
import com.cynovio.android.logger.api.LoggingResponse;
import com.cynovio.android.logger.api.LoggingResult;
import com.cynovio.android.logger.storage.LogStorage;
import com.cynovio.android.logger.storage.LogStorageException;
import com.cynovio.android.network.NetworkManager;
import com.cynovio.android.network.NetworkReceiver;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * A class to manage the log storage and transmission process.
 * <p>
 * Logs are sent one by one in the order received through the queue.
 */
class LogTransferManager {
    private static final String TAG = "LogTransfer";
    /**
     * Bound on queued batches: enqueue() blocks when it is reached, while triggerSend() and
     * requeueBatch() use offer() and drop the batch instead.
     */
    private static final int MAX_QUEUE_SIZE = 2048;
    private final Context context;
    private final URL url;
    private final String serviceName;
    /**
     * Optional; every notify method checks it for null, and those methods run on the sender
     * thread.
     */
    private LogTransferListener listener;
    private LogSenderThread senderThread;
    private final BlockingQueue<LogBatch> logQueue;
    private NetworkReceiver networkReceiver;

    /**
     * Returns an instance of {@link LogTransferManager}.
     *
     * @param context applicationContext
     * @param url API URL
     */
    LogTransferManager(Context context, URL url, String serviceName) {
        // Keeps the application context, so the manager does not hold on to a short-lived context
        // such as an activity.
        this.context = context.getApplicationContext();
        this.url = url;
        this.serviceName = serviceName;
        this.logQueue = new LinkedBlockingDeque<>(MAX_QUEUE_SIZE);
    }

    /**
     * Returns an instance of {@link LogTransferManager}.
     *
     * @param context applicationContext
     * @param url API URL
     */
    LogTransferManager(Context context, String url, String serviceName) throws MalformedURLException {
        // Throws MalformedURLException before anything is created when the URL text cannot be
        // parsed.
        this(context, new URL(url), serviceName);
    }

    private void registerNetworkReceiver() {
        synchronized (this) {
            networkReceiver = new NetworkReceiver() {
                @Override
                public void onReceive(NetworkInfo networkInfo) {
                    // Only a connected network triggers a send; disconnects and null info are
                    // ignored.
                    if (networkInfo != null && networkInfo.isConnected()) {
                        triggerSend();
                    }
                }
            };

            NetworkManager.registerReceiver(context, networkReceiver);
        }
    }

    private void unregisterNetworkReceiver() {
        synchronized (this) {
            // Does nothing if start() never registered a receiver.
            if (networkReceiver != null) {
                NetworkManager.unregisterReceiver(context, networkReceiver);
            }
        }
    }

    /**
     * Starts processing to send logs.
     */
    void start() {
        // Starting twice creates no second thread, since startSender() keeps an existing one.
        startSender();
        registerNetworkReceiver();
    }

    /**
     * Stops sending logs, and clean up managing resources.
     */
    void stop() {
        stopSender();
        unregisterNetworkReceiver();
    }

    void setListener(LogTransferListener listener) {
        this.listener = listener;
    }

    void enqueue(List<LogData> logList) throws InterruptedException {
        // Blocks the caller while the queue holds MAX_QUEUE_SIZE batches and throws
        // InterruptedException if interrupted while waiting.
        logQueue.put(new LogBatch(logList));
    }

    void triggerSend() {
        // An empty batch works as a wake-up marker: the sender skips sending it and then loads the
        // next stored batch, so a marker is added only when nothing is already waiting.
        if (!logQueue.isEmpty()) {
            return;
        }

        logQueue.offer(new LogBatch());
    }

    private LogBatch loadNextBatch() throws InterruptedException {
        try {
            // A storage error is printed and turned into null, which requeueBatch() treats as
            // nothing to queue.
            return LogStorage.getInstance().load(context, serviceName);
        } catch (LogStorageException e) {
            e.printStackTrace();
        }
        return null;
    }

    private LoggingResponse sendBatch(LogBatch batch) throws LoggingException, InterruptedException {
        // The send time is stamped on the batch just before the request is built.
        batch.setTimestamp(System.currentTimeMillis());
        LoggingRequest request = LoggingRequest.of(url)
                .withBatch(batch)
                .build();
        return LoggingClient.getInstance().send(request);
    }

    private void storeBatch(LogBatch batch) throws InterruptedException {
        try {
            LogStorage.getInstance().store(context, serviceName, batch);
        } catch (LogStorageException e) {
            e.printStackTrace();
        }
    }

    private void deleteBatch(LogBatch batch) throws InterruptedException {
        // Empty batches, such as wake-up markers or an empty split, never reach storage or the
        // listener.
        if (batch.isEmpty()) {
            return;
        }

        try {
            // A successful delete is reported to the listener as sent; a storage failure goes to
            // onStoreFailed with the same batch.
            LogStorage.getInstance().delete(context, serviceName, batch);
            notifySent(batch);
        }
        catch (LogStorageException e) {
            notifyStoreFailed(batch, e);
        }
    }

    private void requeueBatch() throws InterruptedException {
            LogBatch batch = loadNextBatch();
            if (batch != null) {
                logQueue.offer(batch);
            }
    }

    private void drainQueue() throws InterruptedException {
        // Each batch still queued is deleted from storage and reported, so nothing queued before
        // this point is sent.
        while(!logQueue.isEmpty()){
            LogBatch batch = logQueue.poll();
            if (batch == null) {
                continue;
            }
            deleteBatch(batch);
        }
    }

    private void notifySent(List<LogData> logList) {
        if (listener != null) {
            listener.onSent(logList);
        }
    }

    private void notifyStored(List<LogData> logList) {
        if (listener != null) {
            listener.onStored(logList);
        }
    }

    private void notifyStoreFailed(List<LogData> logList, Exception exception) {
        if (listener != null) {
            listener.onStoreFailed(logList, exception);
        }
    }

    /**
     * A single breakpad crash entry is enough to switch code 4 handling from a full delete to a
     * split.
     */
    private static boolean containsCrashLog(LogBatch batch) {
        for (LogData log : batch) {
            if (isBreakpadCrash(log)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isBreakpadCrash(LogData log) {
        String type = log.getType();
        Object symMethod = log.get("SymMethod");
        // Both values are null-checked first; a log counts only when its type is exactly CRASH and
        // its SymMethod value equals "breakpad".
        return type != null && symMethod != null && type.equals("CRASH") && symMethod.equals("breakpad");
    }

    private void startSender() {
        synchronized (this) {
            // A thread is created only while this field is null.
            if (senderThread == null) {
                senderThread = new LogSenderThread();
                senderThread.start();
            }
        }
    }

    private void stopSender() {
        synchronized (this) {
            if (senderThread != null) {
                // Interrupts the thread, which leaves its loop at the next blocking take(), timed
                // wait or interrupted send.
                senderThread.stopThread();
            }
        }
    }

    interface LogTransferListener {
        void onSent(List<LogData> logList);

        void onStored(List<LogData> logList);

        void onStoreFailed(List<LogData> logList, Exception exception);
    }

    /**
     * A Thread class that sends and stores logs.
     */
    private class LogSenderThread extends Thread {
        /**
         * Private monitor used only for a short timed wait; nothing in this class notifies it, so
         * the wait acts as an interruptible 10 ms pause.
         */
        private final Object lock;

        LogSenderThread() {
            super();
            this.lock = new Object();
        }

        @Override
        public void run() {
            // Takes the log batches one by one from the queue and sends them.
            //
            // 1. On codes 1, 2, 3, or code 4 without breakpad crash logs: delete the batch and the queued batches.
            // 2. On code 4 with breakpad crash logs: store the batch, delete the other logs and
            //    report the crash logs as failed.
            // 3. Otherwise: store the batch, report the results and queue the next stored batch.
            while (true) {
                LogBatch batch;
                // These values are reset each iteration; a successful send leaves delete and
                // partDelete false and exception null.
                LoggingResponse res = null;
                boolean delete = false;
                boolean partDelete = false;
                LoggingException exception = null;
                try {
                    batch = logQueue.take();

                    try {
                        // Empty wake-up batches skip the network and go straight to the store and
                        // requeue path.
                        if (!batch.isEmpty()) {
                            res = sendBatch(batch);
                        }
                    } catch (LoggingException e) {
                        exception = e;
                        int code = e.getResult().getCode();
                        switch (code) {
                            case 1:
                            case 2:
                            case 3:
                                delete = true;
                                break;
                            case 4:
                                if (!containsCrashLog(batch)) {
                                    delete = true;
                                } else {
                                    partDelete = true;
                                }
                                break;
                            // Any other code keeps the batch: it is stored, reported as
                            // store-failed, and the next stored batch is queued.
                            default:
                        }
                    }
                } catch (InterruptedException ignored) {
                    break;
                }

                try {
                    if (delete) {
                        deleteBatch(batch);
                        drainQueue();
                    } else {
                        storeBatch(batch);

                        if (partDelete) {
                            // Example: a code 4 batch of three logs with one breakpad crash is
                            // stored whole, then the two other logs are deleted and reported as
                            // sent, the queue is cleared, and the crash log is reported as
                            // store-failed.
                            final LogBatch leftBatch = new LogBatch();
                            final LogBatch deleteFailedBatch = new LogBatch();

                            for (LogData log : batch) {
                                if (isBreakpadCrash(log)) {
                                    deleteFailedBatch.add(log);
                                } else {
                                    leftBatch.add(log);
                                }
                            }

                            deleteBatch(leftBatch);
                            drainQueue();

                            if (!deleteFailedBatch.isEmpty()) {
                                notifyStoreFailed(deleteFailedBatch, exception);
                            }
                        } else {
                            if (res != null) {
                                processResults(res, batch);
                            }

                            if (exception != null) {
                                notifyStoreFailed(batch, exception);
                            }

                            // Pulls the next stored batch into the queue, so stored logs keep
                            // moving without new input.
                            requeueBatch();

                            synchronized (lock) {
                                // Short pause before the next take(); an interrupt here also ends
                                // the thread.
                                lock.wait(10);
                            }
                        }
                    }
                } catch (InterruptedException ignored) {
                    break;
                }
            }
        }

        void stopThread() {
            interrupt();
        }

        private void processResults(final LoggingResponse res, final LogBatch batch) {
            // Per-log results are matched to batch logs by transaction ID; when two logs share an
            // ID, the later one in the batch wins.
            if (res.isSuccess()) {
                Map<String, LogData> logMap = new HashMap<>();
                for (LogData data : batch) {
                    logMap.put(data.getTransactionId(), data);
                }
                List<LoggingResult> resultList = res.getResults();
                // Without per-log results, nothing is reported for a successful response.
                if (resultList == null) {
                    return;
                }

                List<LogData> successLogList = new ArrayList<>();
                for (LoggingResult result : resultList) {
                    String id = result.getStringExtra("transactionID");
                    // Results lacking a transactionID, or naming a log not in this batch, are
                    // ignored.
                    if (TextUtils.isEmpty(id)) {
                        continue;
                    }

                    LogData log = logMap.get(id);

                    if (log == null) {
                        continue;
                    }

                    if (result.isSuccess()) {
                        successLogList.add(log);
                    } else {
                        LoggingException exception = new LoggingException(result.getCode(), result.getMessage());
                        // Each failed log is reported alone with its own code and message.
                        notifyStoreFailed(Collections.singletonList(log), exception);
                    }
                }

                // Called even when the list is empty, such as when every matched result failed.
                notifyStored(successLogList);
            } else {
                // A failed response marks the whole batch as store-failed with the response's code
                // and message.
                LoggingException exception = new LoggingException(res.getCode(), res.getMessage());
                notifyStoreFailed(batch, exception);
            }
        }
    }
}
