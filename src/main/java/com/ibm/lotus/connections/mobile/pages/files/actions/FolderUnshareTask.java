/*
 * Makes a folder private by sending an Atom collection entry, holding the folder id and a private
 * visibility, to the folder's collection entry URL. updateEntry shows a confirmation toast and
 * marks the local folder row private. persist runs the base persist and, on success, starts an
 * intent for the folder's member list.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class FolderUnshareTask extends ValuesEditTransaction {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    @Override
    protected String getPath() {

        // For id abc the body is a collection-typed entry with <id>abc</id> and visibility
        // private.
        StringBuilder builder = new StringBuilder(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                        + "<entry xmlns=\"http://www.w3.org/2005/Atom\"><category term=\"collection\" label=\"collection\" scheme=\"tag:ibm.com,2006:td/type\"/>"
                        + "<id>");
        builder.append(getEntryUriSegment());
        builder.append("</id><visibility xmlns=\"urn:ibm.com/td\">private</visibility></entry>");
        return builder.toString();
    }

    @Override
    protected String getUrl() {
        final String collectionUrlTemplate = "/basic/api/collection/<arg1>/entry";
        // For id abc the path is /basic/api/collection/abc/entry, resolved against the files
        // service.
        String url = collectionUrlTemplate.replace("<arg1>", getEntryUriSegment());
        return ServerConfig.getCurrentInstance().buildServiceUrl(url, "files");
    }

    @Override
    protected void updateEntry(Context context) {
        Toast.makeText(context, R.string.files_unshare_confirmation, Toast.LENGTH_LONG).show();

        // mark the folder as private locally
        ContentValues values = new ContentValues(1);
        values.put("VISIBILITY", "private");

        // Only VISIBILITY is changed, on the folder row at the entry URI.
        context.getContentResolver().update(getEntryUri(), values, null, null);
    }

    @Override
    protected Uri getTargetUri() {
        return getEntryUri();
    }

    @Override
    public CharSequence getNotificationTitle() {
        return context.getString(R.string.err_remove_folder_share);
    }

    @Override
    public int getRetryLimit() {
        // Allows more retries than the file unshare task, which uses 2.
        return 12;
    }

    @Override
    public void persist() {
        super.persist();
        if (isSuccess()) {
            IntentBuilder builder = ServiceRegistry.getService(IntentBuilder.class);
            // Runs only on success and targets the folder-members URI for this folder id.
            Intent intent = builder.createIntent(context, FilesProvider.folderMemberUri(getEntryUriSegment()),
                3, true);
            builder.startIntent(context, intent);
        }
    }

    @Override
    protected StorableModelObject createModel() {
        return new Folder();
    }
}
