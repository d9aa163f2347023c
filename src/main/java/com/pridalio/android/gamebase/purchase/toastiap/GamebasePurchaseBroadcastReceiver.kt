/*
 * Receives the purchases-updated broadcast and calls one static listener. The listener is set by
 * the purchase adapter and shared by every receiver instance.
 */
package com.pridalio.android.gamebase.purchase.toastiap

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the store's purchases-updated broadcast (declared in the manifest) and calls the
 * listener set by the purchase adapter.
 */
class GamebasePurchaseBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The intent's contents are ignored. With no listener set, the broadcast is dropped.
        listener?.invoke()
    }

    companion object {
        /**
         * Volatile so that a listener set on another thread is seen by onReceive on the main
         * thread.
         */
        @Volatile
        private var listener: (() -> Unit)? = null

        @JvmStatic
        fun setListener(listener: () -> Unit) {
            // Replaces any earlier listener.
            this.listener = listener
        }
    }
}
