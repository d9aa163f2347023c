/*
 * Builds the launching GET URL for an app key from fixed settings and per-call values, and returns
 * the HTTP response without reading it.
 */
package com.cynovio.android.launching;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.DefaultHttpResponse;
import com.cynovio.android.http.HttpRequester;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Asks the launching server for an app key's launching info.
 */
class LaunchingHttpClient {
    private final ServiceZone zone;
    private final String httpVersion;
    private final String serviceKey;

    LaunchingHttpClient(ServiceZone zone, String httpVersion, String serviceKey) {
        this.zone = zone;
        this.httpVersion = httpVersion;
        this.serviceKey = serviceKey;
    }

    DefaultHttpResponse request(String serviceId, String apiVersion, String appKey) throws IOException {
        // Only appKey and serviceKey are URL-encoded, so a space becomes +; serviceId, apiVersion
        // and the zone's string form go in as they are. Encoding and request failures both surface
        // as IOException.
        String url = HttpRequester.serverUrl() + "/launching/" + httpVersion + "/appkeys/"
                + URLEncoder.encode(appKey, "UTF-8") + "/" + serviceId + "?apiVersion=" + apiVersion
                + "&serviceKey=" + URLEncoder.encode(serviceKey, "UTF-8") + "&zone=" + zone;
        return HttpRequester.get(url);
    }
}
