package standin;

import java.io.IOException;
import java.net.InetAddress;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;

/**
 * Stand-in for every server the SDK talks to (launching, log collector, IAP, push, game server),
 * on loopback and a free port. Each route answers only what its run set on it. Runnable as a main,
 * which prints the base URL to put in the system property gamebase.server.url.
 */
public final class StandInServer implements AutoCloseable {
    private final MockWebServer server = new MockWebServer();
    public final LaunchingRoute launching = new LaunchingRoute();
    public final LogCollectorRoute collector = new LogCollectorRoute();
    public final IapRoute iap = new IapRoute();
    public final PushRoute push = new PushRoute();
    public final GameSocketRoute gameSocket = new GameSocketRoute();

    /** Starts on 127.0.0.1 and returns the base URL, without a trailing slash. */
    public String start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                return routeOf(request.getUrl().encodedPath()).dispatch(request);
            }
        });
        server.start(InetAddress.getLoopbackAddress(), 0);
        return url();
    }

    private Route routeOf(String path) {
        String first = path.split("/").length > 1 ? path.split("/")[1] : "";
        switch (first) {
            case "launching":
                return launching;
            case "log":
                return collector;
            case "iap":
                return iap;
            case "push":
                return push;
            case "ws":
                return gameSocket;
            default:
                return request -> new MockResponse.Builder().code(404).build();
        }
    }

    public String url() {
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    @Override
    public void close() {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        StandInServer standIn = new StandInServer();
        System.out.println(standIn.start());
        Thread.currentThread().join();
    }
}
