package com.ibm.lotus.connections.mobile.services;

import android.content.Context;
import android.content.Intent;

import com.pelrara.android.common.logging.AppLogger;

import java.util.HashSet;
import java.util.Set;

/**
 * Tracks running service classes and a count of active work. runningServices is also the lock and
 * monitor for both wait loops, activeCount and idleCallback.
 */
public class ServiceTracker {
    /**
     * Being a Set, registering a class twice keeps one entry, and one unregister removes it.
     */
    private static Set<Class<?>> runningServices = new HashSet<Class<?>>(5);

    private static Runnable idleCallback;
    private static int activeCount;

    public static void registerService(Class<?> clazz) {
        AppLogger.logFine("Service started: %s", clazz.getSimpleName());
        synchronized (runningServices) {
            runningServices.add(clazz);
        }
    }

    public static void unregisterService(Class<?> clazz) {
        synchronized (runningServices) {
            boolean found = runningServices.remove(clazz);
            AppLogger.logFine("Service finished: %s, was found: %s", clazz.getSimpleName(), Boolean.toString(found));

            // Wakes every thread blocked in stopAllServices or stopServiceAndWait so each rechecks the
            // set.
            runningServices.notifyAll();
        }
    }

    /**
     * Counts active work so as to run the idle callback.
     *
     * The count goes up when work starts (finished == false) and down when it
     * finishes (finished == true). When it drops to zero the idle callback runs.
     */
    public static void setServiceActive(Class<?> clazz, boolean finished) {
        synchronized (runningServices) {
            if (finished) {
                if (--activeCount == 0 && idleCallback != null) {
                    // The callback runs on the thread finishing the work while the lock is held.
                    idleCallback.run();
                }
            } else {
                ++activeCount;
            }
        }
    }

    public static void stopAllServices(Context context) {
        synchronized (runningServices) {
            // Shut down all the services
            for (Class<?> clazz : runningServices) {
                AppLogger.logFine("Stopping service: %s", clazz.getSimpleName());

                context.stopService(new Intent(context, clazz));
            }

            // Wait for all services to stop
            while (!runningServices.isEmpty()) {
                try {
                    runningServices.wait();
                } catch (InterruptedException e) {
                }
            }
        }

        AppLogger.logFine("All services have stopped");
    }

    public static void stopServiceAndWait(Context context, Class<?> c) {
        synchronized (runningServices) {
            if (runningServices.contains(c)) {
                AppLogger.logFine("Stopping service: %s", c.getSimpleName());

                context.stopService(new Intent(context, c));
            }

            // Wait for the service to stop
            while (runningServices.contains(c)) {
                try {
                    runningServices.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Reflects the active work count only, not whether any service is still registered.
     */
    public static boolean isIdle() {
        boolean empty = false;
        synchronized (runningServices) {
            if(activeCount==0){
                empty = true;
            }
        }

        return empty;
    }

    public static void setIdleCallback(Runnable idleCallback) {
        synchronized (runningServices) {
            ServiceTracker.idleCallback = idleCallback;
        }
    }

}
