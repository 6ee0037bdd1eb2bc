/*
 * Receives the progress and completion notices from ProgressTask.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.os.Bundle;

public interface ProgressCallback {
    public void onRefresh();

    public void showProgress(int progressId, Bundle arguments);
}
