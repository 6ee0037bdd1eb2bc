/*
 * Process-wide static registry holding a Context and a map from a class key to one service object.
 * registerService replaces any earlier service under the same key, and getService returns null for
 * a key never registered.
 */
package com.ibm.lotus.connections.mobile;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegistry {
    private static final String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-S68, Copyright Acme Ltd. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.";
    static Context context;
    static Map<Class<?>, Object> services = new HashMap(5);

    public static void setContext(Context context) {
        ServiceRegistry.context = context;
    }

    /**
     * The cast is unchecked, so a service registered under the wrong class fails only where the
     * caller uses the result.
     */
    public static <T> T getService(Class<T> clazz) {
        return (T) services.get(clazz);
    }

    public static void registerService(Class<?> serviceInterface, Object service) {
        services.put(serviceInterface, service);
    }
}
