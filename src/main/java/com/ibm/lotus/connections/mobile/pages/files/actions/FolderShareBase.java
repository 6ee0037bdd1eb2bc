package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.content.ContentValues;
import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.files.model.FileShareList;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Common logic of the folder share tasks: the request goes to the folder's collection feed (the
 * entry URI's last segment is the folder id), and on success the member rows from buildValues are
 * stored under the folder's members.
 */
public abstract class FolderShareBase extends ModelEditTransaction
{
    /**
     * "<arg1>" is replaced by the folder id.
     */
    private static final String COLLECTION_FEED_LINK = "/basic/api/collection/<arg1>/feed";

    /**
     * The local member rows for the shares being added.
     */
    protected abstract ContentValues[] buildValues();

    @Override
    protected String getUrl()
    {
        return ServerConfig.getCurrentInstance().buildServiceUrl(
                COLLECTION_FEED_LINK.replace("<arg1>", getEntryUriSegment()), "files");
    }

    @Override
    protected Uri getTargetUri()
    {
        // Share tasks never display or persist any of the feed entries that are returned
        return null;
    }

    /**
     * The reply is a feed of roles, not a folder; only the Location header is read.
     */
    @Override
    protected boolean usesModelFetch()
    {
        return false;
    }

    @Override
    public void persist()
    {
        if (isSuccess())
        {
            ContentValues[] members = buildValues();
            if (members.length > 0)
            {
                context.getContentResolver().bulkInsert(FilesProvider.folderMemberUri(getEntryUriSegment()), members);
            }
            onSuccess();
        }
    }

    @Override
    public CharSequence getNotificationTitle()
    {
        return context.getText(R.string.err_share_file);
    }

    @Override
    public CharSequence getErrorMessage()
    {
        return null;
    }

    @Override
    public int getRetryLimit()
    {
        return 2;
    }

    @Override
    protected StorableModelObject createModel()
    {
        return new FileShareList();
    }

    @Override
    public void onSuccess()
    {
        Toast.makeText(context, R.string.files_share_confirmation, Toast.LENGTH_SHORT).show();
    }
}
