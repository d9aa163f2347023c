package com.cynovio.android.iap.google.audit;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;

/** Writes the outcome of each IAP task and transaction to the IAP log. */
public class AuditLogger {
    private static final String TAG = "IapAudit";

    public void success(String action, String message) {
        IapLog.i(TAG, action + " succeeded: " + message);
    }

    public void failure(String action, String message, IapException exception) {
        IapLog.e(TAG, action + " failed: " + message + " (" + exception.getResult() + ")");
    }

    public void transactionEnded(String transactionId, String state) {
        IapLog.i(TAG, "Transaction " + transactionId + " ended: " + state);
    }
}
