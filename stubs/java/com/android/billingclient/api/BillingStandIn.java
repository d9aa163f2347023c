// Stand-in: Play Billing; a test's own calls.
package com.android.billingclient.api;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BillingStandIn {
    static final List<ProductDetails> PRODUCTS = new CopyOnWriteArrayList<>();
    static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    static final Set<String> ACKNOWLEDGED = ConcurrentHashMap.newKeySet();
    static final List<BillingClient> CLIENTS = new CopyOnWriteArrayList<>();

    public static void registerProduct(String productId, String productType, String name, long priceMicros, String currencyCode) {
        PRODUCTS.add(new ProductDetails(productId, productType, name, priceMicros, currencyCode));
    }

    /** Tells each connected client's listener OK with these purchases; their tokens become owned. */
    public static void deliverPurchases(Purchase... purchases) {
        for (Purchase purchase : purchases) {
            TOKENS.add(purchase.getPurchaseToken());
        }
        for (BillingClient client : CLIENTS) {
            client.deliver(List.of(purchases));
        }
    }

    public static boolean isAcknowledged(String purchaseToken) {
        return ACKNOWLEDGED.contains(purchaseToken);
    }

    public static void reset() {
        PRODUCTS.clear();
        TOKENS.clear();
        ACKNOWLEDGED.clear();
        CLIENTS.clear();
    }
}
