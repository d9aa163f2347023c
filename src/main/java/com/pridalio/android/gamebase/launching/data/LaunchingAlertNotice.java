/*
 * Immutable holder of a title, a message and a URL. The constructor accepts all three as given,
 * nulls included, and the getters return them unchanged.
 */
package com.pridalio.android.gamebase.launching.data;

/**
 * A notice from the launching info: title, message and an optional detail URL.
 */
public class LaunchingAlertNotice {
    private final String title;
    private final String message;
    private final String url;

    public LaunchingAlertNotice(String title, String message, String url) {
        this.title = title;
        this.message = message;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
