/*
 * Compares a Purchase's state with PENDING and with PURCHASED; a state that is neither fails both
 * checks.
 */
package com.cynovio.android.iap.google.tasks;

import com.android.billingclient.api.Purchase;

public final class PurchaseUtil {
    public static final class State {
        public static boolean isPending(Purchase purchase) {
            return purchase.getPurchaseState() == Purchase.PurchaseState.PENDING;
        }

        public static boolean isPurchased(Purchase purchase) {
            return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
        }
    }
}
