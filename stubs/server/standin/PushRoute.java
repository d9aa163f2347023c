package standin;

import mockwebserver3.MockResponse;
import mockwebserver3.RecordedRequest;

/**
 * The routes under /push of the stand-in server.
 */
public final class PushRoute implements Route {
    @Override
    public MockResponse dispatch(RecordedRequest request) {
        return new MockResponse.Builder().code(404).build();
    }
}
