/*
 * The store code for which IapInitializer builds a subscriptions page link.
 */
package com.cynovio.android.iap;

public final class IapStoreCode {
    public static final String GG = "GG";
}
