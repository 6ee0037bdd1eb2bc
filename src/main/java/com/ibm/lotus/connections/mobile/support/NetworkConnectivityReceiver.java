package com.ibm.lotus.connections.mobile.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.editing.EditService;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells screens when the network comes and goes. It registers itself for connectivity broadcasts
 * while anyone listens and hands each change (the active network, or null when there is none) to
 * every listener on the main thread. When the network returns it wakes the edit queue.
 */
public class NetworkConnectivityReceiver extends BroadcastReceiver {

    /** A screen that shows or hides its offline banner. */
    public interface ConnectivityListener {
        void onConnectivityChanged(NetworkInfo networkInfo);
    }

    /** A sign-in flow that waits for the network. */
    public interface Listener {
        void onNetworkChanged(NetworkInfo networkInfo);
    }

    private static final List<ConnectivityListener> connectivityListeners = new ArrayList<ConnectivityListener>();
    private static final List<Listener> listeners = new ArrayList<Listener>();
    private static NetworkConnectivityReceiver registered;

    public static synchronized void registerListener(ConnectivityListener listener) {
        if (!connectivityListeners.contains(listener)) {
            connectivityListeners.add(listener);
        }
        updateRegistration();
    }

    public static synchronized void unregisterListener(ConnectivityListener listener) {
        connectivityListeners.remove(listener);
        updateRegistration();
    }

    public static synchronized void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        updateRegistration();
    }

    public static synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
        updateRegistration();
    }

    private static void updateRegistration() {
        Context context = ConnectionsApplication.getAppContext();
        boolean wanted = !connectivityListeners.isEmpty() || !listeners.isEmpty();
        if (wanted && registered == null) {
            registered = new NetworkConnectivityReceiver();
            context.registerReceiver(registered, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (!wanted && registered != null) {
            context.unregisterReceiver(registered);
            registered = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info != null && info.isConnected()) {
            // wakes the edit queue that waits for the network (EditService.onStartCommand)
            context.startService(new Intent(context, EditService.class));
        }
        List<ConnectivityListener> first;
        List<Listener> second;
        synchronized (NetworkConnectivityReceiver.class) {
            first = new ArrayList<ConnectivityListener>(connectivityListeners);
            second = new ArrayList<Listener>(listeners);
        }
        for (ConnectivityListener l : first) {
            l.onConnectivityChanged(info);
        }
        for (Listener l : second) {
            l.onNetworkChanged(info);
        }
    }
}
