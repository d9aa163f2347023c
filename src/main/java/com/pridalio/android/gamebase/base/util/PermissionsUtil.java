package com.pridalio.android.gamebase.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.pridalio.android.gamebase.packageinfo.PackageInfoUtil;

public final class PermissionsUtil {
    private PermissionsUtil() {
    }

    /** Whether the app's manifest asks for the permission. */
    public static boolean isPermissionDeclared(Context context, String permission) {
        try {
            PackageInfo info = PackageInfoUtil.getPackageInfo(context.getPackageManager(),
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null) {
                return false;
            }
            for (String requested : info.requestedPermissions) {
                if (permission.equals(requested)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
