package com.ibm.lotus.actioncenter.interfaces;

import com.ibm.lotus.actioncenter.callbacks.Updatable;

/**
 * ActionListener
 * Implement this interface in the parent to receive changes from the action center list.
 */
public interface ActionListener extends Updatable {
    /**
     * ACAdapter holds its listener only through a weak reference, so the parent must keep itself
     * alive.
     */
    void onItemChanged(int position);
    void onDataChanged();
}
