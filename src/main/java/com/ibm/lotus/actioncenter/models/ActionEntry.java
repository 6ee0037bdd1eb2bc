/*
 * Holds two counts, one for actions and one for waiting items, in public fields that also have
 * plain getters and setters; @Keep keeps code shrinking from removing the class.
 */
package com.ibm.lotus.actioncenter.models;

import android.support.annotation.Keep;

@Keep
public class ActionEntry {
    public int actionCount;
    public int waitingCount;

    public int getActionCount() {
        return actionCount;
    }

    public void setActionCount(int actionCount) {
        this.actionCount = actionCount;
    }

    public int getWaitingCount() {
        return waitingCount;
    }

    public void setWaitingCount(int waitingCount) {
        this.waitingCount = waitingCount;
    }
}
