package com.ibm.lotus.connections.mobile.pages.config;

/**
 * Listener for the async logzip tasks.
 * This allows an ui element to display and remove a 
 * task status item when the logzip starts and finishses.
 *
 */
public interface LogZipListener {
    /**
     * Logzip started
     */
    void onZipStarted();
    /**
     * LogZip finished at the given path
     * @param path
     */
    void onZipCreated(String path);
}
