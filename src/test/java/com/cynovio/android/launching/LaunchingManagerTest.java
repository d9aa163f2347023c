/*
 * Tests LaunchingManager.getLaunching against StandInServer. It should return the launching info
 * set for an app key and keep serving its first answer after the server changes or goes down. For
 * an unknown key it should return null and send one error log. getLaunching blocks, so launchName
 * runs it on its own thread with a ten-second limit.
 */
package com.cynovio.android.launching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.cynovio.android.ServiceZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchingManagerTest {
    private final StandInServer server = new StandInServer();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        System.setProperty("gamebase.server.url", server.start());
    }

    @After
    public void tearDown() {
        server.close();
    }

    private String launchName(LaunchingManager manager) throws Exception {
        FutureTask<LaunchingInfo> task = new FutureTask<>(manager::getLaunching);
        new Thread(task).start();
        LaunchingInfo info = task.get(10, TimeUnit.SECONDS);
        // Reduces the info to app.name so tests compare a single string. A null info, as for an
        // unknown key, comes back as null.
        return info == null ? null : info.toJson().getJSONObject("app").getString("name");
    }

    private LaunchingManager manager(String appKey) {
        return new LaunchingManager(context, ServiceZone.ALPHA, appKey);
    }

    @Test
    public void getLaunchingReturnsTheInfoSetForTheAppKey() throws Exception {
        server.launching.setLaunchingInfo("key1", "{\"app\":{\"name\":\"first\"}}");
        assertEquals("first", launchName(manager("key1")));
    }

    @Test
    public void cachedInfoIsServedAgainAndWhenTheServerIsDown() throws Exception {
        server.launching.setLaunchingInfo("key1", "{\"app\":{\"name\":\"first\"}}");
        LaunchingManager manager = manager("key1");
        assertEquals("first", launchName(manager));
        server.launching.setLaunchingInfo("key1", "{\"app\":{\"name\":\"second\"}}");
        // The server now holds second, yet the same manager still answers first.
        assertEquals("first", launchName(manager));
        server.close();
        // With the server closed, a new manager for the same key still gets first, so the cached
        // info is not tied to one manager instance.
        assertEquals("first", launchName(manager("key1")));
    }

    @Test
    public void unknownAppKeySendsErrorLog9001AndMainThreadThrows() throws Exception {
        assertNull(launchName(manager("unknown")));
        long end = System.currentTimeMillis() + 10000;
        // Waits up to ten seconds for the first collected log. The extra 200 ms lets a second log,
        // if one was sent, arrive before the count of one is checked.
        while (server.collector.kept().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        List<JSONObject> logs = server.collector.kept();
        assertEquals(1, logs.size());
        assertEquals(9001, logs.get(0).getInt("apiCode"));
        // On the test's own main thread, getLaunching throws IllegalStateException instead of
        // blocking.
        assertThrows(IllegalStateException.class, () -> manager("key1").getLaunching());
    }
}
