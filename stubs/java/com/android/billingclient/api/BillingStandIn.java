// Test-facing part of the Play Billing stand-in: only a test's own call registers products, purchases and tokens.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BillingStandIn {
    private static final List<ProductDetails> PRODUCTS = new CopyOnWriteArrayList<>();
    private static final Map<String, List<Purchase>> PURCHASES = new ConcurrentHashMap<>();
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    private static final Set<String> ACKNOWLEDGED = ConcurrentHashMap.newKeySet();
    private static final List<BillingClient> CLIENTS = new CopyOnWriteArrayList<>();

    private BillingStandIn() {
    }

    public static void registerProduct(String productId, String productType, String name, long priceMicros, String currencyCode) {
        PRODUCTS.add(new ProductDetails(productId, productType, name, priceMicros, currencyCode));
    }

    /** An owned purchase: returned by purchase queries of its type; its token is known. */
    public static void registerPurchase(String productType, Purchase purchase) {
        PURCHASES.computeIfAbsent(productType, type -> new CopyOnWriteArrayList<>()).add(purchase);
        registerToken(purchase.getPurchaseToken());
    }

    public static void registerToken(String purchaseToken) {
        TOKENS.add(purchaseToken);
    }

    /** Tells every connected client's PurchasesUpdatedListener OK with these purchases; their tokens become known. */
    public static void deliverPurchases(Purchase... purchases) {
        for (Purchase purchase : purchases) {
            registerToken(purchase.getPurchaseToken());
        }
        for (BillingClient client : CLIENTS) {
            client.deliver(Arrays.asList(purchases));
        }
    }

    public static boolean isAcknowledged(String purchaseToken) {
        return ACKNOWLEDGED.contains(purchaseToken);
    }

    public static void reset() {
        PRODUCTS.clear();
        PURCHASES.clear();
        TOKENS.clear();
        ACKNOWLEDGED.clear();
        CLIENTS.clear();
    }

    static void connected(BillingClient client) {
        CLIENTS.add(client);
    }

    static void closed(BillingClient client) {
        CLIENTS.remove(client);
    }

    static ProductDetails product(String productId, String productType) {
        for (ProductDetails details : PRODUCTS) {
            if (details.getProductId().equals(productId) && details.getProductType().equals(productType)) {
                return details;
            }
        }
        return null;
    }

    static List<Purchase> purchases(String productType) {
        return new ArrayList<>(PURCHASES.getOrDefault(productType, new ArrayList<>()));
    }

    static boolean acknowledge(String purchaseToken) {
        if (!TOKENS.contains(purchaseToken)) {
            return false;
        }
        ACKNOWLEDGED.add(purchaseToken);
        return true;
    }

    static boolean consume(String purchaseToken) {
        if (!TOKENS.remove(purchaseToken)) {
            return false;
        }
        for (List<Purchase> list : PURCHASES.values()) {
            list.removeIf(purchase -> purchaseToken.equals(purchase.getPurchaseToken()));
        }
        return true;
    }
}
