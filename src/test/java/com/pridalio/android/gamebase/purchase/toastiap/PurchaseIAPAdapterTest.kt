/*
 * Exercises PurchaseIAPAdapter through init, product queries, purchase and the purchase queries. A
 * StandInServer holds the IAP item list and BillingStandIn holds the store products. Every call
 * answers through a callback that runs only when the main looper is idled, so await collects the
 * first value while idleUntil drives the looper. Each test calls init and then idles the looper so
 * store setup completes before later calls. Errors are compared by code: 4001 while the store is
 * not set up, 4002 for a canceled purchase, 4003 while another purchase runs, and 3 for an
 * unusable item.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.android.billingclient.api.BillingClient.ProductType.INAPP
import com.android.billingclient.api.BillingStandIn
import com.android.billingclient.api.Purchase
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.internal.GamebaseInternalPurchasableInitConfiguration
import com.pridalio.android.gamebase.purchase.GamebasePurchase
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class PurchaseIAPAdapterTest {
    private val server = StandInServer()
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val listened = mutableListOf<PurchasableReceipt>()
    private val adapter = PurchaseIAPAdapter()
    private val config = PurchasableConfiguration.newBuilder().build()

    @Before
    fun start() {
        System.setProperty("gamebase.server.url", server.start())
        // Item 1 is the consumable gem and item 2 the unconsumable noads, and the tests buy by
        // these itemSeq values.
        server.iap.setItems("app", """[{"itemSeq":1,"productId":"gem","productType":"CONSUMABLE","productName":"Gem"},
            {"itemSeq":2,"productId":"noads","productType":"UNCONSUMABLE","productName":"No ads"}]""")
        // Prices are in micros, so 1_500_000 becomes the price 1.5 that the first test expects.
        BillingStandIn.registerProduct("gem", INAPP, "Gem", 1_500_000, "USD")
        BillingStandIn.registerProduct("noads", INAPP, "No ads", 3_000_000, "USD")
    }

    @After
    fun stop() {
        // BillingStandIn is used through the class rather than an instance, so reset keeps one
        // test's products and purchases from reaching the next.
        BillingStandIn.reset()
        server.close()
    }

    /**
     * Defaults to store GG mapped to app id gg-app. The listener records purchases the adapter
     * reports on its own, as the last test shows.
     */
    private fun init(store: String = "GG", ids: Map<String, String> = mapOf("GG" to "gg-app")) =
        adapter.init(GamebaseInternalPurchasableInitConfiguration(activity, "app", store, "u1", ids) { listened.add(it) })

    /** Runs the main looper until the condition holds (5 s at most). */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(2)
        }
    }

    /** Starts a call and runs the main looper until its callback gave a value. */
    private fun <T> await(start: (MutableList<T>) -> Unit): T {
        // Callbacks add to box, and only the first value is returned, so any later answer is
        // ignored.
        val box = mutableListOf<T>()
        start(box)
        idleUntil { box.isNotEmpty() }
        return box.first()
    }

    private fun purchase(itemSeq: Long) = await<GamebaseException?> { box ->
        adapter.purchase(activity, "GG", itemSeq, JSONObject()) { _, e -> box.add(e) }
    }

    private fun productsError() = await<GamebaseException?> { box -> adapter.requestProductDetails(activity, "GG") { _, _, e -> box.add(e) } }

    private fun awaitLogs(type: String, level: String, count: Int) =
        idleUntil { server.collector.kept().count { it.optString("logType") == type && it.optString("logLevel") == level } >= count }

    @Test
    fun initThenProductsThenPurchaseCanceledOnTheUnpaidStore() {
        // init returns null at once, yet store setup completes only when the looper runs, so an
        // immediate product query fails with 4001.
        assertNull(init())
        assertEquals(4001, productsError()!!.code)
        // Idling lets the setup finish before the real query.
        shadowOf(Looper.getMainLooper()).idle()

        val (consumables, others) = await<Pair<List<PurchasableItem>?, List<PurchasableItem>?>> { box ->
            adapter.requestProductDetails(activity, "GG") { c, n, _ -> box.add(c to n) }
        }
        // Only gem is consumable, so the consumable list holds item 1 at price 1.5 and noads lands
        // in the other list.
        assertEquals(listOf(1L to 1.5), consumables!!.map { it.itemSeq to it.price })
        assertEquals(listOf("noads"), others!!.map { it.marketItemId })
        // No paid purchase is delivered, so the purchase ends canceled with 4002.
        assertEquals(4002, purchase(1)!!.code)
    }

    @Test
    fun unknownStoreOrStoreMissingFromMapFailsEveryCall() {
        // An unknown store code and a map lacking the chosen store both let init return null, and
        // the failure shows in every later call instead.
        for ((n, setup) in listOf({ init(store = "ZZ") }, { init(ids = mapOf("AS" to "x")) }).withIndex()) {
            assertNull(setup())
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(4001, productsError()!!.code)
            assertEquals(4001, purchase(1)!!.code)
            assertEquals(4001, await<GamebaseException?> { b -> adapter.requestConsumablePurchases(activity, "GG", config) { _, e -> b.add(e) } }!!.code)
            assertEquals(4001, await<GamebaseException?> { b -> adapter.requestActivatedPurchases(activity, "GG", config) { _, e -> b.add(e) } }!!.code)
            assertEquals(4001, await<GamebaseException?> { b -> adapter.requestSubscriptionsStatus(activity, "GG", config) { _, e -> b.add(e) } }!!.code)
            // Each pass adds one PURCHASE_INIT error log to the collector, so the first pass waits
            // for 1 and the second for 2.
            awaitLogs("PURCHASE_INIT", "ERROR", n + 1)
        }
    }

    @Test
    fun purchaseInProgressBadItemAndProductWithoutMarketItemId() {
        init()
        shadowOf(Looper.getMainLooper()).idle()
        val first = mutableListOf<GamebaseException?>()
        // This purchase is started but not awaited, so it is still running when the next one
        // begins, and that one fails with 4003.
        adapter.purchase(activity, "GG", 1, JSONObject()) { _, e -> first.add(e) }
        assertEquals(4003, purchase(2)!!.code)
        idleUntil { first.isNotEmpty() }
        // The first purchase later ends canceled, because nothing delivers a purchase for it.
        assertEquals(4002, first[0]!!.code)
        // itemSeq 99 matches no item, giving code 3.
        assertEquals(3, purchase(99)!!.code)

        val noId = await<GamebaseException?> { b ->
            adapter.purchase(activity, "GG", GamebasePurchase.GamebaseProduct("g1", null), JSONObject(), null) { _, e -> b.add(e) }
        }
        // A GamebaseProduct without a market item id fails with 3, while one naming gem reaches
        // the store and is canceled with 4002.
        assertEquals(3, noId!!.code)
        assertEquals(4002, await<GamebaseException?> { b ->
            adapter.purchase(activity, "GG", GamebasePurchase.GamebaseProduct("g1", "gem"), JSONObject(), "dev") { _, e -> b.add(e) }
        }!!.code)
    }

    @Test
    fun paidPurchaseIsReportedAndQueriesAnswerFromTheIapServer() {
        init()
        shadowOf(Looper.getMainLooper()).idle()
        // The IAP server treats purchase token t1 as paid, so the purchase delivered below with
        // that token is confirmed as receipt P1.
        server.iap.markPaid("t1", """{"paymentSeq":"P1","productSeq":"1","productType":"CONSUMABLE","price":1.5,"priceCurrencyCode":"USD","accessToken":"a1"}""")
        val receipt = await<PurchasableReceipt?> { b ->
            adapter.purchase(activity, "GG", 1, JSONObject()) { r, _ -> b.add(r) }
            // Delivered inside the start block, after purchase has begun, so the pending purchase
            // receives it.
            BillingStandIn.deliverPurchases(Purchase("""{"orderId":"O1","productId":"gem","purchaseToken":"t1","purchaseState":1,"obfuscatedAccountId":"u1"}""", "sig"))
        }
        assertEquals(listOf("P1", "gem", "u1"), listOf(receipt!!.paymentSeq, receipt.marketItemId, receipt.userId))
        // A successful purchase leaves an INFO log of type PURCHASE.
        awaitLogs("PURCHASE", "INFO", 1)

        val consumables = { await<List<PurchasableReceipt>?> { b -> adapter.requestConsumablePurchases(activity, "GG", config) { l, _ -> b.add(l) } } }
        val subscriptions = { c: PurchasableConfiguration ->
            await<List<*>?> { b -> adapter.requestSubscriptionsStatus(activity, "GG", c) { l, _ -> b.add(l) } }
        }
        // The server holds no unconsumed purchase yet, so both lists start empty.
        assertEquals(0, consumables()!!.size)
        assertEquals(0, await<List<*>?> { b -> adapter.requestActivatedPurchases(activity, "GG", config) { l, _ -> b.add(l) } }!!.size)
        server.iap.addSubscriptionStatus("u1", """{"storeCode":"GG","paymentSeq":"S1","productId":"vip","productSeq":"3","productType":"AUTO_RENEWABLE",
            "userId":"u1","priceCurrencyCode":"USD","accessToken":"a3","subscriptionStatus":"EXPIRED"}""")
        // The only subscription is EXPIRED, so it counts only when setIncludeExpiredSubscriptions
        // is on.
        assertEquals(0, subscriptions(config)!!.size)
        assertEquals(1, subscriptions(PurchasableConfiguration.newBuilder().setIncludeExpiredSubscriptions(true).build())!!.size)

        server.iap.addConsumable("u1", """{"storeCode":"GG","paymentSeq":"P2","productId":"gem","productSeq":"1","userId":"u1"}""")
        // The PURCHASES_UPDATED broadcast makes the adapter query again and pass the new
        // consumable P2 to the init listener.
        activity.sendBroadcast(Intent("com.android.vending.billing.PURCHASES_UPDATED"))
        idleUntil { listened.isNotEmpty() }
        assertEquals("P2", listened.single().paymentSeq)
    }
}
