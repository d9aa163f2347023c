/*
 * Registers and unregisters NetworkReceivers on a context for the system connectivity-change
 * broadcast.
 */
package com.cynovio.android.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Registers {@link NetworkReceiver}s for the connectivity broadcast.
 */
public final class NetworkManager {
    private NetworkManager() {
    }

    public static void registerReceiver(Context context, NetworkReceiver receiver) {
        // Unregister with the same context, because Android tracks a registration per context.
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** A receiver the context no longer holds (its app is gone) is left as it is. */
    public static void unregisterReceiver(Context context, NetworkReceiver receiver) {
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered, so a
            // second unregister does no harm.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException notRegistered) {
            // Nothing to unregister.
        }
    }
}
