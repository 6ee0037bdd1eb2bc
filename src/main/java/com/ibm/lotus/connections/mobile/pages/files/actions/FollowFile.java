/*
 * Sends a notifications entry for one file that sets both the media and the comment setting to the
 * value from getNotificationValue, then writes that same value into the locally stored entry. The
 * URL is built from the file's library id and file id, and the local target is the entry URI. Both
 * the request and the local update read getNotificationValue, so a subclass that overrides it
 * changes both at once. Model fetching is turned off, and up to 13 retries are allowed.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Turns on media and comment notifications for a file.
 */
public class FollowFile extends ValuesEditTransaction {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    @Override
    public int getRetryLimit() {
        return 13;
    }

    @Override
    protected String getPath() {
        return "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:td=\"urn:ibm.com/td\">" + "<td:notifications><td:media>"
                + getNotificationValue() + "</td:media>" + "<td:comment>" + getNotificationValue() + "</td:comment>" + "</td:notifications>" + "</entry>";
    }

    @Override
    protected boolean usesModelFetch() {
        return false;
    }

    /**
     * Single source for the setting: getPath reads it for the media and comment elements, and
     * updateEntry reads it for both stored columns.
     */
    protected String getNotificationValue() {
        return "on";
    }

    @Override
    protected String getUrl() {
        File file = (File) model;
        // The entry path needs both the library id and the file id, and the shared builder then
        // turns that path into a files service URL.
        String entryPath = FilesDataProvider.entryPath(file.getLibraryId(), file.getId());
        return ServerConfig.getCurrentInstance().buildServiceUrl(entryPath, "files");
    }

    @Override
    protected Uri getTargetUri() {
        return getEntryUri();
    }

    @Override
    public CharSequence getNotificationTitle() {
        return context.getString(R.string.err_following_file);
    }

    @Override
    protected StorableModelObject createModel() {
        return new File();
    }

    @Override
    protected void updateEntry(Context context) {
        final ContentValues values = new ContentValues();
        // These mirror the two values sent in getPath, so the stored entry matches what was
        // requested.
        values.put("COMMENTNOTIFICATION", getNotificationValue());
        values.put("MEDIANOTIFICATION", getNotificationValue());
        context.getContentResolver().update(getEntryUri(), values, null, null);
    }

}
