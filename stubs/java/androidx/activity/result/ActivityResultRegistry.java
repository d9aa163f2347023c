// Stand-in for androidx.activity's ActivityResultRegistry (androidx.activity, not served here):
// only dispatchResult. Nothing can register a callback on this stand-in, so it claims no result.
package androidx.activity.result;

import android.content.Intent;

public class ActivityResultRegistry {

    /** True when a registered callback took the result; nothing is ever registered here. */
    public final boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        // androidx returns true for request codes from its own launchers.
        return false;
    }
}
