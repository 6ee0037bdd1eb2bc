package com.ibm.lotus.connections.mobile.services;

import android.app.Service;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registers its class with ServiceTracker for its lifetime and counts holds taken by subclasses.
 */
public abstract class ConnectionsAppService extends Service {
	/**
	 * Static, so the flag is shared by all subclasses.
	 */
	private static boolean enabled = true;
    private AtomicInteger refCount = new AtomicInteger();

    @Override
    public void onCreate() {
    	ServiceTracker.registerService(getClass());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    	ServiceTracker.unregisterService(getClass());
    }

    public static void setEnabled(boolean b) {
    	enabled = b;
    }
    
    public static boolean isEnabled() {
    	return enabled;
    }

    public static void setServiceStartAllowed(boolean b) {
    	setEnabled(b);
    }

    protected boolean isIdle() {
    	return refCount.get() == 0;
    }
    
    /**
     * Takes a hold on the service; the first hold marks the service inactive.
     */
    protected void acquire() {
    	// getAndIncrement returns the previous count, so only the 0 to 1 step changes state.
    	if (refCount.getAndIncrement() == 0) {
    		ServiceTracker.setServiceActive(getClass(), false);
    	}
    }

    /**
     * Releases a hold on the service; the last release marks the service active again.
     */
    protected void release() {
    	if (refCount.decrementAndGet() == 0) {
    		ServiceTracker.setServiceActive(getClass(), true);
    	}
    }
    
    /**
     * Drops all holds on the service and marks it active again if any were held.
     */
    protected void forceRelease() {
    	// getAndSet returns the previous count, so state changes only if holds existed.
    	if (refCount.getAndSet(0) > 0) {
    		ServiceTracker.setServiceActive(getClass(), true);
    	}
    }

}
