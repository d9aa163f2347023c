package com.cynovio.android.iap.google;

import com.cynovio.android.http.DefaultHttpResponse;
import com.cynovio.android.http.HttpRequester;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.mobill.MobillSubscriptionStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** HTTP client of the IAP server (under /iap of the servers' base URL) for one app and user. */
public class IapServiceApi {
    private final String appKey;
    private final String userId;
    private final String storeCode;

    public IapServiceApi(String appKey, String userId, String storeCode) {
        this.appKey = appKey;
        this.userId = userId;
        this.storeCode = storeCode;
    }

    public String getUserId() {
        return userId;
    }

    public List<Item> requestItems() throws IapException {
        JSONArray array = array(get("/items?storeCode=" + encode(storeCode)));
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(new Item(array.optJSONObject(i)));
        }
        return items;
    }

    /** Verifies a store purchase; fails unless the IAP server holds the token as paid. */
    public IapPurchase verifyPurchase(String productId, String purchaseToken, String orderId, String purchaseUserId,
            String developerPayload, String gamebasePayload) throws IapException {
        Object result;
        try {
            JSONObject body = new JSONObject().put("storeCode", storeCode).put("productId", productId)
                    .put("purchaseToken", purchaseToken).put("paymentId", orderId).put("userId", purchaseUserId)
                    .put("developerPayload", developerPayload).put("gamebasePayload", gamebasePayload);
            result = call(HttpRequester.post(url("/purchases/verify"), body.toString()));
        } catch (IOException e) {
            throw networkError(e);
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
        if (!(result instanceof JSONObject)) {
            throw IapExceptions.newJsonParsingError(new JSONException("A purchase was expected: " + result));
        }
        return new IapPurchase((JSONObject) result);
    }

    public List<IapPurchase> requestConsumablePurchases() throws IapException {
        return purchases(get(userPath() + "/purchases/consumable"));
    }

    public List<IapPurchase> requestActivatedPurchases() throws IapException {
        return purchases(get(userPath() + "/purchases/activated"));
    }

    public List<MobillSubscriptionStatus> requestSubscriptionsStatus(boolean includeExpired) throws IapException {
        JSONArray array = array(get(userPath() + "/subscriptions?includeExpired=" + includeExpired));
        List<MobillSubscriptionStatus> statuses = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            statuses.add(new MobillSubscriptionStatus(array.optJSONObject(i)));
        }
        return statuses;
    }

    private String userPath() {
        return "/users/" + encode(userId);
    }

    private static List<IapPurchase> purchases(Object result) throws IapException {
        JSONArray array = array(result);
        List<IapPurchase> purchases = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            purchases.add(new IapPurchase(array.optJSONObject(i)));
        }
        return purchases;
    }

    private static JSONArray array(Object result) throws IapException {
        if (!(result instanceof JSONArray)) {
            throw IapExceptions.newJsonParsingError(new JSONException("A list was expected: " + result));
        }
        return (JSONArray) result;
    }

    private Object get(String path) throws IapException {
        try {
            return call(HttpRequester.get(url(path)));
        } catch (IOException e) {
            throw networkError(e);
        }
    }

    private String url(String path) throws IOException {
        return HttpRequester.serverUrl() + "/iap/v1/apps/" + encode(appKey) + path;
    }

    /** The result of a server answer {header: {isSuccessful, resultCode, resultMessage}, result}. */
    private static Object call(DefaultHttpResponse response) throws IapException {
        if (!response.isSuccessful()) {
            throw IapExceptions.newException(new IapResult(IapExceptions.SERVER_ERROR, "IAP server answered HTTP " + response.getCode()));
        }
        try {
            JSONObject body = new JSONObject(response.getBody());
            JSONObject header = body.getJSONObject("header");
            if (!header.optBoolean("isSuccessful")) {
                throw IapExceptions.newException(new IapResult(header.optInt("resultCode", IapExceptions.SERVER_ERROR), header.optString("resultMessage")));
            }
            return body.opt("result");
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    private static IapException networkError(IOException e) {
        return new IapException(new IapResult(IapExceptions.SERVER_ERROR, "IAP server request failed: " + e), e);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An item of the IAP server's catalogue. */
    public static class Item {
        private final JSONObject json;

        Item(JSONObject json) {
            this.json = json;
        }

        public long getItemSeq() {
            return json.optLong("itemSeq");
        }

        public String getProductId() {
            return json.optString("productId", null);
        }

        public String getProductType() {
            return json.optString("productType", null);
        }

        public String getProductName() {
            return json.optString("productName", null);
        }
    }
}
