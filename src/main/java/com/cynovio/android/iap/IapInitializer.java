/*
 * Returns the Play subscriptions page link for store code GG, matched ignoring case; any other
 * store code gives null.
 */
package com.cynovio.android.iap;

public final class IapInitializer {

    public static String getSubscriptionManagementPageUrl(String packageName, String storeCode, String productId) {
        if (IapStoreCode.GG.equalsIgnoreCase(storeCode)) {
            return "https://play.google.com/store/account/subscriptions?sku=" + productId + "&package=" + packageName;
        }
        return null;
    }
}
