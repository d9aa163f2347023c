package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mockwebserver3.MockResponse;
import mockwebserver3.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the launching server: GET /launching/{version}/appkeys/{appKey}/... answers the
 * launching info the run set for that app key, else result code 90404.
 */
public final class LaunchingRoute implements Route {
    private final Map<String, String> infoByAppKey = new HashMap<>();

    /** Set-up call: the launching info (a JSON object) answered for the app key. */
    public synchronized void setLaunchingInfo(String appKey, String launchingJson) {
        infoByAppKey.put(appKey, launchingJson);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        List<String> segments = request.getUrl().pathSegments();
        int at = segments.indexOf("appkeys");
        String info = at < 0 || at + 1 >= segments.size() ? null : infoByAppKey.get(segments.get(at + 1));
        try {
            JSONObject header = new JSONObject().put("isSuccessful", info != null)
                    .put("resultCode", info != null ? 0 : 90404)
                    .put("resultMessage", info != null ? "SUCCESS" : "Unknown app key");
            JSONObject body = new JSONObject().put("header", header);
            if (info != null) {
                body.put("launching", new JSONObject(info));
            }
            return new MockResponse.Builder().code(200).setHeader("Content-Type", "application/json")
                    .body(body.toString()).build();
        } catch (JSONException e) {
            return new MockResponse.Builder().code(500).body(e.toString()).build();
        }
    }
}
