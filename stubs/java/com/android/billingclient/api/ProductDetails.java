// Stand-in: Play Billing library.
package com.android.billingclient.api;

/** Prices come from the IAP server catalogue. */
public final class ProductDetails {
    final String productId;
    final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() { return productId; }

    public String getProductType() { return productType; }
}
