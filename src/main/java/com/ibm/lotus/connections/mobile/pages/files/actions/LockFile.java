/*
 * Places a hard lock on a file by posting to the document lock endpoint. On success it stores a
 * lock record, owned by the active person and stamped with the current time, in the local entry.
 * It then shows a confirmation toast and opens the entry through the IntentBuilder service. Its
 * own performRequest sends the request with only the headers set here and with a null body, since
 * getPath returns null. The document id is the last path segment of entryUri, so entryUri must be
 * set before getUrl runs.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.files.model.FileLock;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class LockFile extends ModelEditTransaction {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    @Override
    protected String getPath() {
        return null;
    }

    @Override
    public void performRequest() throws IOException {
        // A capacity of 2 matches the two headers added below.
        final Map<String, String> headers = new HashMap<String, String>(2);
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        headers.put("X-Update-Nonce", "true");

        // The response body is consumed and discarded, and nothing from it is read here.
        final HttpResponse response = AtomClient.getInstance().post(getUrl(), getPath(), headers);
        if (response != null) {
            MobileFileUtils.consumeEntity(response.getEntity());
        }
    }

    @Override
    protected String getUrl() {
        String id = entryUri.getLastPathSegment();
        String apiUrl = "/basic/api/document/<arg1>/lock".replace("<arg1>", id);
        // For id 42 this gives the files service URL for /basic/api/document/42/lock followed by
        // ?type=hard.
        return ServerConfig.getCurrentInstance().buildServiceUrl(apiUrl, "files") + "?type=hard"; //$NON-NLS-1$
    }

    @Override
    protected Uri getTargetUri() {
        return Uri.withAppendedPath(FilesProvider.filesUri, getEntryUriSegment());
    }

    @Override
    public CharSequence getNotificationTitle() {
        return context.getString(R.string.err_lock_file);
    }

    @Override
    public CharSequence getErrorMessage() {
        // No message
        return null;
    }

    @Override
    public int getRetryLimit() {
        return 5;
    }

    @Override
    protected StorableModelObject createModel() {
        return new Entry();
    }

    @Override
    public void persist() {
        if (isSuccess()) {
            final FileLock fileLock = new FileLock();
            // The lock time is the device's current time, not a time from the server, since the
            // response is discarded.
            fileLock.setLockTimeAsDate(new Date());
            fileLock.setOwner(AccountManager2.getActivePerson());
            final ContentValues values = new ContentValues();
            fileLock.write("LOCK_", values);
            context.getContentResolver().update(entryUri, values, null, null);

            Toast.makeText(context, R.string.file_locked_confirmation, Toast.LENGTH_LONG).show();

            final IntentBuilder intentBuilder = ServiceRegistry.getService(IntentBuilder.class);
            // The intent is built for the same entryUri whose row was just updated with the lock
            // values.
            final Intent resultIntent = intentBuilder.createIntent(context, entryUri, 2, true);
            intentBuilder.startIntent(context, resultIntent);
        }
    }

}
