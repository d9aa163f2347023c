package standin;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import mockwebserver3.MockResponse;
import mockwebserver3.RecordedRequest;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game server's WebSocket at /ws. Each request {"transactionId", "apiId"} is
 * answered with {"transactionId", "body"}: the document a run set for that API id, else {}.
 */
public final class GameSocketRoute implements Route {
    private final Map<String, String> documents = new ConcurrentHashMap<>();
    private final Set<WebSocket> sockets = ConcurrentHashMap.newKeySet();

    /** Sets the JSON document answered to requests of apiId. */
    public void setDocument(String apiId, String json) {
        documents.put(apiId, json);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (!"/ws".equals(request.getUrl().encodedPath())) {
            return new MockResponse.Builder().code(404).build();
        }
        return new MockResponse.Builder().webSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                sockets.add(webSocket);
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
                    JSONObject json = new JSONObject(text);
                    String document = documents.getOrDefault(json.optString("apiId"), "{}");
                    webSocket.send(new JSONObject().put("transactionId", json.optString("transactionId"))
                            .put("body", new JSONObject(document)).toString());
                } catch (JSONException e) {
                    webSocket.close(1003, "not JSON");
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                sockets.remove(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                sockets.remove(webSocket);
            }
        }).build();
    }

    /** Closes the open WebSockets and waits (up to 5 s) until they are closed: call before closing the server. */
    public void closeSockets() throws InterruptedException {
        sockets.forEach(webSocket -> webSocket.close(1000, null));
        for (int i = 0; i < 500 && !sockets.isEmpty(); i++) {
            Thread.sleep(10);
        }
    }
}
