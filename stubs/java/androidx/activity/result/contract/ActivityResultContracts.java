// Stand-in for androidx.activity's ActivityResultContracts (androidx.activity, not served here):
// only PickVisualMedia.isPhotoPickerAvailable.
package androidx.activity.result.contract;

import android.content.Context;
import android.os.Build;

public final class ActivityResultContracts {

    public static class PickVisualMedia {
        /** The system photo picker ships with Android 13 (SDK 33) and later. */
        public static boolean isPhotoPickerAvailable(Context context) {
            // Ignores context; androidx also counts pickers backported to older releases.
            return Build.VERSION.SDK_INT >= 33;
        }
    }
}
