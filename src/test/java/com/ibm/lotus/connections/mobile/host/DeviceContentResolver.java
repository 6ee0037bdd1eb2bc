/*
 * Replaces Robolectric's notifyChange so that observers are matched on whole URI segments. Each
 * call is still added to Robolectric's notified-URI list. Every registered observer other than the
 * caller gets dispatchChange when heard() accepts its URI, and the caller gets a self-notification
 * only if it asks for one. Both lists are private in ShadowContentResolver, so they are reached by
 * reflection.
 */
package com.ibm.lotus.connections.mobile.host;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The host as a device: a change notification reaches the observers of the same URI, of the URIs
 * below it, and of the URIs above it that asked for descendants, comparing whole path segments
 * (Robolectric compares string prefixes, so content://a/files also heard content://a/filesShared).
 */
@Implements(ContentResolver.class)
public class DeviceContentResolver extends ShadowContentResolver {

    private static Object field(String name) throws ReflectiveOperationException {
        Field f = ShadowContentResolver.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static List<String> segments(Uri uri) {
        List<String> s = new ArrayList<>();
        // The authority comes first in the list, so URIs with different authorities never match.
        s.add(uri.getAuthority());
        s.addAll(uri.getPathSegments());
        return s;
    }

    private static boolean heard(Uri observed, boolean descendants, Uri notified) {
        List<String> o = segments(observed);
        List<String> n = segments(notified);
        if (o.size() >= n.size()) {
            return o.subList(0, n.size()).equals(n);
        }
        return descendants && n.subList(0, o.size()).equals(o);
    }

    @Override
    @Implementation
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        try {
            // The call is still added to Robolectric's notified-URI list, so tests that read the
            // shadow's record of notifications keep seeing it.
            Class<?> notifiedUri = Class.forName(ShadowContentResolver.class.getName() + "$NotifiedUri");
            Constructor<?> c = notifiedUri.getDeclaredConstructor(Uri.class, ContentObserver.class, int.class);
            c.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<Object> notified = (List<Object>) field("notifiedUris");
            // the app's data threads notify at the same time; the host's list is a plain ArrayList
            synchronized (notified) {
                notified.add(c.newInstance(uri, observer, flags));
            }
            Class<?> entryClass = Class.forName(ShadowContentResolver.class.getName() + "$ContentObserverEntry");
            Field uriField = entryClass.getField("uri");
            Field descendantsField = entryClass.getField("notifyForDescendants");
            Field observerField = entryClass.getField("observer");
            uriField.setAccessible(true);
            descendantsField.setAccessible(true);
            observerField.setAccessible(true);
            for (Object entry : (List<?>) field("contentObservers")) {
                Uri observed = (Uri) uriField.get(entry);
                boolean descendants = descendantsField.getBoolean(entry);
                ContentObserver o = (ContentObserver) observerField.get(entry);
                // The calling observer is skipped here; it is notified below, with selfChange
                // true, and only if deliverSelfNotifications() says so.
                if (o != observer && heard(observed, descendants, uri)) {
                    o.dispatchChange(false, uri);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (observer != null && observer.deliverSelfNotifications()) {
            observer.dispatchChange(true, uri);
        }
    }
}
