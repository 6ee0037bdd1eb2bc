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
        final ServiceController<? extends Service> controller;
        int lastStartId;

        Running(ServiceController<? extends Service> controller) {
            this.controller = controller;
        }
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
        new Handler(Looper.getMainLooper()).post(() -> {
            Running r;
            synchronized (running) {
                r = running.get(name);
            }
            if (r == null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> c = (Class<? extends Service>) Class.forName(name);
                    r = new Running(Robolectric.buildService(c, command).create());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                synchronized (running) {
                    running.put(name, r);
                }
            }
            r.controller.withIntent(command).startCommand(0, ++r.lastStartId);
        });
        return true;
    }

    /** stopService: the running service is destroyed. */
    static boolean stop(Intent intent) {
        final String name = serviceClass(intent);
        synchronized (running) {
            if (name == null || !running.containsKey(name)) {
                return false;
            }
        }
        onMain(() -> destroy(name));
        return true;
    }

    /** stopSelf(startId): destroyed unless a later start came in (startId -1: always). */
    static boolean stopSelf(Service service, int startId) {
        final String name = service.getClass().getName();
        synchronized (running) {
            Running r = running.get(name);
            if (r == null || r.controller.get() != service || (startId != -1 && startId != r.lastStartId)) {
                return false;
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> destroy(name));
        return true;
    }

    private static void destroy(String name) {
        Running r;
        synchronized (running) {
            r = running.remove(name);
        }
        if (r != null) {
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
