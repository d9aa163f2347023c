package com.cynovio.android.iap.google.billing;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.*;
import com.cynovio.android.iap.google.GoogleBillingClient;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.*;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingClientTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> updates = new ArrayList<>();
    private final GoogleBillingClientImpl client = new GoogleBillingClientImpl(activity,
            (result, purchases) -> Collections.addAll(updates, result.getResponseCode(), purchases, Looper.myLooper()), null, false);

    @After
    public void reset() {
        BillingStandIn.reset();
    }

    /** Runs a blocking call on a worker thread while the main looper runs. */
    public static <T> T onWorker(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        for (long end = System.currentTimeMillis() + 5000; !task.isDone() && System.currentTimeMillis() < end; Thread.sleep(2)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return task.get(1, TimeUnit.SECONDS);
    }

    public static void setUp(GoogleBillingClient client) {
        List<Object> setup = new ArrayList<>();
        client.startSetup(result -> Collections.addAll(setup, result.getResponseCode(), Looper.myLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(OK, Looper.getMainLooper()), setup);
    }

    private static QueryProductDetailsParams query(String id) {
        return QueryProductDetailsParams.newBuilder().setProductList(List.of(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(id).setProductType(BillingClient.ProductType.INAPP).build())).build();
    }

    private static int failureCode(Callable<?> call) throws Exception {
        try {
            onWorker(call);
            return Integer.MIN_VALUE;
        } catch (ExecutionException e) {
            return ((BillingException) e.getCause()).getResult().getResponseCode();
        }
    }

    @Test
    public void setupQueryAndLaunchOnTheStandIn() throws Exception {
        BillingStandIn.registerProduct("gem", BillingClient.ProductType.INAPP);
        setUp(client);
        assertEquals("gem", onWorker(() -> client.queryProductDetails(query("gem"))).get(0).getProductId());
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(USER_CANCELED, null, Looper.getMainLooper()), updates);
    }

    @Test
    public void unpaidQueriesAndUnknownTokens() throws Exception {
        setUp(client);
        assertTrue(onWorker(() -> client.queryProductDetails(query("gem"))).isEmpty());
        assertTrue(onWorker(() -> client.queryPurchases(BillingClient.ProductType.INAPP)).isEmpty());
        AcknowledgePurchaseParams ack = AcknowledgePurchaseParams.newBuilder().setPurchaseToken("t").build();
        assertEquals(ITEM_NOT_OWNED, failureCode(() -> { client.acknowledgePurchase(ack); return null; }));
        assertEquals(ITEM_NOT_OWNED, failureCode(() -> { client.consume(ConsumeParams.newBuilder().setPurchaseToken("t").build()); return null; }));
        client.isExternalPaymentsAvailableAsync((result, available) -> Collections.addAll(updates, result.getResponseCode(), available));
        client.createBillingProgramReportingDetailsAsync((result, details) -> Collections.addAll(updates, result.getResponseCode(), details));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(FEATURE_NOT_SUPPORTED, false, FEATURE_NOT_SUPPORTED, null), updates);
    }

    @Test
    public void disposedClientReportsNotReady() throws Exception {
        setUp(client);
        client.dispose();
        int notReady = DefaultBillingResults.CLIENT_NOT_READY.getResponseCode();
        assertEquals(notReady, failureCode(() -> client.queryProductDetails(query("gem"))));
        assertEquals(notReady, failureCode(() -> client.queryPurchases(BillingClient.ProductType.INAPP)));
        client.consumeAsync(ConsumeParams.newBuilder().build(), (result, token) -> updates.add(result.getResponseCode()));
        client.acknowledgePurchaseAsync(AcknowledgePurchaseParams.newBuilder().build(), result -> updates.add(result.getResponseCode()));
        client.isExternalPaymentsAvailableAsync((result, available) -> updates.add(result.getResponseCode()));
        client.createBillingProgramReportingDetailsAsync((result, details) -> updates.add(result.getResponseCode()));
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(notReady, notReady, notReady, notReady, notReady, null, Looper.getMainLooper()), updates);
    }

    @Test(expected = IllegalStateException.class)
    public void blockingCallOnTheMainThreadThrows() throws Exception {
        client.queryPurchases(BillingClient.ProductType.INAPP);
    }
}
