/*
 * Drives the purchase adapter end to end under Robolectric, printing each answer instead of
 * asserting on it. The run has four steps: point the clients at the running server, fill both
 * catalogues, then call init, product listing and a purchase in that order. The listing and the
 * purchase answer through callbacks, so each goes through await, which pumps the main looper until
 * the answer arrives. Both catalogues and the purchase call use the same product id and item
 * sequence, so the adapter can match them up.
 */
package example

import android.app.Activity
import android.os.Looper

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingStandIn
import com.cynovio.android.http.HttpRequester
import com.pridalio.android.gamebase.base.purchase.internal.GamebaseInternalPurchasableInitConfiguration
import com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter

import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import standin.StandInServer

/**
 * What a game does with the purchase adapter, on the stand-ins: init for store GG, list the
 * products, try a purchase (the unpaid store cancels it) and print each result.
 */
@RunWith(RobolectricTestRunner::class)
class PurchaseExample {

    /** Runs the main looper until the callback has answered. */
    private fun <T> await(start: ((T) -> Unit) -> Unit): T {
        // Answers are collected in a list so that the loop can tell "no answer yet" apart from an
        // answer whose value is null; if the callback fires during start, the loop never runs.
        val answers = mutableListOf<T>()
        start { answers.add(it) }
        // Each pass runs the queued main-looper work and then sleeps 5 ms so that work on other
        // threads can progress. A callback that never fires keeps this loop going forever.
        while (answers.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // Only the first answer counts; later calls of the same callback are kept but ignored.
        return answers.first()
    }

    @Test
    fun run() {
        // use closes the server when the block ends, even if a step throws. The property is set
        // before any client call because HttpRequester.serverUrl reads it on every request.
        StandInServer().use { server ->
            System.setProperty(HttpRequester.SERVER_URL_PROPERTY, server.start())
            // The run's catalogue: the IAP server's items and the store's products behind them.
            server.iap.setItems("example-app", """[{"itemSeq":1,"productId":"gem_100","productType":"CONSUMABLE","productName":"100 gems"}]""")
            // The product id matches the productId in the server's item above, so the two
            // catalogues describe the same product.
            BillingStandIn.registerProduct("gem_100", BillingClient.ProductType.INAPP, "100 gems", 990_000, "USD")

            // setup takes the activity through its lifecycle to resumed; the adapter and the
            // billing flow need a live Activity.
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val adapter = PurchaseIAPAdapter()
            val config = GamebaseInternalPurchasableInitConfiguration(activity, "example-app", "GG", "player-1",
                mapOf("GG" to "example-store-id")) { println("purchase updated: $it") }
            // init returns null on success, which prints as "ok".
            println("init: " + (adapter.init(config) ?: "ok"))
            // One idle pass runs whatever init posted to the main looper before the product
            // request starts.
            shadowOf(Looper.getMainLooper()).idle()

            // The three callback values go into one Triple because await hands back a single
            // value.
            await { done -> adapter.requestProductDetails(activity, "GG") { consumables, others, error -> done(Triple(consumables, others, error)) } }
                .let { (consumables, others, error) ->
                    consumables?.forEach { println("product: ${it.itemSeq} ${it.marketItemId} ${it.localizedTitle} ${it.localizedPrice}") }
                    others?.forEach { println("product: ${it.itemSeq} ${it.marketItemId} ${it.localizedTitle} ${it.localizedPrice}") }
                    error?.let { println("products failed: ${it.code} ${it.message}") }
                }

            // Item sequence 1L is the itemSeq of the server item registered above.
            await { done -> adapter.purchase(activity, "GG", 1L, JSONObject()) { receipt, error -> done(receipt to error) } }
                .let { (receipt, error) ->
                    println(if (error != null) "purchase: error ${error.code} ${error.message}" else "purchase: $receipt")
                }
            // Reset runs inside the use block, so it comes before the server closes, and it is
            // skipped if an earlier step throws.
            BillingStandIn.reset()
        }
    }
}
