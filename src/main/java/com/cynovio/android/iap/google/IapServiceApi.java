/*
 * Talks to the IAP server for one app key, user and store code. Every request goes through call:
 * it builds the URL, sends a GET when there is no body and a POST otherwise, checks the HTTP
 * status, then checks the header's isSuccessful flag, and returns only the result field. list adds
 * a check that the result is an array and turns each element into an object through the given
 * reader. Transport failures become code 1011, unreadable JSON becomes 1010, and a failed header
 * keeps the server's own code.
 */
package com.cynovio.android.iap.google;

import android.net.Uri;

import com.cynovio.android.http.DefaultHttpResponse;
import com.cynovio.android.http.HttpRequester;
import com.cynovio.android.iap.*;
import com.cynovio.android.iap.mobill.MobillSubscriptionStatus;

import org.json.*;

import java.io.IOException;
import java.util.*;
import java.util.function.Function;

/** HTTP client of the IAP server for one user. */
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

    /**
     * The store code is encoded as a query value, so the server filters items by this client's
     * store.
     */
    public List<Item> requestItems() throws IapException {
        return list("/items?storeCode=" + Uri.encode(storeCode), Item::new);
    }

    public IapPurchase verifyPurchase(String productId, String purchaseToken, String orderId, String purchaseUserId,
            String developerPayload, String gamebasePayload) throws IapException {
        try {
            // org.json's put with a null value removes the key, so null payloads or ids are left
            // out of the body, not sent as null.
            JSONObject body = new JSONObject().put("storeCode", storeCode).put("productId", productId)
                    .put("purchaseToken", purchaseToken).put("paymentId", orderId).put("userId", purchaseUserId)
                    .put("developerPayload", developerPayload).put("gamebasePayload", gamebasePayload);
            // A result that is not an object fails this cast; the catch below reports it as code
            // 1010 and wraps the message in a new JSONException.
            return new IapPurchase((JSONObject) call("/purchases/verify", body.toString()));
        } catch (JSONException | ClassCastException e) {
            throw IapExceptions.newJsonParsingError(new JSONException(e.getMessage()));
        }
    }

    public List<IapPurchase> requestConsumablePurchases() throws IapException {
        // The user id is encoded as one path segment; requestActivatedPurchases and
        // requestSubscriptionsStatus build their paths the same way.
        return list("/users/" + Uri.encode(userId) + "/purchases/consumable", IapPurchase::new);
    }

    public List<IapPurchase> requestActivatedPurchases() throws IapException {
        return list("/users/" + Uri.encode(userId) + "/purchases/activated", IapPurchase::new);
    }

    public List<MobillSubscriptionStatus> requestSubscriptionsStatus(boolean includeExpired) throws IapException {
        // The flag is sent as the text "true" or "false".
        return list("/users/" + Uri.encode(userId) + "/subscriptions?includeExpired=" + includeExpired, MobillSubscriptionStatus::new);
    }

    private <T> List<T> list(String path, Function<JSONObject, T> reader) throws IapException {
        Object result = call(path, null);
        // instanceof is false for null too, so a missing result fails as "Not a list: null".
        if (!(result instanceof JSONArray)) {
            throw IapExceptions.newJsonParsingError(new JSONException("Not a list: " + result));
        }
        List<T> list = new ArrayList<>();
        for (int i = 0; i < ((JSONArray) result).length(); i++) {
            // optJSONObject gives null for an element that is not an object, e.g. [{...}, 5] hands
            // the reader null for 5.
            list.add(reader.apply(((JSONArray) result).optJSONObject(i)));
        }
        return list;
    }

    /** Answer: {header: {isSuccessful, resultCode, resultMessage}, result}. */
    private Object call(String path, String body) throws IapException {
        try {
            String url = HttpRequester.serverUrl() + "/iap/v1/apps/" + Uri.encode(appKey) + path;
            DefaultHttpResponse response = body == null ? HttpRequester.get(url) : HttpRequester.post(url, body);
            // A non-2xx status throws code 1011 before the body is read, so any error details in
            // the body are not used.
            if (!response.isSuccessful()) {
                throw IapExceptions.newException(new IapResult(IapExceptions.SERVER_ERROR, "IAP server HTTP " + response.getCode()));
            }
            JSONObject answer = new JSONObject(response.getBody());
            // A body without a header object throws JSONException, which becomes code 1010.
            JSONObject header = answer.getJSONObject("header");
            // A missing flag counts as failure. E.g. {isSuccessful:false, resultCode:2001,
            // resultMessage:"x"} gives IapResult(2001, "x"); without resultCode the code is 1011.
            if (!header.optBoolean("isSuccessful")) {
                throw IapExceptions.newException(new IapResult(header.optInt("resultCode", IapExceptions.SERVER_ERROR), header.optString("resultMessage")));
            }
            // opt returns null when there is no result field.
            return answer.opt("result");
        } catch (IOException e) {
            // This also covers a missing server URL property, since serverUrl throws IOException.
            throw new IapException(new IapResult(IapExceptions.SERVER_ERROR, "IAP server request failed: " + e), e);
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    /**
     * Reads one catalogue entry on demand; a missing itemSeq reads as 0, and missing text fields
     * read as null.
     */
    public static class Item {
        private final JSONObject json;

        Item(JSONObject json) { this.json = json; }

        public long getItemSeq() { return json.optLong("itemSeq"); }

        public String getProductId() { return json.optString("productId", null); }

        public String getProductType() { return json.optString("productType", null); }

        public String getProductName() { return json.optString("productName", null); }
    }
}
