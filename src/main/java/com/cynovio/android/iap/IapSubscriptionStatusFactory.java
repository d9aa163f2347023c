/*
 * Turns a MobillSubscriptionStatus into an IapSubscriptionStatus. Required fields are checked
 * first, and the first one that is missing raises its matching IapException. The values are then
 * copied into the builder, along with a numeric code derived from the status name. A subscription
 * management page URL is looked up only for the GG store. Any JSONException from the builder is
 * rethrown as an IapException.
 */
package com.cynovio.android.iap;

import android.content.Context;

import com.cynovio.android.iap.mobill.MobillSubscriptionStatus;
import com.cynovio.android.util.TextUtil;

import org.json.JSONException;

public class IapSubscriptionStatusFactory {
    // Unknown statuses, PENDING and null map to 9999.
    private static int statusCode(String statusDescription) {
        // This guard must come before the switch, because switching on a null String throws
        // NullPointerException.
        if (statusDescription == null) {
            return 9999;
        }

        // Matching is exact and case-sensitive, so "RENEWED" gives 0 while "renewed" falls through
        // to 9999.
        switch (statusDescription) {
            case SubscriptionStatusNames.PURCHASED:
            case SubscriptionStatusNames.REPURCHASED:
            case SubscriptionStatusNames.RESTARTED:
            case SubscriptionStatusNames.RENEWED:
            case SubscriptionStatusNames.RECOVERED:
            case SubscriptionStatusNames.PAUSE_SCHEDULED:
                // All six names share code 0, so PAUSE_SCHEDULED and PURCHASED can't be told apart
                // by code; the name is kept in statusDescription.
                return 0;
            case SubscriptionStatusNames.PAUSED:
                return 10;
            case SubscriptionStatusNames.REVOKED:
                return 12;
            case SubscriptionStatusNames.CANCELED_SUBSCRIPTION:
                return 3;
            case SubscriptionStatusNames.ON_HOLD:
                return 5;
            case SubscriptionStatusNames.IN_GRACE:
                return 6;
            case SubscriptionStatusNames.EXPIRED:
                return 13;
            case SubscriptionStatusNames.PENDING:
            default:
                return 9999;
        }
    }

    /**
     * Delegates using context.getPackageName(), so context must not be null.
     */
    public static IapSubscriptionStatus newSubscriptionStatus(Context context, MobillSubscriptionStatus mobillSubscriptionStatus) throws IapException {
        return newSubscriptionStatus(context.getPackageName(), mobillSubscriptionStatus);
    }

    /**
     * Validation happens before any lookup or building, so a status that fails validation never
     * reaches IapInitializer or the builder.
     */
    public static IapSubscriptionStatus newSubscriptionStatus(String packageName, MobillSubscriptionStatus mobillSubscriptionStatus)
            throws IapException {
        String storeCode = mobillSubscriptionStatus.getStoreCode();
        String paymentId = mobillSubscriptionStatus.getPaymentId();
        String paymentSequence = mobillSubscriptionStatus.getPaymentSequence();
        String productId = mobillSubscriptionStatus.getProductId();
        String productSeq = mobillSubscriptionStatus.getProductSeq();
        String productType = mobillSubscriptionStatus.getProductType();
        String userId = mobillSubscriptionStatus.getUserId();
        String priceCurrencyCode = mobillSubscriptionStatus.getPriceCurrencyCode();
        String accessToken = mobillSubscriptionStatus.getAccessToken();
        String subscriptionStatus = mobillSubscriptionStatus.getSubscriptionStatus();

        // Only the first failing check throws; for example, with both storeCode and userId empty
        // the result is NULL_STORE_CODE. priceCurrencyCode and accessToken are rejected only when
        // null, so an empty string passes for them. paymentId is passed through unchecked.
        if (TextUtil.isEmpty(storeCode)) {
            throw IapExceptions.NULL_STORE_CODE;
        } else if (TextUtil.isEmpty(paymentSequence)) {
            throw IapExceptions.NULL_PAYMENT_SEQUENCE;
        } else if (TextUtil.isEmpty(productId)) {
            throw IapExceptions.NULL_PRODUCT_ID;
        } else if (TextUtil.isEmpty(productSeq)) {
            throw IapExceptions.NULL_PRODUCT_SEQUENCE;
        } else if (TextUtil.isEmpty(productType)) {
            throw IapExceptions.NULL_PRODUCT_TYPE;
        } else if (TextUtil.isEmpty(userId)) {
            throw IapExceptions.NULL_USER_ID;
        } else if (priceCurrencyCode == null) {
            throw IapExceptions.NULL_PRICE_CURRENCY_CODE;
        } else if (accessToken == null) {
            throw IapExceptions.NULL_ACCESS_TOKEN;
        }

        // For every store other than GG, the URL stays null in the built status.
        String subscriptionManagementPageUrl = null;
        // The comparison ignores case, so "gg" also gets a URL.
        if ("GG".equalsIgnoreCase(storeCode)) {
            subscriptionManagementPageUrl = IapInitializer.getSubscriptionManagementPageUrl(packageName, storeCode, productId);
        }

        try {
            // Fields outside the checks above, such as price, times, payload and extras, are
            // copied as they are. The same subscriptionStatus feeds both the numeric code and the
            // raw description, which is null when the code is 9999 for a null name.
            return IapSubscriptionStatus.newBuilder()
                    .setStoreCode(storeCode)
                    .setPaymentId(paymentId)
                    .setOriginalPaymentId(mobillSubscriptionStatus.getOriginalPaymentId())
                    .setPaymentSequence(paymentSequence)
                    .setProductId(productId)
                    .setProductSeq(productSeq)
                    .setProductType(productType)
                    .setUserId(userId)
                    .setPrice(mobillSubscriptionStatus.getPrice())
                    .setPriceCurrencyCode(priceCurrencyCode)
                    .setAccessToken(accessToken)
                    .setPurchaseType(mobillSubscriptionStatus.getPurchaseType())
                    .setPurchaseTime(mobillSubscriptionStatus.getPurchaseTime())
                    .setExpiryTime(mobillSubscriptionStatus.getExpiryTime())
                    .setDeveloperPayload(mobillSubscriptionStatus.getDeveloperPayload())
                    .setStatusCode(statusCode(subscriptionStatus))
                    .setStatusDescription(subscriptionStatus)
                    .setSubscriptionManagementPageUrl(subscriptionManagementPageUrl)
                    .setExtras(mobillSubscriptionStatus.getExtras())
                    .build();
        } catch (JSONException e) {
            // Callers see only IapException, because the builder's JSON failure is wrapped here.
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    /**
     * Each constant's value equals its own name; statusCode matches the incoming status text
     * against these values.
     */
    public interface SubscriptionStatusNames {
        String PURCHASED = "PURCHASED";
        String REPURCHASED = "REPURCHASED";
        String RESTARTED = "RESTARTED";
        String PENDING = "PENDING";
        String RENEWED = "RENEWED";
        String RECOVERED = "RECOVERED";
        String PAUSE_SCHEDULED = "PAUSE_SCHEDULED";
        String PAUSED = "PAUSED";
        String REVOKED = "REVOKED";
        String CANCELED_SUBSCRIPTION = "CANCELED_SUBSCRIPTION";
        String ON_HOLD = "ON_HOLD";
        String IN_GRACE = "IN_GRACE";
        String EXPIRED = "EXPIRED";
    }
}
