/*
 * Sends JSON requests to URLs built from a base URL kept in a system property. get and post share
 * one request path. An HTTP error status does not throw; it comes back as a code and a body, and
 * callers check isSuccessful. IOException is thrown only when the property is missing, when the
 * connection fails or when a read fails.
 */
package com.cynovio.android.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The one HTTP helper of the clients: JSON in and out over HttpURLConnection.
 */
public final class HttpRequester {
    /** The system property that holds the servers' base URL; read here only. */
    public static final String SERVER_URL_PROPERTY = "gamebase.server.url";

    /**
     * Applied separately to connecting and to reading, so one request can take about twenty
     * seconds before it times out.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private HttpRequester() {
    }

    /**
     * The servers' base URL without a trailing slash.
     *
     * @throws IOException when the setting is missing
     */
    public static String serverUrl() throws IOException {
        String url = System.getProperty(SERVER_URL_PROPERTY);
        // An empty value is rejected the same way as a missing one.
        if (url == null || url.isEmpty()) {
            throw new IOException("The system property " + SERVER_URL_PROPERTY + " is not set.");
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static DefaultHttpResponse get(String url) throws IOException {
        return request("GET", url, null);
    }

    public static DefaultHttpResponse post(String url, String jsonBody) throws IOException {
        return request("POST", url, jsonBody);
    }

    private static DefaultHttpResponse request(String method, String url, String jsonBody) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Accept", "application/json");
            // Only post passes a body; a GET never opens the output stream or sets a content type.
            if (jsonBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The body is written and the stream closed before getResponseCode, which then
                // sends the request and reads the status.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Codes below 400, including 3xx, are read from the input stream; 400 and above from
            // the error stream, which can be null and then gives a null body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new DefaultHttpResponse(code, in == null ? null : readAll(in));
        } finally {
            // The body has already been read into a String by this point, so disconnecting here
            // loses nothing.
            connection.disconnect();
        }
    }

    /**
     * Reads the whole stream and closes it, then always decodes UTF-8 whatever charset the
     * response declares.
     */
    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        }
    }
}
