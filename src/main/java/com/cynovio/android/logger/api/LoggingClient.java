/*
 * Posts a request's body to its URL and turns the outcome into a LoggingResponse or a
 * LoggingException with a code.
 */
package com.cynovio.android.logger.api;

import com.cynovio.android.http.DefaultHttpResponse;
import com.cynovio.android.http.HttpRequester;

import org.json.JSONException;

import java.io.IOException;

/**
 * Sends log batches to the log collector. Codes 1 to 4 are the answers not worth a retry: bad
 * request, unreadable answer, rejected and too large; a network failure is -1, another HTTP
 * failure its status.
 */
public final class LoggingClient {
    public static final int BAD_REQUEST = 1;
    public static final int UNREADABLE_ANSWER = 2;
    public static final int REJECTED = 3;
    public static final int TOO_LARGE = 4;
    public static final int NETWORK_FAILURE = -1;
    private static final LoggingClient INSTANCE = new LoggingClient();

    private LoggingClient() {
    }

    public static LoggingClient getInstance() {
        return INSTANCE;
    }

    public LoggingResponse send(LoggingRequest request) throws LoggingException, InterruptedException {
        DefaultHttpResponse response;
        try {
            // Any IOException from the post becomes NETWORK_FAILURE, with the exception's text as
            // the message.
            response = HttpRequester.post(request.getUrl().toString(), request.getBody());
        } catch (IOException e) {
            throw new LoggingException(NETWORK_FAILURE, e.toString());
        }
        int status = response.getCode();
        if (!response.isSuccessful()) {
            // HTTP statuses have three digits, so the mapped codes never clash with a status
            // passed through: 400 gives 1, 401 or 403 give 3, 413 gives 4, and 500 stays 500.
            int code = status == 400 ? BAD_REQUEST
                    : status == 401 || status == 403 ? REJECTED
                    : status == 413 ? TOO_LARGE : status;
            throw new LoggingException(code, "HTTP " + status);
        }
        // A body that is not JSON, one that lacks a header, and a NullPointerException while
        // parsing all become UNREADABLE_ANSWER.
        try {
            return new LoggingResponse(response.getBody());
        } catch (JSONException | NullPointerException e) {
            throw new LoggingException(UNREADABLE_ANSWER, e.toString());
        }
    }
}
