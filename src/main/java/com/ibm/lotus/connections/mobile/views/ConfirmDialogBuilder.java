package com.ibm.lotus.connections.mobile.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.pelrara.android.common.model.ModelObject;

/**
 * The app's message and confirmation dialog.
 *
 * <p>Every show method takes the same settings: an id (kept as the request code towards the
 * target fragment), the message (text or string resource) and optionally a title, then
 * {@code confirm} (true gives OK and Cancel, false only OK), {@code finish} (true closes the
 * activity of the target, or of the dialog, once OK is pressed) and, where given,
 * {@code cancelable} (whether Back or a touch outside closes it; true when not given). The forms
 * with an edit transaction class start that transaction on OK for the given entry uri and model,
 * through the EditService.
 *
 * <p>Subclasses react to the answer by overriding the hooks: OK runs the positive hooks
 * ({@link #onAccept}, {@link #onConfirm}, {@link #onConfirmed}, {@link #onPositive},
 * {@link #onLeaveConfirmed}, {@link #onContactPermissionGranted}), Cancel the negative ones
 * ({@link #onDismiss(Fragment)}, {@link #onCancel(Fragment)}, {@link #onNegative}); each gets the
 * target fragment. {@link #onPrepareDialog} runs as the dialog is built and
 * {@link #onFragmentResumed} each time it is shown again.
 *
 * @param <T> the kind of item the caller confirms; only for the caller's reading
 */
public class ConfirmDialogBuilder<T> extends DialogFragment implements DialogInterface.OnClickListener {

    public static final String TAG = "ConfirmDialogBuilder";
    public static final String DIALOG_TAG = "ConfirmDialogBuilder.dialog";

    private static final String ARG_ID = "confirm.id";
    private static final String ARG_TITLE = "confirm.title";
    private static final String ARG_MESSAGE = "confirm.message";
    private static final String ARG_MESSAGE_RES = "confirm.messageRes";
    private static final String ARG_CONFIRM = "confirm.confirm";
    private static final String ARG_FINISH = "confirm.finish";
    private static final String ARG_CANCELABLE = "confirm.cancelable";
    private static final String ARG_ACTION = "confirm.action";
    private static final String ARG_URI = "confirm.uri";
    private static final String ARG_ITEM = "confirm.item";

    /**
     * Marks a target fragment that takes part in a confirmation; the dialog calls it back through
     * the hooks above.
     */
    public interface ActionListener {
    }

