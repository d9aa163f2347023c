package standin;

import java.util.*;

import mockwebserver3.MockResponse;
import mockwebserver3.RecordedRequest;

import org.json.*;

/** Stand-in for the IAP server (billing: unpaid): answers what a test's own call set; a token is unpaid unless marked paid. */
public final class IapRoute implements Route {
    public static final int NOT_PAID = 2001;

    private final Map<String, JSONArray> lists = new HashMap<>();
    private final Map<String, JSONObject> paid = new HashMap<>();

    /** The payment (paymentSeq, price, priceCurrencyCode...) added to the purchase when this token is verified. */
    public synchronized void markPaid(String purchaseToken, String paymentJson) throws JSONException {
        paid.put(purchaseToken, new JSONObject(paymentJson));
    }

    public synchronized void setItems(String appKey, String itemsJsonArray) throws JSONException {
        lists.put("items/" + appKey, new JSONArray(itemsJsonArray));
    }

    public void addConsumable(String userId, String purchaseJson) throws JSONException {
        add("consumable/" + userId, purchaseJson);
    }

    public void addActivated(String userId, String purchaseJson) throws JSONException {
        add("activated/" + userId, purchaseJson);
    }

    public void addSubscriptionStatus(String userId, String statusJson) throws JSONException {
        add("subscriptions/" + userId, statusJson);
    }

    private synchronized void add(String key, String json) throws JSONException {
        lists.computeIfAbsent(key, k -> new JSONArray()).put(new JSONObject(json));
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
                .put("resultMessage", successful ? "SUCCESS" : "Not paid.");
        String body = new JSONObject().put("header", header).put("result", result).toString();
        return new MockResponse.Builder().code(200).setHeader("Content-Type", "application/json").body(body).build();
    }
}
