/*
 * Calls PackageManager.getPackageInfo with its int-flags overload in one place, so only this
 * method carries the deprecation suppression.
 */
package com.pridalio.android.gamebase.packageinfo;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageInfoUtil {
    private PackageInfoUtil() {
    }

    @SuppressWarnings("deprecation")
    public static PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        // NameNotFoundException is passed on to the caller.
        return packageManager.getPackageInfo(packageName, flags);
    }
}
