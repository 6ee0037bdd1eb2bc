/*
 * Base class for background tasks that report to a ProgressCallback. Before work starts it asks
 * the callback to show progress when progressId is positive. When the work ends it sets finished
 * and calls onRefresh. A callback attached later through setCallback is notified at once if the
 * task has already finished.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.os.AsyncTask;
import android.os.Bundle;

public abstract class ProgressTask extends AsyncTask<Void, Void, Void> {
    protected ProgressCallback callback;
    protected int progressId;
    /**
     * Set in onFinished; lets setCallback tell a late callback that the work is already done.
     */
    protected boolean finished = false;

    protected ProgressTask(ProgressCallback callback, int progressId) {
        this.callback = callback;
        this.progressId = progressId;
    }

    protected void notifyDone() {
        // Completion is skipped quietly when no callback is attached; setCallback delivers it
        // later.
        if (callback != null) {
            callback.onRefresh();
        }
    }

    @Override
    protected void onPreExecute() {
        // A progressId of zero or below shows no progress; a positive id needs a callback, since
        // it is used without a null check.
        if (progressId > 0) {
            Bundle bundle = new Bundle();
            // Subclasses supply the text shown under the "progressMessage" key.
            bundle.putString("progressMessage", getProgressMessage());
            callback.showProgress(progressId, bundle);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        // Sends completion through onFinished, so subclasses can override it and still call super
        // to keep the finished flag and notification.
        onFinished(result);
    }

    protected void onFinished(Void result) {
        finished = true;
        notifyDone();
    }

    public void setCallback(ProgressCallback cb) {
        this.callback = cb;
        // A callback attached after completion still receives onRefresh.
        if (finished) {
            notifyDone();
        }
    }

    abstract protected String getProgressMessage();

}
