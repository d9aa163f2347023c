/*
 * Builds an explicit Intent for the given activity class and stores the URL, the animation flag
 * and the debug flag as extras under the public EXTRA_ constants, so the receiving side can read
 * them back with the same keys.
 */
package com.pridalio.android.gamebase.webviewintent;

import android.content.Context;
import android.content.Intent;

/**
 * The Intent that opens a WebView screen: its URL, whether it animates, and WebView debugging.
 */
public class WebViewIntent extends Intent {
    public static final String EXTRA_URL = "com.pridalio.android.gamebase.webview.URL";
    public static final String EXTRA_ANIMATION = "com.pridalio.android.gamebase.webview.ANIMATION";
    public static final String EXTRA_DEBUG_MODE = "com.pridalio.android.gamebase.webview.DEBUG_MODE";

    public WebViewIntent(Context context, Class<?> activityClass) {
        super(context, activityClass);
    }

    public void url(String url) {
        putExtra(EXTRA_URL, url);
    }

    public void animation(boolean animation) {
        putExtra(EXTRA_ANIMATION, animation);
    }

    /**
     * Stores the debug flag under EXTRA_DEBUG_MODE. Like the other setters it returns void, so
     * each one is called in its own statement.
     */
    public void isDebugMode(boolean isDebugMode) {
        putExtra(EXTRA_DEBUG_MODE, isDebugMode);
    }
}
