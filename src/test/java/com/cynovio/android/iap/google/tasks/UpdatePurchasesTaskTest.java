/*
 * Tests UpdatePurchasesTask, which turns purchase updates from the billing client into
 * IapPurchaseResult values. It checks each purchase against the IAP server through IapServiceApi,
 * acknowledges the paid ones and moves each PurchaseTransaction to its final state. Before each
 * test, StandInServer is started, gamebase.server.url points at it and the client is set up. The
 * task blocks, so it runs through onWorker.
 */
package com.cynovio.android.iap.google.tasks;

import static com.cynovio.android.iap.google.billing.GoogleBillingClientTest.*;
import static com.cynovio.android.iap.google.transaction.PurchaseTransaction.State.*;
import static org.junit.Assert.*;

import com.android.billingclient.api.*;
import com.cynovio.android.iap.*;
import com.cynovio.android.iap.google.GoogleBillingClient.PurchaseUpdate;
import com.cynovio.android.iap.google.*;
import com.cynovio.android.iap.google.billing.GoogleBillingClientImpl;
import com.cynovio.android.iap.google.transaction.PurchaseTransaction;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdatePurchasesTaskTest {
    private final StandInServer server = new StandInServer();
    private final List<Purchase> delivered = new ArrayList<>();
    /**
     * The listener collects the purchases that BillingStandIn delivers, so the tests work with
     * Purchase objects the client has seen.
     */
    private final GoogleBillingClientImpl client = new GoogleBillingClientImpl(RuntimeEnvironment.getApplication(),
            (result, purchases) -> delivered.addAll(purchases), null, false);
    private final IapServiceApi api = new IapServiceApi("app", "me", "GG");

    @Before
    public void start() throws Exception {
        System.setProperty("gamebase.server.url", server.start());
        setUp(client);
    }

    @After
    public void stop() {
        server.close();
        BillingStandIn.reset();
    }

    private static Purchase purchase(String token) throws Exception {
        // Minimal purchase JSON with purchaseState 1 and an empty signature; only the token
        // changes between calls.
        return new Purchase("{'productId':'gem','purchaseToken':'" + token + "','purchaseState':1}", "");
    }

    private static PurchaseTransaction txn() { return PurchaseTransaction.start("gem", "me", null, null); }

    private List<IapPurchaseResult> run(int code, List<PurchaseUpdate> updates) throws Exception {
        return onWorker(new UpdatePurchasesTask(client, api, new IapResult(code, "m"), updates));
    }

    @Test
    public void paidPurchaseOfThisUserComesBack() throws Exception {
        // t1 is paid with paymentSeq P1. t2 is paid but recorded for another userId, so it should
        // not come back for this user.
        server.iap.markPaid("t1", "{paymentSeq:P1}");
        server.iap.markPaid("t2", "{userId:other}");
        BillingStandIn.deliverPurchases(purchase("t1"), purchase("t2"));
        idle();
        PurchaseTransaction txn = txn();
        List<IapPurchaseResult> results = run(0, List.of(new PurchaseUpdate(delivered.get(0), txn),
                new PurchaseUpdate(delivered.get(1), null)));
        IapPurchase paid = results.get(0).getPurchase();
        // Only t1 produces a result. Its user, payment sequence, product and token come from the
        // server record and the purchase.
        assertEquals("1 me P1 gem t1", results.size() + " " + paid.getUserId() + " " + paid.getPaymentSequence() + " "
                + paid.getProductId() + " " + paid.getPurchaseToken());
        // The paid purchase is acknowledged, and its transaction moves to PURCHASED.
        assertTrue(BillingStandIn.isAcknowledged("t1"));
        assertEquals(PURCHASED, txn.getState());
    }

    @Test
    public void failedAndUnpaidUpdates() throws Exception {
        PurchaseTransaction canceled = txn();
        // Response code 1 with no purchase gives one result carrying that code and marks the
        // transaction CANCELED. Code 6 marks it FAILED.
        List<IapPurchaseResult> results = run(1, List.of(new PurchaseUpdate(null, canceled)));
        assertEquals("[1]", Arrays.toString(results.stream().mapToInt(r -> r.getResult().getCode()).toArray()));
        assertEquals(CANCELED, canceled.getState());

        PurchaseTransaction failed = txn();
        assertFalse(run(6, List.of(new PurchaseUpdate(null, failed))).get(0).isSuccess());
        assertEquals(FAILED, failed.getState());

        // A null update list gives one result holding the shared NULL_UPDATE_PURCHASES result,
        // compared by identity.
        assertSame(IapExceptions.NULL_UPDATE_PURCHASES.getResult(), run(0, null).get(0).getResult());

        PurchaseTransaction unpaid = txn();
        // Neither token was marked paid, so the server answers NOT_PAID, and the two updates yield
        // a single result.
        results = run(0, List.of(new PurchaseUpdate(purchase("u1"), unpaid), new PurchaseUpdate(purchase("u2"), null)));
        assertEquals(1, results.size());
        assertEquals(standin.IapRoute.NOT_PAID, results.get(0).getResult().getCode());
    }
}
