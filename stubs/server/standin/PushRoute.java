package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mockwebserver3.MockResponse;
import mockwebserver3.RecordedRequest;

/**
 * The push server under /push (stand-in): POST /push/users/{userId}/token keeps the registration
 * sent for that user (the token and its settings) and answers success with what it kept.
 */
public final class PushRoute implements Route {
    private final Map<String, String> registrations = new ConcurrentHashMap<>();

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        List<String> path = request.getUrl().pathSegments();
        if (!"POST".equals(request.getMethod()) || path.size() != 4 || !"users".equals(path.get(1))
                || !"token".equals(path.get(3)) || request.getBody() == null) {
            return new MockResponse.Builder().code(404).build();
        }
        String body = request.getBody().utf8();
        registrations.put(path.get(2), body);
        return new MockResponse.Builder().code(200).addHeader("Content-Type", "application/json").body(body).build();
    }

    /** The registration kept for the user, or null. */
    public String registration(String userId) {
        return registrations.get(userId);
    }
}
