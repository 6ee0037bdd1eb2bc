package com.ibm.lotus.connections.mobile.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.TaskExecutor;
import com.pelrara.android.common.logging.AppLogger;

/**
 * Reports the device location to the server's geo location report URL while tracking is on. The
 * server configuration starts it when it names such a URL and stops it otherwise; the report
 * itself is sent by LocationReportHelper.
 */
public class LocationService {

    /** Updates come at most every 15 minutes (until a report interval is scheduled) or after 500 m. */
    private static long minTimeMs = 15 * 60 * 1000;
    private static final float MIN_DISTANCE_M = 500;

    private static LocationListener listener;

    /**
     * Starts tracking when location is on; otherwise asks the user (by notification) to turn it on.
     */
    public static void startup() {
        Context context = ConnectionsApplication.getAppContext();
        if (LocationReportHelper.isLocationEnabled(context)) {
            startTracking();
        } else {
            LocationReportHelper.notifyLocationSettings(context);
        }
    }

    @SuppressLint("MissingPermission")
    public static synchronized void startTracking() {
        if (listener != null) {
            return;
        }
        Context context = ConnectionsApplication.getAppContext();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        String provider = lm.getBestProvider(new Criteria(), true);
        if (provider == null) {
            return;
        }
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                report(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            lm.requestLocationUpdates(provider, minTimeMs, MIN_DISTANCE_M, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            AppLogger.logWarning("LocationService: no permission to track the location");
            listener = null;
        }
    }

    /** Reports come at most every intervalMs from now on; running tracking restarts with it. */
    public static synchronized void schedule(long intervalMs) {
        minTimeMs = intervalMs;
        if (listener != null) {
            stopTracking();
            startTracking();
        }
    }

    public static synchronized void stopTracking() {
        if (listener == null) {
            return;
        }
        LocationManager lm = (LocationManager) ConnectionsApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            lm.removeUpdates(listener);
        }
        listener = null;
    }

    /** Sends one report off the main thread, for the active user. */
    static void report(final Location location) {
        final ServerConfig config = ServerConfig.getCurrentInstance();
        final Person person = AccountManager2.getActivePerson();
        if (config == null || person == null) {
            return;
        }
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                LocationReportHelper.sendLocationReport(config.getGeoLocationReportUrl(), person.getUserId(), person.getName(), location);
            }
        });
    }
}
