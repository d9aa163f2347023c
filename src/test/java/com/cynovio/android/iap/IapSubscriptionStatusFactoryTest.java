/*
 * Tests IapSubscriptionStatusFactory.newSubscriptionStatus, which turns a MobillSubscriptionStatus
 * into an IapSubscriptionStatus. One test fetches the record through IapServiceApi from
 * StandInServer. The other converts JSON made by status() directly, checking how status codes map,
 * which stores get a management URL, and that a missing required field throws its own
 * IapException.
 */
package com.cynovio.android.iap;

import static com.cynovio.android.iap.IapExceptions.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.cynovio.android.iap.google.IapServiceApi;
import com.cynovio.android.iap.mobill.MobillSubscriptionStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IapSubscriptionStatusFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a record with every field the factory requires. extras is a JSON string nested inside
     * the JSON, and the factory parses it, so getExtras().get("k") yields 1.
     */
    private static JSONObject status(String code) throws Exception {
        return new JSONObject("{storeCode:GG,paymentSeq:P1,productId:monthly,productSeq:7,productType:T,userId:me,"
                + "priceCurrencyCode:USD,accessToken:a,extras:'{k:1}'}").put("subscriptionStatus", code);
    }

    private IapSubscriptionStatus convert(JSONObject json) throws IapException {
        return IapSubscriptionStatusFactory.newSubscriptionStatus(context, new MobillSubscriptionStatus(json));
    }

    @Test
    public void statusFromTheIapServer() throws Exception {
        try (StandInServer server = new StandInServer()) {
            // The server URL property has to be set before the request below is made.
            System.setProperty("gamebase.server.url", server.start());
            server.iap.addSubscriptionStatus("me", status("PURCHASED").toString());
            IapSubscriptionStatus status = IapSubscriptionStatusFactory.newSubscriptionStatus(context,
                    new IapServiceApi("app", "me", "GG").requestSubscriptionsStatus(true).get(0));
            // PURCHASED maps to status code 0, and the description keeps the raw status string.
            assertEquals("GG monthly me 0 PURCHASED 1", status.getStoreCode() + " " + status.getProductId() + " "
                    + status.getUserId() + " " + status.getStatusCode() + " " + status.getStatusDescription() + " " + status.getExtras().get("k"));
            // For store code GG, the management URL is built from the productId and the app's
            // package name.
            assertEquals("https://play.google.com/store/account/subscriptions?sku=monthly&package=" + context.getPackageName(),
                    status.getSubscriptionManagementPageUrl());
        }
    }

    @Test
    public void statusCodesStoresAndErrors() throws Exception {
        assertEquals(5, convert(status("ON_HOLD")).getStatusCode());
        assertEquals(13, convert(status("EXPIRED")).getStatusCode());
        // Any status string the factory does not know falls back to 9999.
        assertEquals(9999, convert(status("SOMETHING")).getStatusCode());
        // Another store, ONESTORE here, gets no management page URL.
        assertNull(convert(status("PURCHASED").put("storeCode", "ONESTORE")).getSubscriptionManagementPageUrl());
        Object[][] required = {{"storeCode", NULL_STORE_CODE}, {"paymentSeq", NULL_PAYMENT_SEQUENCE},
                {"productId", NULL_PRODUCT_ID}, {"productSeq", NULL_PRODUCT_SEQUENCE},
                {"productType", NULL_PRODUCT_TYPE}, {"userId", NULL_USER_ID},
                {"priceCurrencyCode", NULL_PRICE_CURRENCY_CODE}, {"accessToken", NULL_ACCESS_TOKEN}};
        for (Object[] field : required) {
            // JSONObject.put with a null value removes the key, so each pass drops exactly one
            // field. Each pass expects the matching shared IapException constant, compared by
            // identity.
            assertSame(field[1], failure(status("PURCHASED").put((String) field[0], null)));
        }
        // An extras string that is not valid JSON fails with JSON_PARSING_ERROR as the result code
        // instead of one of the field constants.
        assertEquals(JSON_PARSING_ERROR, failure(status("PURCHASED").put("extras", "{bad")).getResult().getCode());
    }

    private IapException failure(JSONObject json) {
        return assertThrows(IapException.class, () -> convert(json));
    }
}