    /**
     * Stores the settings without showing the dialog; {@link #show(FragmentManager, String)}
     * shows it.
     */
    public void configure(int id, String title, String message, boolean confirm, boolean finish) {
        Bundle args = arguments();
        args.putInt(ARG_ID, id);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_CONFIRM, confirm);
        args.putBoolean(ARG_FINISH, finish);
        args.putBoolean(ARG_CANCELABLE, true);
    }

    // ---- shown from a fragment manager (no target)

    public void show(FragmentManager fm, String tag, String message, boolean confirm, boolean finish, boolean cancelable) {
        configure(-1, null, message, confirm, finish);
        arguments().putBoolean(ARG_CANCELABLE, cancelable);
        show(fm, tag == null ? DIALOG_TAG : tag);
    }

    public void show(FragmentManager fm, int id, String title, String message, boolean confirm, boolean finish, boolean cancelable) {
        configure(id, title, message, confirm, finish);
        arguments().putBoolean(ARG_CANCELABLE, cancelable);
        show(fm, DIALOG_TAG);
    }

    public void showDialog(FragmentManager fm, String tag, String message, boolean confirm, boolean finish, boolean cancelable) {
        show(fm, TextUtils.isEmpty(tag) ? null : tag, message, confirm, finish, cancelable);
    }

    public void showDialog(FragmentManager fm, int id, String message, boolean confirm, boolean finish,
                           Class<?> action, String uri, ModelObject item) {
        configure(id, null, message, confirm, finish);
        putAction(action, uri, item);
        show(fm, DIALOG_TAG);
    }

    // ---- shown for a target fragment

    public void show(Fragment target, int id, String message, boolean confirm, boolean finish) {
        show(target, id, message, confirm, finish, true);
    }

    public void show(Fragment target, int id, String message, boolean confirm, boolean finish, boolean cancelable) {
        configure(id, null, message, confirm, finish);
        arguments().putBoolean(ARG_CANCELABLE, cancelable);
        showFor(target, id, null);
    }

    public void show(Fragment target, int id, int messageRes, boolean confirm, boolean finish) {
        show(target, id, target.getString(messageRes), confirm, finish);
    }

    public void show(Fragment target, int id, int messageRes, boolean confirm, boolean finish, boolean cancelable) {
        show(target, id, target.getString(messageRes), confirm, finish, cancelable);
    }

    public void show(Fragment target, int id, int messageRes, boolean confirm, boolean finish,
                     Class<?> action, String uri, ModelObject item) {
        show(target, id, target.getString(messageRes), confirm, finish, action, uri, item);
    }

    public void show(Fragment target, int id, String message, boolean confirm, boolean finish,
                     Class<?> action, String uri, ModelObject item) {
        configure(id, null, message, confirm, finish);
        putAction(action, uri, item);
        showFor(target, id, null);
    }

    public void show(Fragment target, String tag, int messageRes, boolean confirm, boolean finish) {
        show(target, tag, target.getString(messageRes), confirm, finish, true);
    }

    public void show(Fragment target, String tag, String message, boolean confirm, boolean finish, boolean cancelable) {
        configure(-1, null, message, confirm, finish);
        arguments().putBoolean(ARG_CANCELABLE, cancelable);
        showFor(target, -1, tag);
    }

    public void showDialog(Fragment target, String tag, String message, boolean confirm, boolean finish) {
        show(target, tag, message, confirm, finish, true);
    }

    public void showDialog(Fragment target, int id, int messageRes, boolean confirm, boolean finish) {
        show(target, id, messageRes, confirm, finish);
    }

    public void showMessage(Fragment target, int id, String message, boolean confirm, boolean finish) {
        show(target, id, message, confirm, finish);
    }

    public void showMessage(Fragment target, String tag, String message, boolean confirm, boolean finish, boolean cancelable) {
        show(target, tag, message, confirm, finish, cancelable);
    }

    public void showMessageText(Fragment target, int id, String message, boolean confirm, boolean finish) {
        show(target, id, message, confirm, finish);
    }

    public void showMessageRes(Fragment target, int id, int messageRes, boolean confirm, boolean finish, boolean cancelable) {
        show(target, id, messageRes, confirm, finish, cancelable);
    }

    public void build(Fragment target, int id, int messageRes, boolean confirm, boolean finish, boolean cancelable) {
        show(target, id, messageRes, confirm, finish, cancelable);
    }

    public void showConfirm(Fragment target, int id, int messageRes, boolean confirm, boolean finish) {
        show(target, id, messageRes, confirm, finish);
    }

    public void showConfirmation(Fragment target, int id, String message, boolean confirm, boolean finish) {
        show(target, id, message, confirm, finish);
    }

    public void showConfirmation(Fragment target, String title, String message, boolean confirm, boolean finish) {
        configure(-1, title, message, confirm, finish);
        showFor(target, -1, null);
    }

    public void showConfirmation(Fragment target, int id, int messageRes, boolean confirm, boolean finish,
                                 Class<?> action, String uri, ModelObject item) {
        show(target, id, messageRes, confirm, finish, action, uri, item);
    }

    // ---- hooks

    /** Runs as the dialog is built, with the target fragment (or null). */
    public void onPrepareDialog(Fragment target) {
    }

    /** Runs each time the dialog is shown again, with the target fragment (or null). */
    public void onFragmentResumed(Fragment target) {
    }

    public void onAccept(Fragment target) {
    }

    public void onConfirm(Fragment target) {
    }

    public void onConfirmed(Fragment target) {
    }

    public void onPositive(Fragment target) {
    }

    public void onLeaveConfirmed(Fragment target) {
    }

    public void onContactPermissionGranted(Fragment target) {
    }

    public void onDismiss(Fragment target) {
    }

    public void onCancel(Fragment target) {
    }

    public void onNegative(Fragment target) {
    }

    // ---- the dialog

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        onPrepareDialog(getTargetFragment());
        setCancelable(arguments().getBoolean(ARG_CANCELABLE, true));
        return createAlertBuilder().create();
    }

    /**
     * The dialog's builder: title, message, OK and (for a confirmation) Cancel, with this
     * fragment as the buttons' listener. Subclasses may change the buttons.
     */
    protected AlertDialog.Builder createAlertBuilder() {
        Bundle args = arguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = args.getString(ARG_TITLE);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(args.getString(ARG_MESSAGE));
        builder.setPositiveButton(android.R.string.ok, this);
        if (args.getBoolean(ARG_CONFIRM)) {
            builder.setNegativeButton(android.R.string.cancel, this);
        }
        return builder;
    }

    /**
     * The positive button runs the positive hooks, the negative one the negative hooks.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            onPositiveAnswer();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            onNegativeAnswer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResumed(getTargetFragment());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onNegativeAnswer();
    }

    private void onPositiveAnswer() {
        Fragment target = getTargetFragment();
        Activity activity = target != null ? target.getActivity() : getActivity();
        onAccept(target);
        onConfirm(target);
        onConfirmed(target);
        onPositive(target);
        onLeaveConfirmed(target);
        onContactPermissionGranted(target);

        Bundle args = arguments();
        String actionName = args.getString(ARG_ACTION);
        if (actionName != null && activity != null) {
            startAction(activity, actionName, args.getString(ARG_URI), (ModelObject) args.getParcelable(ARG_ITEM));
        }
        if (args.getBoolean(ARG_FINISH) && activity != null) {
            activity.finish();
        }
    }

    private void onNegativeAnswer() {
        Fragment target = getTargetFragment();
        onDismiss(target);
        onCancel(target);
        onNegative(target);
    }

    private void startAction(Activity activity, String actionName, String uri, ModelObject item) {
        try {
            Class<? extends EditTransaction> action = Class.forName(actionName).asSubclass(EditTransaction.class);
            EditService.startTransactionService(activity, action, uri, item);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Unknown edit transaction " + actionName, e);
        }
    }

    private void putAction(Class<?> action, String uri, ModelObject item) {
        Bundle args = arguments();
        args.putString(ARG_ACTION, action == null ? null : action.getName());
        args.putString(ARG_URI, uri);
        args.putParcelable(ARG_ITEM, item);
    }

    /**
     * The arguments, created on first use; arguments a subclass set before showing are kept.
     */
    private Bundle arguments() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        return args;
    }

    private void showFor(Fragment target, int id, String tag) {
        setTargetFragment(target, id);
        show(target.getFragmentManager(), tag == null ? DIALOG_TAG : tag);
    }
}
