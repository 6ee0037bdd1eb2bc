package com.fenvezo.engine.binders;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelrara.android.common.logging.AppLogger;

/**
 * This is the superclass of all service classes which bind to a client
 * Clients aquire a IBinder object from calling bindService on this service. A reference to
 * the binder is sent to the client through the onBind method.
 */
public abstract class TemBoundService extends Service {
    
    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.logFine("[TemBoundService] Creating bound service");
    }

    /**
     * The intent is not inspected; every bind is answered from getBinder(), which must not return
     * null here.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        AppLogger.logFine("[TemBoundService] Returning binder");
        return getBinder().asBinder();
    }
    
    // This should be implemented by the derived class
    public abstract CommandBinder<?,?> getBinder();

}
