package com.ibm.lotus.connections.mobile.host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The services of the app that run, as a device keeps them: one instance each, until destroyed. */
public final class RunningServices {

    private static final class Running {
        /** Made on the main thread by the first start's command. */
        ServiceController<? extends Service> controller;
        /** The id of the last start asked for (given out as startService is called, as a device does). */
        int lastStartId;
    }

    private static final Map<String, Running> running = new HashMap<>();

    private RunningServices() {
    }

    private static String serviceClass(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component != null) {
            return component.getClassName();
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        return info == null ? null : info.serviceInfo.name;
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /** startService: the service is created if it isn't running, then gets the command, on the main thread. */
    static boolean start(Intent intent) {
        final String name = serviceClass(intent);
        if (name == null) {
            return false;
        }
        final Intent command = new Intent(intent);
        final Running r;
        final int startId;
        synchronized (running) {
            r = running.computeIfAbsent(name, n -> new Running());
            startId = ++r.lastStartId;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (r.controller == null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> c = (Class<? extends Service>) Class.forName(name);
                    ServiceController<? extends Service> created = Robolectric.buildService(c, command).create();
                    synchronized (running) {
                        r.controller = created;
                    }
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            r.controller.withIntent(command).startCommand(0, startId);
        });
        return true;
    }

    /** stopService: the running service is destroyed. */
    static boolean stop(Intent intent) {
        final String name = serviceClass(intent);
        synchronized (running) {
            if (name == null || !running.containsKey(name) || running.get(name).controller == null) {
                return false;
            }
        }
        onMain(() -> destroy(name));
        return true;
    }

    /**
     * stopSelf(startId): destroyed unless a later start was asked for (startId -1: always); a start
     * after this one makes a new instance.
     */
    static boolean stopSelf(Service service, int startId) {
        final String name = service.getClass().getName();
        final Running r;
        synchronized (running) {
            r = running.get(name);
            if (r == null || r.controller == null || r.controller.get() != service || (startId != -1 && startId != r.lastStartId)) {
                return false;
            }
            running.remove(name);
        }
        new Handler(Looper.getMainLooper()).post(() -> r.controller.destroy());
        return true;
    }

    private static void destroy(String name) {
        Running r;
        synchronized (running) {
            r = running.remove(name);
        }
        if (r != null && r.controller != null) {
            r.controller.destroy();
        }
    }

    /** The process ends: what still runs is destroyed. */
    public static void stopAll() {
        ArrayList<String> names;
        synchronized (running) {
            names = new ArrayList<>(running.keySet());
        }
        for (String name : names) {
            try {
                destroy(name);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
