package com.ibm.lotus.actioncenter.callbacks;

/**
 * Told when the data shown by a view has changed and the list should be refreshed.
 */
public interface Updatable {
    void onDataChanged();
}
