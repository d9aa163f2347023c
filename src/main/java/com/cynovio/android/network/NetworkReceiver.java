/*
 * Turns each connectivity broadcast into a call with the current active network, so subclasses
 * never handle the Intent.
 */
package com.cynovio.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Told the active network on each connectivity broadcast (null when there is none).
 */
public abstract class NetworkReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The value is null when the connectivity service is unavailable or no network is active.
        onReceive(manager == null ? null : manager.getActiveNetworkInfo());
    }

    public abstract void onReceive(NetworkInfo networkInfo);
}
