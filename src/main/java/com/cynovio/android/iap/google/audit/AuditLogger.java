/*
 * Writes audit lines under the tag IapAudit: successes at info, and failures at error with the
 * IapResult text appended.
 */
package com.cynovio.android.iap.google.audit;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;

public class AuditLogger {
    public void success(String action, String message) {
        IapLog.i("IapAudit", action + " succeeded: " + message);
    }

    public void failure(String action, String message, IapException e) {
        IapLog.e("IapAudit", action + " failed: " + message + " " + e.getResult());
    }
}
