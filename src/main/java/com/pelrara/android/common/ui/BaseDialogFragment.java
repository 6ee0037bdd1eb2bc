/*
 * Runs a dialog fragment's lifecycle behind a gate. onCreate evaluates the activity checks once,
 * and only if they pass does it call onInit, inflate a content view and forward start, stop,
 * resume, pause and view-destruction events to the overridable hooks. The instance is retained
 * across configuration changes, and onDestroy resets checksPassed and hooksStarted. A
 * caller-supplied dismiss listener is forwarded from onDismiss, and show delegates to a commit
 * that tolerates state loss.
 */
package com.pelrara.android.common.ui;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.launch.ActivityCheck;
import com.pelrara.android.common.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDialogFragment extends DialogFragment {

    private boolean clearListenerOnDestroyView;
    private boolean checksPassed;
    private boolean hooksStarted;
    private boolean dismissible;

    protected DialogInterface.OnDismissListener dismissListener;

    /**
     * The default has no checks, so passesChecks returns true; subclasses override this to supply
     * conditions tested against the activity.
     */
    public List<ActivityCheck> getActivityChecks() {
        return new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        // A failed check leaves checksPassed false, so no view is created and no hook runs.
        checksPassed = passesChecks(true);

        if (checksPassed) {
            // onDestroyHook is only called when this flag shows onInit ran.
            hooksStarted = true;
            onInit(savedInstanceState);
        }
    }

    // Do not inflate a view if the activity checks did not pass
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (checksPassed) {
            return createContentView(inflater, container, savedInstanceState);
        } else {
            return null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (checksPassed) {
            onActivityCreatedInit(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hooksStarted) {
            onDestroyHook();
        }
        checksPassed = false;
        hooksStarted = false;
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch (WindowManager.BadTokenException e) {
            AppLogger.logFineThrowable(e);
            return;
        }
        if (checksPassed) {
            onStartHook();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (checksPassed) {
            onStopHook();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (checksPassed) {
            onResumeHook();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (checksPassed) {
            onPauseHook();
        }
        // Subclasses opting in through shouldDismiss have the dialog dismissed whenever the host
        // pauses.
        if (shouldDismiss()) {
            dismiss();
        }
    }

    public void onInit(Bundle savedInstanceState) {
    }

    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        return null;
    }

    public void onContentViewDestroyed() {
    }

    public void onActivityCreatedInit(Bundle savedInstanceState) {
    }

    public void onDestroyHook() {
    }

    public void onStartHook() {
    }

    public void onStopHook() {
    }

    public void onResumeHook() {
    }

    public void onPauseHook() {
    }

    /**
     * A null activity counts as passing; otherwise the first unsatisfied check stops the loop and
     * fails the gate.
     */
    private boolean passesChecks(boolean beforeInit) {
        if (getActivity() != null) {
            for (ActivityCheck activityCheck : getActivityChecks()) {
                if (!activityCheck.isSatisfied(getActivity())) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void onDestroyView() {
        // DialogFragment listens for its own dialog's dismissal, so clearing the listener keeps
        // the teardown in super.onDestroyView from running onDismiss on a retained fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }
        // Remembers whether a listener was present, so the next onDismiss delivers to it once and
        // then drops it.
        clearListenerOnDestroyView = dismissListener != null;
        super.onDestroyView();
        if (checksPassed) {
            onContentViewDestroyed();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }

        if (clearListenerOnDestroyView) {
            dismissListener = null;
        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        showDialog(fragmentManager, tag);
    }

    public void showDialog(FragmentManager fragmentManager, String tag) {
        // A null manager is ignored; commitAllowingStateLoss avoids the exception a plain commit
        // throws after the activity state is saved.
        if (fragmentManager != null) {
            fragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        }
    }

    public BaseDialogFragment setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    protected boolean shouldDismiss() {
        return dismissible;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (shouldDismiss()) {
            dismiss();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        LotusUtils.inflateMenuCompat(menu, this);
        super.onPrepareOptionsMenu(menu);
    }
}
