package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.files.model.FileShareList;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Class contains common logic for file share tasks.
 */
public abstract class FileShareTaskBase extends ModelEditTransaction
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
    /**
     * "<arg1>" is replaced by the document id.
     */
    private static final String DOCUMENT_FEED_LINK = "/basic/api/document/<arg1>/feed";
    
    public static String buildFeedUrl(String id)
    {
        String formatString = DOCUMENT_FEED_LINK;
        String url = formatString.replace("<arg1>", id);
        // A ':' can only come from the id; such a URL is returned as is, without the service
        // prefix. For example, "abc" gets the prefix and "/basic/api/document/abc/feed".
        if (url.indexOf(':') == -1) {
            url = ServerConfig.getCurrentInstance().buildServiceUrl(url, "files");
        }
        return url;
    }
    
    @Override
    protected String getUrl()
    {
        
        return buildFeedUrl(getEntryUriSegment());
    }

    @Override
    protected Uri getTargetUri()
    {
        // Share tasks never display or persist any of the feed entries that are returned
        return null;
    }

    @Override
    public CharSequence getNotificationTitle()
    {
        return context.getText(R.string.err_share_file);
    }

    @Override
    public CharSequence getErrorMessage()
    {
        // No message to be displayed
        return null;
    }

    @Override
    public int getRetryLimit()
    {
        // Ensure that it's tried twice
        return 2;
    }

    @Override
    protected StorableModelObject createModel()
    {
        // All tasks that inherit from this class use the share list type
        return new FileShareList();
    }

    /**
     * The short toast is shown before any subclass follow-up.
     */
    @Override
    public void onSuccess()
    {
        // Show a success confirmation
        Toast.makeText(context, R.string.files_share_confirmation, Toast.LENGTH_SHORT).show();
    }
}
