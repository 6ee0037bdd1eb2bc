package com.pelrara.android.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelrara.android.common.ui.ResourceIds.DrawableRes;
import com.pelrara.android.common.ui.ResourceIds.StringRes;

/**
 * A helper class for showing dialogs.
 */
public class DialogHelper {

    /**
     * Show a modal alert window.
     * 
     * @param context
     *            The context in which the Dialog is shown.
     * @param title
     *            the Title of the Dialog.
     * @param message
     *            Text string containing the information.
     */
    public static void showAlert(Context context, String title, String message, boolean isError, DialogInterface.OnClickListener listener) {
        // Must run on a thread with a Looper, as Dialog.show() requires.
        Dialog alert = createAlert(context, title, message, isError, listener);
        alert.show();
    }

    /**
     * Create a modal alert window.
     * 
     * @param context
     *            The context in which the Dialog is shown.
     * @param title
     *            the Title of the Dialog.
     * @param message
     *            Text string containing the information.
     */
    public static Dialog createAlert(Context context, String title, String message, boolean isError, DialogInterface.OnClickListener listener) {
        // Builds the dialog without showing it. The caller decides when to show it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so Back and outside taps do nothing. The OK button is the only way to
        // close the dialog.
        builder.setMessage(message).setCancelable(false);

        if (listener != null) {
            builder.setNegativeButton(StringRes.ok_button, listener);
        } else {
            // A no-op listener still gives an OK button, and clicking it closes the dialog.
            builder.setNegativeButton(StringRes.ok_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        }

        // A null title falls back to the error or info label. The icon follows isError whether or
        // not a title is given.
        if (isError) {
            if (title != null) {
                builder.setTitle(title);
            } else {
                builder.setTitle(StringRes.IDS_ERROR_LABEL);
            }
            builder.setIcon(DrawableRes.ic_dialog_alert);
        } else {
            if (title != null) {
                builder.setTitle(title);
            } else {
                builder.setTitle(StringRes.IDS_INFO_LABEL);
            }
            builder.setIcon(DrawableRes.ic_anchor_status_security);
        }

        AlertDialog alert = builder.create();
        return alert;
    }

    /**
     * Show a modal error alert window.
     * 
     * @param context
     *            The context in which the Dialog is shown.
     * @param title
     *            the Title of the Dialog.
     * @param message
     *            Text string containing the information.
     */
    public static void showErrorAlert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        showAlert(context, title, message, true, listener);
    }
}
