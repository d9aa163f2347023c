/*
 * Builds and shows a platform AlertDialog in one call. The short overload forwards to the full one
 * with no negative button, so both share the same building steps.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * An AlertDialog with a title, a message and one or two buttons.
 */
public final class SimpleAlertDialog {
    private SimpleAlertDialog() {
    }

    public static void show(Activity activity, String title, String message,
                            String positiveText, DialogInterface.OnClickListener positiveListener,
                            boolean cancelable) {
        // A null negative text and a null listener make the full overload skip the negative
        // button.
        show(activity, title, message, positiveText, positiveListener, null, null, cancelable);
    }

    /** A null negativeText leaves the dialog with the positive button only. */
    public static void show(Activity activity, String title, String message,
                            String positiveText, DialogInterface.OnClickListener positiveListener,
                            String negativeText, DialogInterface.OnClickListener negativeListener,
                            boolean cancelable) {
        // Title, message and positive text pass through as given. setCancelable(false) stops the
        // back key, and touches outside, from closing the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setCancelable(cancelable);
        // With negative text but a null listener, the button only dismisses the dialog.
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        // show creates and displays the dialog immediately. Nothing is returned, so only its
        // buttons or cancelling close it.
        builder.show();
    }
}
