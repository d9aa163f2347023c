package standin;

import mockwebserver3.MockResponse;
import mockwebserver3.RecordedRequest;

/**
 * One server that the stand-in plays, under its own first path segment.
 */
interface Route {
    MockResponse dispatch(RecordedRequest request) throws InterruptedException;
}
