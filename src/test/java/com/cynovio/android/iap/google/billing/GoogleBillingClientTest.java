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
    private final List<Object[]> updates = new ArrayList<>();
    private final GoogleBillingClientImpl client = new GoogleBillingClientImpl(activity,
            (result, purchases) -> updates.add(new Object[]{result.getResponseCode(), purchases, Looper.myLooper()}), null, false);

    @After
    public void reset() {
        BillingStandIn.reset();
    }

    /** Runs a blocking call on a worker thread while the main looper runs. */
    public static <T> T onWorker(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        long end = System.currentTimeMillis() + 5000;
        while (!task.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        return task.get(1, TimeUnit.SECONDS);
    }

    public static void setUp(GoogleBillingClient client) {
        List<BillingResult> setup = new ArrayList<>();
        client.startSetup(result -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            setup.add(result);
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OK, setup.get(0).getResponseCode());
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
        BillingStandIn.registerProduct("gem_10", BillingClient.ProductType.INAPP, "Gems", 990000, "USD");
        setUp(client);
        assertEquals("gem_10", onWorker(() -> client.queryProductDetails(query("gem_10"))).get(0).getProductId());

        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, updates.size());
        assertArrayEquals(new Object[]{USER_CANCELED, null, Looper.getMainLooper()}, updates.get(0));
    }

    @Test
    public void unpaidQueriesAndUnknownTokens() throws Exception {
        setUp(client);
        assertTrue(onWorker(() -> client.queryProductDetails(query("unknown"))).isEmpty());
        assertTrue(onWorker(() -> client.queryPurchases(BillingClient.ProductType.INAPP)).isEmpty());
        assertEquals(ITEM_NOT_OWNED, failureCode(() -> {
            client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken("t").build());
            return null;
        }));
        assertEquals(ITEM_NOT_OWNED, failureCode(() -> {
            client.consume(ConsumeParams.newBuilder().setPurchaseToken("t").build());
            return null;
        }));
        List<Object> external = new ArrayList<>();
        client.isExternalPaymentsAvailableAsync((result, available) -> Collections.addAll(external, result.getResponseCode(), available));
        client.createBillingProgramReportingDetailsAsync((result, details) -> Collections.addAll(external, result.getResponseCode(), details));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(FEATURE_NOT_SUPPORTED, false, FEATURE_NOT_SUPPORTED, null), external);
    }

    @Test
    public void disposedClientReportsNotReady() throws Exception {
        setUp(client);
        client.dispose();
        int notReady = DefaultBillingResults.CLIENT_NOT_READY.getResponseCode();
        assertEquals(notReady, failureCode(() -> client.queryProductDetails(query("gem_10"))));
        assertEquals(notReady, failureCode(() -> client.queryPurchases(BillingClient.ProductType.INAPP)));
        List<Integer> codes = new ArrayList<>();
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken("t").build(), (result, token) -> codes.add(result.getResponseCode()));
        client.acknowledgePurchaseAsync(AcknowledgePurchaseParams.newBuilder().setPurchaseToken("t").build(), result -> codes.add(result.getResponseCode()));
        client.isExternalPaymentsAvailableAsync((result, available) -> codes.add(result.getResponseCode()));
        client.createBillingProgramReportingDetailsAsync((result, details) -> codes.add(result.getResponseCode()));
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.nCopies(4, notReady), codes);
        assertEquals(notReady, updates.get(0)[0]);
    }

    @Test(expected = IllegalStateException.class)
    public void blockingCallOnTheMainThreadThrows() throws Exception {
        client.queryPurchases(BillingClient.ProductType.INAPP);
    }
}
