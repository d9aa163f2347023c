package standin;

import java.util.ArrayList;
import java.util.List;

import mockwebserver3.MockResponse;
import mockwebserver3.RecordedRequest;
import mockwebserver3.SocketEffect;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the log collector: POST /log/collector takes a batch {"logs": [...]}, keeps each
 * log and answers a result per log; GET /log/collector lists the kept logs.
 */
public final class LogCollectorRoute implements Route {
    private final List<JSONObject> kept = new ArrayList<>();
    private int failureStatus;
    private boolean dropConnection;

    /** Set-up call: answer each batch with this HTTP status and keep nothing (0: answer normally). */
    public synchronized void failWith(int httpStatus) {
        failureStatus = httpStatus;
    }

    /** Set-up call: close the connection instead of answering, as a lost network does. */
    public synchronized void dropConnections(boolean drop) {
        dropConnection = drop;
    }

    /** The logs kept so far. */
    public synchronized List<JSONObject> kept() {
        return new ArrayList<>(kept);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        try {
            if ("GET".equals(request.getMethod())) {
                return json(new JSONArray(kept).toString());
            }
            if (dropConnection) {
                return new MockResponse.Builder().onResponseStart(new SocketEffect.CloseSocket()).build();
            }
            if (failureStatus != 0) {
                return new MockResponse.Builder().code(failureStatus).build();
            }
            JSONArray logs = new JSONObject(request.getBody().utf8()).getJSONArray("logs");
            JSONArray results = new JSONArray();
            for (int i = 0; i < logs.length(); i++) {
                JSONObject log = logs.getJSONObject(i);
                kept.add(log);
                results.put(new JSONObject().put("transactionID", log.opt("transactionID"))
                        .put("isSuccessful", true).put("code", 0).put("message", "SUCCESS"));
            }
            JSONObject header = new JSONObject().put("isSuccessful", true).put("resultCode", 0)
                    .put("resultMessage", "SUCCESS");
            return json(new JSONObject().put("header", header).put("results", results).toString());
        } catch (JSONException e) {
            return new MockResponse.Builder().code(400).body(e.toString()).build();
        }
    }

    private static MockResponse json(String body) {
        return new MockResponse.Builder().code(200).setHeader("Content-Type", "application/json").body(body).build();
    }
}
