package com.cynovio.android.iap;

import static org.junit.Assert.*;

import android.content.Context;

import com.cynovio.android.iap.google.IapServiceApi;
import com.cynovio.android.iap.mobill.MobillSubscriptionStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IapSubscriptionStatusFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static JSONObject status(String code) throws Exception {
        return new JSONObject().put("storeCode", "GG").put("paymentSeq", "P1").put("productId", "monthly")
                .put("productSeq", "7").put("productType", "AUTO_RENEWABLE").put("userId", "me")
                .put("priceCurrencyCode", "USD").put("accessToken", "a1").put("subscriptionStatus", code)
                .put("extras", "{\"k\":1}");
    }

    private IapSubscriptionStatus convert(JSONObject json) throws IapException {
        return IapSubscriptionStatusFactory.newSubscriptionStatus(context, new MobillSubscriptionStatus(json));
    }

    @Test
    public void statusFromTheIapServer() throws Exception {
        try (StandInServer server = new StandInServer()) {
            System.setProperty("gamebase.server.url", server.start());
            server.iap.add("subscriptions", "me", status("PURCHASED").toString());
            IapSubscriptionStatus status = IapSubscriptionStatusFactory.newSubscriptionStatus(context,
                    new IapServiceApi("app", "me", "GG").requestSubscriptionsStatus(true).get(0));
            assertEquals("GG/monthly/me/0/PURCHASED/1", status.getStoreCode() + "/" + status.getProductId() + "/"
                    + status.getUserId() + "/" + status.getStatusCode() + "/" + status.getStatusDescription() + "/" + status.getExtras().get("k"));
            assertEquals("https://play.google.com/store/account/subscriptions?sku=monthly&package=" + context.getPackageName(),
                    status.getSubscriptionManagementPageUrl());
        }
    }

    @Test
    public void statusCodesStoresAndErrors() throws Exception {
        assertEquals(5, convert(status("ON_HOLD")).getStatusCode());
        assertEquals(13, convert(status("EXPIRED")).getStatusCode());
        assertEquals(9999, convert(status("SOMETHING")).getStatusCode());
        assertNull(convert(status("PURCHASED").put("storeCode", "ONESTORE")).getSubscriptionManagementPageUrl());
        Object[][] required = {{"storeCode", IapExceptions.NULL_STORE_CODE}, {"paymentSeq", IapExceptions.NULL_PAYMENT_SEQUENCE},
                {"productId", IapExceptions.NULL_PRODUCT_ID}, {"productSeq", IapExceptions.NULL_PRODUCT_SEQUENCE},
                {"productType", IapExceptions.NULL_PRODUCT_TYPE}, {"userId", IapExceptions.NULL_USER_ID},
                {"priceCurrencyCode", IapExceptions.NULL_PRICE_CURRENCY_CODE}, {"accessToken", IapExceptions.NULL_ACCESS_TOKEN}};
        for (Object[] field : required) {
            assertSame(field[1], failure(status("PURCHASED").put((String) field[0], null)));
        }
        assertEquals(IapExceptions.JSON_PARSING_ERROR, failure(status("PURCHASED").put("extras", "{bad")).getResult().getCode());
    }

    private IapException failure(JSONObject json) {
        try {
            convert(json);
            throw new AssertionError("no exception");
        } catch (IapException e) {
            return e;
        }
    }
}
