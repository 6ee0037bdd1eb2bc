package com.ibm.lotus.connections.mobile.views;

/**
 * Defines a reloadable entity.
 */
public interface Reloadable {
    /**
     * Causes the receiver to reload.
     */
    void reload();
}
