package com.ibm.lotus.connections.mobile.support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * Builds plain alert dialogs. Callers show the returned dialog themselves. A button whose label
 * resource is -1 (or 0) is left out; a message dialog gets a single OK button that just closes it.
 */
public final class AlertDialogs {

    private AlertDialogs() {
    }

    /**
     * The general form: message, optional title and up to three buttons.
     */
    public static AlertDialog buildAlert(Context context, String message, String title,
                                         int positiveRes, DialogInterface.OnClickListener positiveListener,
                                         int negativeRes, DialogInterface.OnClickListener negativeListener,
                                         int neutralRes, DialogInterface.OnClickListener neutralListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (positiveRes > 0) {
            builder.setPositiveButton(positiveRes, positiveListener);
        }
        if (negativeRes > 0) {
            builder.setNegativeButton(negativeRes, negativeListener);
        }
        if (neutralRes > 0) {
            builder.setNeutralButton(neutralRes, neutralListener);
        }
        return builder.create();
    }

    /** A message with an OK button. */
    public static AlertDialog buildAlert(Context context, String message) {
        return buildAlert(context, message, null, android.R.string.ok, null, -1, null, -1, null);
    }

    /** A message from a string resource, with an OK button. */
    public static AlertDialog build(Context context, int messageRes) {
        return buildAlert(context, context.getString(messageRes));
    }

    public static AlertDialog create(Context context, String message) {
        return buildAlert(context, message);
    }

    public static AlertDialog createMessageDialog(Context context, String message) {
        return buildAlert(context, message);
    }

    public static AlertDialog showMessageDialog(Context context, String message) {
        return buildAlert(context, message);
    }

    /** A message with a title and an OK button. */
    public static AlertDialog createDialog(Context context, String message, String title) {
        return buildAlert(context, message, title, android.R.string.ok, null, -1, null, -1, null);
    }

    /** A message with a title, a positive and a negative button. */
    public static AlertDialog createDialog(Context context, String message, String title,
                                           int positiveRes, DialogInterface.OnClickListener positiveListener,
                                           int negativeRes, DialogInterface.OnClickListener negativeListener) {
        return buildAlert(context, message, title, positiveRes, positiveListener, negativeRes, negativeListener, -1, null);
    }

    public static AlertDialog createConfirmDialog(Context context, String message, String title,
                                                  int positiveRes, DialogInterface.OnClickListener positiveListener,
                                                  int negativeRes, DialogInterface.OnClickListener negativeListener) {
        return createDialog(context, message, title, positiveRes, positiveListener, negativeRes, negativeListener);
    }

    public static AlertDialog showConfirmDialog(Context context, String message, String title,
                                                int positiveRes, DialogInterface.OnClickListener positiveListener,
                                                int negativeRes, DialogInterface.OnClickListener negativeListener) {
        return createDialog(context, message, title, positiveRes, positiveListener, negativeRes, negativeListener);
    }
}
