/*
 * Keeps one process-wide list of Android Uri values marked as exempt, shared by every caller
 * through getInstance. Both the instance and the list are created on first use, and isExempt tests
 * membership with the list's contains, so it follows Uri.equals.
 */
package com.pelrara.android.common.auth.http;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UriExemptions {
    private static UriExemptions instance;
    private static List<Uri> uris;

    public static UriExemptions getInstance() {
        if (instance == null) {
            instance = new UriExemptions();
        }

        return instance;
    }

    /**
     * The list is created under the class lock and wrapped as a synchronized list, so single add,
     * remove, contains and clear calls do not interleave.
     */
    private List<Uri> getUris() {
        synchronized (UriExemptions.class) {
            if (uris == null) {
                uris = Collections.synchronizedList(new ArrayList<Uri>());
            }

            return uris;
        }
    }

    public boolean isExempt(Uri uri) {
        return getUris().contains(uri);
    }

    public void addUri(Uri uri) {
        getUris().add(uri);
    }

    public void removeUri(Uri uri) {
        getUris().remove(uri);
    }

    public void clearUris() {
        getUris().clear();
    }
}
