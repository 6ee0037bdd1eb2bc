/*
 * Lets a caller report progress and lifecycle changes to an implementer and obtain the
 * implementer's Handler.
 */
package com.ibm.lotus.connections.mobile.admin;

import android.os.Handler;

public interface LifecycleCallback
{
    public void onRefresh();

    public void onProgress(int current, boolean active);

    public void onCancelled();

    public void onFinish();

    public void onReset();

    public void onPaused();

    public Handler getHandler();

}
