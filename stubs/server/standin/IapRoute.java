package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mockwebserver3.MockResponse;
import mockwebserver3.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the IAP server (a billing stand-in: unpaid) under /iap/v1/apps/{appKey}/: items,
 * purchases/verify, users/{userId}/purchases/consumable|activated, users/{userId}/subscriptions.
 * Answers only what a test's own set-up call put here; a purchase token is unpaid unless marked paid.
 */
public final class IapRoute implements Route {
    public static final int NOT_PAID = 2001;

    private final Map<String, JSONArray> itemsByAppKey = new HashMap<>();
    private final Map<String, JSONObject> paidByToken = new HashMap<>();
    private final Map<String, JSONArray> lists = new HashMap<>();

    public synchronized void setItems(String appKey, String itemsJsonArray) throws JSONException {
        itemsByAppKey.put(appKey, new JSONArray(itemsJsonArray));
    }

    /** The payment (paymentSeq, productId, price, priceCurrencyCode...) answered when this token is verified. */
    public synchronized void markPaid(String purchaseToken, String paymentJson) throws JSONException {
        paidByToken.put(purchaseToken, new JSONObject(paymentJson));
    }

    public synchronized void addConsumable(String userId, String purchaseJson) throws JSONException {
        add("consumable/" + userId, purchaseJson);
    }

    public synchronized void addActivated(String userId, String purchaseJson) throws JSONException {
        add("activated/" + userId, purchaseJson);
    }

    public synchronized void addSubscriptionStatus(String userId, String statusJson) throws JSONException {
        add("subscriptions/" + userId, statusJson);
    }

    private void add(String key, String json) throws JSONException {
        lists.computeIfAbsent(key, k -> new JSONArray()).put(new JSONObject(json));
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        List<String> s = request.getUrl().pathSegments();
        try {
            if (s.size() < 5 || !s.get(2).equals("apps")) {
                return new MockResponse.Builder().code(404).build();
            }
            String path = String.join("/", s.subList(4, s.size()));
            if (path.equals("items")) {
                return answer(itemsByAppKey.getOrDefault(s.get(3), new JSONArray()));
            } else if (path.equals("purchases/verify") && "POST".equals(request.getMethod())) {
                return verify(new JSONObject(request.getBody().utf8()));
            } else if (s.size() == 8 && s.get(4).equals("users") && s.get(6).equals("purchases")) {
                return answer(lists.getOrDefault(s.get(7) + "/" + s.get(5), new JSONArray()));
            } else if (s.size() == 7 && s.get(4).equals("users") && s.get(6).equals("subscriptions")) {
                boolean includeExpired = "true".equals(request.getUrl().queryParameter("includeExpired"));
                JSONArray statuses = new JSONArray();
                JSONArray all = lists.getOrDefault("subscriptions/" + s.get(5), new JSONArray());
                for (int i = 0; i < all.length(); i++) {
                    if (includeExpired || !"EXPIRED".equals(all.getJSONObject(i).optString("subscriptionStatus"))) {
                        statuses.put(all.getJSONObject(i));
                    }
                }
                return answer(statuses);
            }
            return new MockResponse.Builder().code(404).build();
        } catch (JSONException e) {
            return new MockResponse.Builder().code(400).body(e.toString()).build();
        }
    }

    private MockResponse verify(JSONObject purchase) throws JSONException {
        JSONObject payment = paidByToken.get(purchase.optString("purchaseToken"));
        if (payment == null) {
            return json(header(false, NOT_PAID, "The purchase is not paid."));
        }
        JSONObject result = new JSONObject(purchase.toString());
        for (java.util.Iterator<String> keys = payment.keys(); keys.hasNext(); ) {
            String key = keys.next();
            result.put(key, payment.get(key));
        }
        return json(header(true, 0, "SUCCESS").put("result", result));
    }

    private static MockResponse answer(Object result) throws JSONException {
        return json(header(true, 0, "SUCCESS").put("result", result));
    }

    private static JSONObject header(boolean successful, int code, String message) throws JSONException {
        return new JSONObject().put("header", new JSONObject().put("isSuccessful", successful)
                .put("resultCode", code).put("resultMessage", message));
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse.Builder().code(200).setHeader("Content-Type", "application/json").body(body.toString()).build();
    }
}
