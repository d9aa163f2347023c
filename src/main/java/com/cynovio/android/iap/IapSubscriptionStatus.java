package com.cynovio.android.iap;

import org.json.JSONException;
import org.json.JSONObject;

/** The status of one subscription, as IapSubscriptionStatusFactory builds it. */
public class IapSubscriptionStatus {
    private String storeCode;
    private String paymentId;
    private String originalPaymentId;
    private String paymentSequence;
    private String productId;
    private String productSeq;
    private String productType;
    private String userId;
    private float price;
    private String priceCurrencyCode;
    private String accessToken;
    private String purchaseType;
    private long purchaseTime;
    private long expiryTime;
    private String developerPayload;
    private int statusCode;
    private String statusDescription;
    private String subscriptionManagementPageUrl;
    private JSONObject extras;

    private IapSubscriptionStatus() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getStoreCode() { return storeCode; }

    public String getPaymentId() { return paymentId; }

    public String getOriginalPaymentId() { return originalPaymentId; }

    public String getPaymentSequence() { return paymentSequence; }

    public String getProductId() { return productId; }

    public String getProductSeq() { return productSeq; }

    public String getProductType() { return productType; }

    public String getUserId() { return userId; }

    public float getPrice() { return price; }

    public String getPriceCurrencyCode() { return priceCurrencyCode; }

    public String getAccessToken() { return accessToken; }

    public String getPurchaseType() { return purchaseType; }

    public long getPurchaseTime() { return purchaseTime; }

    public long getExpiryTime() { return expiryTime; }

    public String getDeveloperPayload() { return developerPayload; }

    public int getStatusCode() { return statusCode; }

    public String getStatusDescription() { return statusDescription; }

    public String getSubscriptionManagementPageUrl() { return subscriptionManagementPageUrl; }

    public JSONObject getExtras() { return extras; }

    public static final class Builder {
        private final IapSubscriptionStatus status = new IapSubscriptionStatus();
        private String extras;

        public Builder setStoreCode(String storeCode) { status.storeCode = storeCode; return this; }

        public Builder setPaymentId(String paymentId) { status.paymentId = paymentId; return this; }

        public Builder setOriginalPaymentId(String originalPaymentId) { status.originalPaymentId = originalPaymentId; return this; }

        public Builder setPaymentSequence(String paymentSequence) { status.paymentSequence = paymentSequence; return this; }

        public Builder setProductId(String productId) { status.productId = productId; return this; }

        public Builder setProductSeq(String productSeq) { status.productSeq = productSeq; return this; }

        public Builder setProductType(String productType) { status.productType = productType; return this; }

        public Builder setUserId(String userId) { status.userId = userId; return this; }

        public Builder setPrice(float price) { status.price = price; return this; }

        public Builder setPriceCurrencyCode(String priceCurrencyCode) { status.priceCurrencyCode = priceCurrencyCode; return this; }

        public Builder setAccessToken(String accessToken) { status.accessToken = accessToken; return this; }

        public Builder setPurchaseType(String purchaseType) { status.purchaseType = purchaseType; return this; }

        public Builder setPurchaseTime(long purchaseTime) { status.purchaseTime = purchaseTime; return this; }

        public Builder setExpiryTime(long expiryTime) { status.expiryTime = expiryTime; return this; }

        public Builder setDeveloperPayload(String developerPayload) { status.developerPayload = developerPayload; return this; }

        public Builder setStatusCode(int statusCode) { status.statusCode = statusCode; return this; }

        public Builder setStatusDescription(String statusDescription) { status.statusDescription = statusDescription; return this; }

        public Builder setSubscriptionManagementPageUrl(String subscriptionManagementPageUrl) { status.subscriptionManagementPageUrl = subscriptionManagementPageUrl; return this; }

        public Builder setExtras(String extras) { this.extras = extras; return this; }

        /** Extras arrive as a JSON string. */
        public IapSubscriptionStatus build() throws JSONException {
            status.extras = extras == null ? null : new JSONObject(extras);
            return status;
        }
    }
}
