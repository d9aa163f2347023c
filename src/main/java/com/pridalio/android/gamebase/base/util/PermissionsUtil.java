/*
 * Checks whether a permission is declared in the manifest or currently held, and asks the user for
 * one through a headless platform Fragment that turns the result into a callback.
 * requestPermission answers at once when the permission is already held. Otherwise it adds a
 * RequestFragment, runs pending transactions so the fragment is attached, and makes the request
 * through it. The fragment removes itself when the result arrives, and reports a grant only when
 * every requested permission was granted.
 */
package com.pridalio.android.gamebase.base.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.packageinfo.PackageInfoUtil;

public final class PermissionsUtil {
    /**
     * The class name serves as the error domain of denied requests.
     */
    private static final String DOMAIN = PermissionsUtil.class.getName();
    /**
     * The fragment does not check the code it gets back, since each fragment instance makes
     * exactly one request.
     */
    private static final int REQUEST_CODE = 1;

    /** The outcome of {@link #requestPermission}. */
    public interface PermissionRequestCallback {
        void onGranted();

        void onDenied(GamebaseException permissionException);
    }

    private PermissionsUtil() {
    }

    /** Whether the app's manifest asks for the permission. */
    public static boolean isPermissionDeclared(Context context, String permission) {
        // GET_PERMISSIONS fills requestedPermissions with the manifest's uses-permission entries.
        try {
            PackageInfo info = PackageInfoUtil.getPackageInfo(context.getPackageManager(),
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares none, which is read as not
            // declared.
            if (info.requestedPermissions == null) {
                return false;
            }
            // Exact string match, so the full permission name is needed, for example
            // android.permission.CAMERA.
            for (String requested : info.requestedPermissions) {
                if (permission.equals(requested)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup counts as not declared rather than throwing.
            return false;
        }
        return false;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        // Checks against this process's pid and uid, so the answer is for the running app itself.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * onGranted at once when the permission is held; else the user is asked, and a headless fragment
     * hands the Activity's permission result to the callback.
     */
    public static void requestPermission(Activity activity, String permission, PermissionRequestCallback callback) {
        // Already held: onGranted runs synchronously on the caller's thread, and no fragment is
        // added.
        if (isPermissionGranted(activity, permission)) {
            callback.onGranted();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        // Set before the fragment is added, so it is in place when the result comes back.
        fragment.callback = callback;
        FragmentManager manager = activity.getFragmentManager();
        // Added without a view, under the class name as tag.
        manager.beginTransaction().add(fragment, RequestFragment.class.getName()).commit();
        // Attaches the fragment now, because Fragment.requestPermissions throws if the fragment is
        // not yet attached to its activity.
        manager.executePendingTransactions();
        // The system then shows its dialog and calls this fragment's onRequestPermissionsResult.
        fragment.requestPermissions(new String[]{permission}, REQUEST_CODE);
    }

    /** Receives the permission result of one request, then leaves the Activity. */
    public static final class RequestFragment extends Fragment {
        private PermissionRequestCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Removed before reporting so it never outlives its single request. Allowing state
            // loss lets the removal go through even if the result arrives around a state save.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // An empty grantResults, which the platform gives for an interrupted request, counts
            // as denied. For example, {GRANTED} grants, and {GRANTED, DENIED} denies.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                callback.onGranted();
            } else {
                // Error code 5 in this class's domain, with the permissions joined by commas, for
                // example: Request 'android.permission.CAMERA' DENIED!
                callback.onDenied(GamebaseError.newErrorWithAppendMessage(DOMAIN, 5,
                        "Request '" + TextUtils.join(", ", permissions) + "' DENIED!"));
            }
        }
    }
}
