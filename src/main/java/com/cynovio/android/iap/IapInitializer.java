package com.cynovio.android.iap;

public final class IapInitializer {
    private IapInitializer() {
    }

    /** The store's subscription management page, or null for a store without one. */
    public static String getSubscriptionManagementPageUrl(String packageName, String storeCode, String productId) {
        if (IapStoreCode.GG.equalsIgnoreCase(storeCode)) {
            return "https://play.google.com/store/account/subscriptions?sku=" + productId + "&package=" + packageName;
        }
        return null;
    }
}
