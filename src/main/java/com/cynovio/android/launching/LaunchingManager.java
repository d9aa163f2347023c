/*
 * Fetches the service's launching information over HTTP and keeps it for the life of the instance.
 * getLaunching(), which must run off the UI thread, loads it once: a successful response is
 * written to the persistent launching cache under the app key, and a failed request falls back to
 * the copy read from that cache. The HTTP client is built with a key chosen by zone, while the
 * caller's app key goes into each request and names the cache entry.
 */
package com.cynovio.android.launching;

import android.content.Context;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.DefaultHttpResponse;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.Validate;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * A class to manage the service launching information.
 */
public class LaunchingManager {
    private static final String SERVICE_NAME = "nncba";
    /**
     * API version
     */
    private static final String API_VERSION = "V1";
    /**
     * HTTP Protocol version
     */
    private static final String HTTP_VERSION = "v3.0";
    /**
     * The production app key of the service
     */
    private static final String PRODUCTION_APP_KEY = "YOUR_PRODUCTION_APP_KEY";
    /**
     * The alpha app key of the service
     */
    private static final String ALPHA_APP_KEY = "YOUR_ALPHA_APP_KEY";

    private static final String SERVICE_ID = "launching";
    /**
     * Sent with each request, used as the persistent cache key and passed to error reports.
     */
    private final String appKey;
    private final Context context;
    private final ServiceZone zone;
    private final LaunchingHttpClient httpClient;
    /**
     * Both this field and launchingCached are only read and written inside synchronized
     * getLaunching(); the flag is set even when the loaded value is null.
     */
    private LaunchingInfo launchingInfo;
    private boolean launchingCached;
    private final LaunchingCache launchingCache;

    /**
     * Returns an instance of {@code LaunchingManager}.
     *
     * @param zone         The service zone
     * @param appKey       The app key of the service
     */
    public LaunchingManager(Context context, ServiceZone zone, String appKey) {
        this.context = context;
        httpClient = new LaunchingHttpClient(zone, HTTP_VERSION, getKeyForZone(zone));
        this.appKey = appKey;
        this.zone = zone;
        launchingCache = new LaunchingCache(context);
    }

    private void logDebug(String message) {
    }

    /**
     * Returns null on an I/O error, a non-successful HTTP status, a null body, a response that is
     * not successful, or unparsable JSON; only result code 90404 is reported, under API code 9001.
     */
    private LaunchingInfo requestLaunchingInfo() {
        final DefaultHttpResponse httpResponse;
        try {
            httpResponse = httpClient.request(SERVICE_ID, API_VERSION, appKey);
        } catch (IOException e) {
            return null;
        }

        if (!httpResponse.isSuccessful()) {
            return null;
        }

        String responseBody = httpResponse.getBody();
        if (responseBody == null) {
            return null;
        }

        try {
            LaunchingResponse response = new LaunchingResponse(responseBody);
            if (response.isSuccessful()) {
                return response.getLaunchingInfo();
            }
            int statusCode = response.getResultCode();

            if (statusCode == 90404) {
                reportError(9001, response, responseBody);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the launching information of the service.
     *
     * @return The launching information, or null if the request failed and nothing is cached.
     */
    public synchronized LaunchingInfo getLaunching() {
        // Synchronized so that every thread gets the same cached result.
        Validate.runningNotOnUiThread(LaunchingManager.class.getCanonicalName() +
                "#getLaunching() method should be called from the worker thread");
        // Once set, the stored value, including null, is returned without a new request for the
        // rest of this instance's life.
        if (launchingCached) {
            logDebug("Returns the cached launch information.");
            return launchingInfo;
        }
        logDebug("Request launch information.");
        launchingInfo = loadLaunchingInfo();
        launchingCached = true;
        return launchingInfo;
    }

    private LaunchingInfo loadLaunchingInfo() {
        LaunchingInfo info = requestLaunchingInfo();
        // A fresh result is written to the persistent cache so a later failed load can fall back
        // to it.
        if (info != null) {
            launchingCache.put(appKey, info.toJson().toString());
        } else {
            String cachedJson = launchingCache.get(appKey);
            // With no usable cached text, or text that fails to parse, the method returns null.
            if (!TextUtil.isEmpty(cachedJson)) {
                try {
                    info = new LaunchingInfo(cachedJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return info;
    }

    private String getKeyForZone(ServiceZone zone) {
        String key;
        // ALPHA gets its own key; any other zone, including null, uses the production key.
        if (ServiceZone.ALPHA.equals(zone)) {
            key = ALPHA_APP_KEY;
        } else {
            key = PRODUCTION_APP_KEY;
        }
        return key;
    }

    private void reportError(int apiCode, LaunchingResponse response, String responseBody) {
        // Joins result code and message with a colon, for example "90404:" followed by the
        // server's message.
        String message = response.getResultCode() + ":" + response.getResultMessage();
        sendErrorLog(apiCode, message, responseBody);
    }

    private void sendErrorLog(int apiCode, String message, String responseBody) {
        // Extras stay null when there is no body; otherwise they carry the raw body under
        // "responseBody".
        Map<String, Object> extras = null;
        if (responseBody != null) {
            extras = new HashMap<>();
            extras.put("responseBody", responseBody);
        }

        ErrorReporter.report(context, appKey, zone, apiCode, message, extras);
    }
}
