/*
 * Holds an answer's status code and a body that may be null. Only 200 to 299 count as success, so
 * 204 passes while 304 and 404 fail.
 */
package com.cynovio.android.http;

/**
 * The status code and body of an HTTP answer.
 */
public class DefaultHttpResponse {
    private final int code;
    private final String body;

    public DefaultHttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public String getBody() {
        return body;
    }
}
