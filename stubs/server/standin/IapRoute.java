package standin;

import java.util.*;

import mockwebserver3.MockResponse;
import mockwebserver3.RecordedRequest;

import org.json.*;

/**
 * Stand-in for the IAP server (billing: unpaid) under /iap/v1/apps/{appKey}/: items, purchases/verify,
 * users/{userId}/purchases/consumable|activated, users/{userId}/subscriptions. Answers only what a
 * test's own set-up call put here; a purchase token is unpaid unless marked paid.
 */
public final class IapRoute implements Route {
    public static final int NOT_PAID = 2001;

    private final Map<String, JSONArray> lists = new HashMap<>();
    private final Map<String, JSONObject> paid = new HashMap<>();

    /** The payment (paymentSeq, price, priceCurrencyCode...) added to the purchase when this token is verified. */
    public synchronized void markPaid(String purchaseToken, String paymentJson) throws JSONException {
        paid.put(purchaseToken, new JSONObject(paymentJson));
    }

    /** Adds a record to the "items" of an app key, or the "consumable", "activated" or "subscriptions" of a user. */
    public synchronized void add(String list, String key, String json) throws JSONException {
        lists.computeIfAbsent(list + "/" + key, k -> new JSONArray()).put(new JSONObject(json));
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        List<String> s = request.getUrl().pathSegments();
        String path = s.size() < 5 ? "" : String.join("/", s.subList(4, s.size()));
        try {
            if (path.equals("items")) {
                return answer(true, 0, lists.getOrDefault("items/" + s.get(3), new JSONArray()));
            } else if (path.equals("purchases/verify")) {
                JSONObject purchase = new JSONObject(request.getBody().utf8());
                JSONObject payment = paid.get(purchase.optString("purchaseToken"));
                if (payment == null) {
                    return answer(false, NOT_PAID, null);
                }
                for (Iterator<String> keys = payment.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    purchase.put(key, payment.get(key));
                }
                return answer(true, 0, purchase);
            } else if (path.matches("users/[^/]+/(purchases/consumable|purchases/activated|subscriptions)")) {
                JSONArray all = lists.getOrDefault(s.get(s.size() - 1) + "/" + s.get(5), new JSONArray());
                JSONArray shown = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (!"EXPIRED".equals(all.getJSONObject(i).optString("subscriptionStatus"))
                            || "true".equals(request.getUrl().queryParameter("includeExpired"))) {
                        shown.put(all.getJSONObject(i));
                    }
                }
                return answer(true, 0, shown);
            }
            return new MockResponse.Builder().code(404).build();
        } catch (JSONException e) {
            return new MockResponse.Builder().code(400).body(e.toString()).build();
        }
    }

    private static MockResponse answer(boolean successful, int code, Object result) throws JSONException {
        JSONObject header = new JSONObject().put("isSuccessful", successful).put("resultCode", code)
                .put("resultMessage", successful ? "SUCCESS" : "The purchase is not paid.");
        String body = new JSONObject().put("header", header).put("result", result).toString();
        return new MockResponse.Builder().code(200).setHeader("Content-Type", "application/json").body(body).build();
    }
}
