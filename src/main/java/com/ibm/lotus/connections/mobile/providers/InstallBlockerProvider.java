/*
 * A content provider in which every operation does nothing. onCreate reports failure, and query,
 * getType and insert return null. delete and update report zero rows, so no call reads or changes
 * any data.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

public class InstallBlockerProvider extends ContentProvider {
    private static final String COPYRIGHT =
            "Licensed Materials - Property of Acme Systems, 5724-S68, Copyright Acme Systems 2015    " +
            "All Rights Reserved. US Government Users Restricted Rights - Use, duplication or " +
            "disclosure restricted by GSA ADP Schedule Contract with Acme Systems";

    @Override
    public boolean onCreate() {
        // Per the ContentProvider contract, returning false signals that the provider did not load
        // successfully.
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
