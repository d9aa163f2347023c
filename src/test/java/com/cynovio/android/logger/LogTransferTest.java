/*
 * Tests log delivery to the collector on StandInServer. LogSender posts batches and keeps each
 * unsent log as one file under cynovio-logs/<service> in the files dir. LogTransferManager reports
 * each batch to its listener as sent or store-failed. Delivery happens off the test thread, so
 * tests poll with await and then check the collector, the file count and the listener calls. Each
 * test uses its own service name, so files left by one test cannot change another test's count.
 */
package com.cynovio.android.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LogTransferTest {
    private final StandInServer server = new StandInServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private String url;

    @Before
    public void setUp() throws Exception {
        // The collector endpoint is the server's base URL plus LogSender.COLLECTOR_PATH.
        url = server.start() + LogSender.COLLECTOR_PATH;
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Builds a log with a type and a SymMethod. The 413 case uses CRASH with breakpad versus other
     * to tell a kept crash log from a dropped one.
     */
    private static LogData log(String type, String symMethod) {
        Map<String, Object> fields = new HashMap<>();
        fields.put(LogData.TYPE, type);
        fields.put("SymMethod", symMethod);
        return new LogData(fields);
    }

    private int stored(String service) {
        String[] names = new File(context.getFilesDir(), "cynovio-logs/" + service).list();
        // File.list returns null while the directory does not yet exist, and that counts as zero.
        return names == null ? 0 : names.length;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Checks every 20 ms and fails the test once ten seconds pass without done turning true.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    private void broadcast(NetworkInfo.State state) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        // Sets the active network to WIFI in the given state, sends CONNECTIVITY_ACTION and runs
        // the main looper so registered receivers handle it at once.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(
                state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logsReachTheCollectorAndLeaveStorage() throws Exception {
        LogSender sender = new LogSender(context, url, "s1");
        List<LogData> logs = Arrays.asList(log("NORMAL", null), log("NORMAL", null), log("NORMAL", null));
        sender.send(logs);
        await(() -> server.collector.kept().size() == 3);
        // Gives the sender time to remove stored files after delivery before the file count is
        // checked.
        Thread.sleep(300);
        // The collector keeps logs in order, and each one carries the transactionID of its
        // LogData.
        assertEquals(logs.get(2).getTransactionId(), server.collector.kept().get(2).getString("transactionID"));
        assertEquals(0, stored("s1"));
        sender.stop();
    }

    @Test
    public void nonRetryableCodeDeletesAndCode4KeepsBreakpadCrashLogs() throws Exception {
        List<List<LogData>> sent = new CopyOnWriteArrayList<>();
        List<List<LogData>> failed = new CopyOnWriteArrayList<>();
        LogTransferManager manager = new LogTransferManager(context, url, "s2");
        manager.setListener(new LogTransferManager.LogTransferListener() {
            public void onSent(List<LogData> logList) {
                sent.add(logList);
            }

            public void onStored(List<LogData> logList) {
            }

            public void onStoreFailed(List<LogData> logList, Exception exception) {
                failed.add(logList);
            }
        });
        manager.start();
        // A 400 response is not retried: the batch is reported as sent and nothing stays stored.
        server.collector.failWith(400);
        LogData plain = log("NORMAL", null);
        manager.enqueue(Collections.singletonList(plain));
        await(() -> sent.size() == 1);
        assertEquals(Collections.singletonList(plain), sent.get(0));
        assertEquals(0, stored("s2"));

        // With 413, the breakpad crash log is reported as store-failed and kept as one file. The
        // other crash log is reported as sent and not stored. The collector keeps nothing under
        // either failure code.
        server.collector.failWith(413);
        LogData crash = log("CRASH", "breakpad");
        LogData other = log("CRASH", "other");
        manager.enqueue(Arrays.asList(crash, other));
        await(() -> failed.size() == 1);
        assertEquals(Collections.singletonList(crash), failed.get(0));
        assertEquals(Collections.singletonList(other), sent.get(1));
        assertEquals(1, stored("s2"));
        assertTrue(server.collector.kept().isEmpty());
        manager.stop();
    }

    @Test
    public void failedSendStaysStoredUntilConnectedBroadcast() throws Exception {
        LogSender sender = new LogSender(context, url, "s3");
        // While the collector drops connections, both logs fail to send and end up as two stored
        // files.
        server.collector.dropConnections(true);
        sender.send(Arrays.asList(log("NORMAL", null), log("NORMAL", null)));
        await(() -> stored("s3") == 2);
        Thread.sleep(500);
        server.collector.dropConnections(false);
        // A DISCONNECTED broadcast triggers no resend, so both files stay.
        broadcast(NetworkInfo.State.DISCONNECTED);
        Thread.sleep(300);
        assertTrue(server.collector.kept().isEmpty());
        assertEquals(2, stored("s3"));

        // A CONNECTED broadcast resends the stored logs, and once they are delivered their files
        // are removed.
        broadcast(NetworkInfo.State.CONNECTED);
        await(() -> server.collector.kept().size() == 2);
        Thread.sleep(300);
        assertEquals(0, stored("s3"));
        sender.stop();
    }
}
