/*
 * Tests GoogleBillingClientImpl against BillingStandIn under Robolectric. It checks the response
 * codes and that callbacks run on the main looper. Blocking calls run on a worker thread through
 * onWorker while the test thread keeps draining the main looper, so anything posted there still
 * runs. Async calls are checked by idling the looper and reading the collected list. The static
 * helpers are shared with other test classes, and BillingStandIn is reset after each test.
 */
package com.cynovio.android.iap.google.billing;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;
import static com.android.billingclient.api.BillingClient.ProductType.INAPP;
import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.*;
import com.cynovio.android.iap.google.GoogleBillingClient;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingClientTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> updates = new ArrayList<>();
    /**
     * The purchase listener appends three entries per update: the response code, the purchases and
     * the looper it ran on. This lets assertions check which thread delivered the update.
     */
    private final GoogleBillingClientImpl client = new GoogleBillingClientImpl(activity,
            (r, p) -> Collections.addAll(updates, r.getResponseCode(), p, Looper.myLooper()), null, false);

    @After
    public void reset() { BillingStandIn.reset(); }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    public static <T> T onWorker(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // Polls for up to five seconds, idling the main looper every 2 ms. A worker that waits on
        // main-looper work would otherwise never see that work run, because the test thread owns
        // the main looper.
        for (long end = System.currentTimeMillis() + 5000; !task.isDone() && System.currentTimeMillis() < end; Thread.sleep(2)) {
            idle();
        }
        // The one-second get turns a call that never finished into a TimeoutException. A call that
        // threw comes out as an ExecutionException, whose cause failureCode unwraps.
        return task.get(1, TimeUnit.SECONDS);
    }

    public static void setUp(GoogleBillingClient client) {
        List<Object> setup = new ArrayList<>();
        // Setup must report OK on the main looper before anything else is called. The other tests
        // call this helper first.
        client.startSetup(result -> Collections.addAll(setup, result.getResponseCode(), Looper.myLooper()));
        idle();
        assertEquals(Arrays.asList(OK, getMainLooper()), setup);
    }

    private static QueryProductDetailsParams query(String id) {
        return QueryProductDetailsParams.newBuilder().setProductList(List.of(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(id).setProductType(INAPP).build())).build();
    }

    private static int failureCode(Callable<?> call) {
        // Expects the call to throw a BillingException and returns its billing response code.
        return ((BillingException) assertThrows(ExecutionException.class, () -> onWorker(call)).getCause()).getResult().getResponseCode();
    }

    @Test
    public void setupQueryAndLaunchOnTheStandIn() throws Exception {
        BillingStandIn.registerProduct("gem", INAPP, "Gem", 1, "USD");
        setUp(client);
        assertEquals("gem", onWorker(() -> client.queryProductDetails(query("gem"))).get(0).getProductId());
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().build());
        idle();
        // BillingStandIn answers a launched flow with USER_CANCELED and null purchases, delivered
        // on the main looper.
        assertEquals(Arrays.asList(USER_CANCELED, null, getMainLooper()), updates);
    }

    @Test
    public void unpaidQueriesUnknownTokensAndMainThread() throws Exception {
        setUp(client);
        // On the main thread, queryPurchases throws IllegalStateException. This is why the
        // blocking calls go through onWorker.
        assertThrows(IllegalStateException.class, () -> client.queryPurchases(INAPP));
        assertTrue(onWorker(() -> client.queryProductDetails(query("gem"))).isEmpty());
        assertTrue(onWorker(() -> client.queryPurchases(INAPP)).isEmpty());
        AcknowledgePurchaseParams ack = AcknowledgePurchaseParams.newBuilder().setPurchaseToken("t").build();
        // Acknowledging or consuming a token that BillingStandIn does not know fails with
        // ITEM_NOT_OWNED.
        assertEquals(ITEM_NOT_OWNED, failureCode(() -> { client.acknowledgePurchase(ack); return null; }));
        assertEquals(ITEM_NOT_OWNED, failureCode(() -> { client.consume(ConsumeParams.newBuilder().setPurchaseToken("t").build()); return null; }));
        client.isExternalPaymentsAvailableAsync((r, a) -> Collections.addAll(updates, r.getResponseCode(), a));
        client.createBillingProgramReportingDetailsAsync((r, d) -> Collections.addAll(updates, r.getResponseCode(), d));
        idle();
        // Both feature queries report FEATURE_NOT_SUPPORTED, with false and null as their values.
        assertEquals(Arrays.asList(FEATURE_NOT_SUPPORTED, false, FEATURE_NOT_SUPPORTED, null), updates);
    }

    @Test
    public void disposedClientReportsNotReady() throws Exception {
        setUp(client);
        client.dispose();
        int notReady = DefaultBillingResults.CLIENT_NOT_READY.getResponseCode();
        assertEquals(notReady, failureCode(() -> client.queryProductDetails(query("gem"))));
        assertEquals(notReady, failureCode(() -> client.queryPurchases(INAPP)));
        client.consumeAsync(ConsumeParams.newBuilder().build(), (r, t) -> updates.add(r.getResponseCode()));
        client.acknowledgePurchaseAsync(AcknowledgePurchaseParams.newBuilder().build(), r -> updates.add(r.getResponseCode()));
        client.isExternalPaymentsAvailableAsync((r, a) -> updates.add(r.getResponseCode()));
        client.createBillingProgramReportingDetailsAsync((r, d) -> updates.add(r.getResponseCode()));
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().build());
        idle();
        // The first four codes come from the four async callbacks, in the order they were called.
        // The last three entries come from the purchase listener after launchBillingFlow:
        // CLIENT_NOT_READY, null purchases and the main looper.
        assertEquals(Arrays.asList(notReady, notReady, notReady, notReady, notReady, null, getMainLooper()), updates);
    }
}
