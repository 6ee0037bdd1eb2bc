/*
 * Shares a file with one or more communities by posting an Atom feed to the file's document feed
 * URL. performRequest first checks the share list. When the list is private but some share's
 * visibility is not "private", markPublic posts an empty feed to the file's public feed and sets
 * the local VISIBILITY column to public, and only then does the base request run. The request body
 * comes from buildCommunityFeed, and the URL gains enforcePermission=true whenever
 * isLotusLiveEnvironment() is false. A 409 conflict counts as already shared: it is not retried
 * and gets its own notification title. On success the base confirmation toast is followed by an
 * intent for the shared entry.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.files.model.FileShare;
import com.ibm.lotus.connections.mobile.files.model.FileShareList;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.AtomHttpException;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class FileCommunityShareTask extends FileShareTaskBase
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    @Override
    protected String getPath()
    {
        // FileShareTaskBase.createModel returns a FileShareList, and this cast relies on that.
        FileShareList model = (FileShareList)this.model;
        List<FileShare> shares = model.getShares();
        return buildCommunityFeed(shares);
    }

    /**
     * Builds one Atom entry per share, each tagged with the community category and carrying the
     * community id in itemId. An empty list yields only the opening and closing feed tags.
     */
    public static String buildCommunityFeed(List<FileShare> shares) {
        StringBuilder builder = new StringBuilder();
        builder.append("<feed xmlns=\"http://www.w3.org/2005/Atom\">");
        for(FileShare share: shares)
        {
            builder.append("<entry xmlns=\"http://www.w3.org/2005/Atom\">");
            builder.append("<category " +
                            "term=\"community\" "+
                            "label=\"community\" "+
                            "scheme=\"tag:ibm.com,2006:td/type\"" +
                            "></category>");
            builder.append("<itemId xmlns=\"urn:ibm.com/td\"><arg1></itemId>".replace("<arg1>", share.getCommunityId()));
            
            ServerConfig config = ServerConfig.getCurrentInstance();
            // The permission element is added only when the current server reports capability 4;
            // otherwise the entry carries just the category and itemId. The server config is read
            // again for each share.
            if(config.hasCapability(4) ) {
                builder.append("<sharePermission xmlns=\"urn:ibm.com/td\"><arg2></sharePermission>".replace("<arg2>", share.getPermission()));
            }

            builder.append("</entry>");
        }
        builder.append("</feed>");
        return builder.toString();
    }
    
    @Override
    protected String getUrl()
    {
        // When isLotusLiveEnvironment() is true, the base document feed URL is returned unchanged.
        boolean authRequired = ServerConfig.getCurrentInstance().isLotusLiveEnvironment();
        if (authRequired) {
            return super.getUrl();
        }
        
        // Otherwise enforcePermission=true is appended, so .../basic/api/document/abc/feed becomes
        // .../basic/api/document/abc/feed?enforcePermission=true.
        Uri uri = Uri.parse(super.getUrl());
        String updatedUrl = uri.buildUpon().appendQueryParameter("enforcePermission", 
                                                                 Boolean.TRUE.toString()).build().toString();
        return updatedUrl;
    }

    @Override
    protected boolean isRetryableError(IOException exception)
    {
        // A conflict short-circuits to false so the share is not retried; every other IOException
        // follows the base retry rule.
        return !isConflictError(exception) && super.isRetryableError(exception);
    }

    private boolean isConflictError(Exception e) {
        // True only for an AtomHttpException whose status is 409; null and other exception types
        // give false.
        boolean isConflictError = (e != null) && (e instanceof AtomHttpException) && 
            (HttpStatus.SC_CONFLICT == ((AtomHttpException)e).getStatusCode());
        return isConflictError;
    }
    
    @Override
    public CharSequence getNotificationTitle()
    {
        // A conflict means the file is already shared with the community
        return isConflictError(getException()) ? 
                context.getString(R.string.community_already_shared) :
                    super.getNotificationTitle();
    }
     
    @Override
    public void performRequest() throws IOException
    {
        FileShareList shareList = (FileShareList)model;
        
        // A list that is not private goes straight to the base request with no visibility change.
        if(!shareList.getIsPrivateAsBoolean())
        {
            super.performRequest();
            return;
        }
        
        boolean hasNonPrivateShare = false;
        
        // Any share whose visibility is not exactly "private", including a null visibility, means
        // the file must first become public. The scan stops at the first such share.
        for(FileShare share: shareList.getShares())
        {
            if(!"private".equals(share.getVisibility()))
            {
                hasNonPrivateShare = true;
                break;
            }
        }
        
        if(hasNonPrivateShare)
        {
            // The public flag is set before the share is posted; if markPublic throws, the share
            // request is never sent.
            markPublic(getEntryUriSegment());
        }
        
        super.performRequest();
    }

    private void markPublic(String documentId) throws IOException
    {
        // Posts an empty Atom feed to the file's public feed URL, then records VISIBILITY=public
        // on the local file row. The local update runs only if the post did not throw.
        String publicFileUrl = ShareFileTask.publicFeedUrl(documentId);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
        "<feed xmlns=\"http://www.w3.org/2005/Atom\"/>";

        HttpResponse response = null;
    	response = AtomClient.getInstance().postForResponse(publicFileUrl, xml);
        // The response entity is consumed; a null response skips this step and the local update
        // still runs.
        if(response != null)
        {
            // This HTTP entity is being consumed
            MobileFileUtils.consumeEntity(response.getEntity());
        }
        ContentValues values = new ContentValues();
        values.put("VISIBILITY", "public");
        Uri file = Uri.withAppendedPath(FilesProvider.filesUri, documentId);
        context.getContentResolver().update(file, values, null, null);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.lotus.connections.mobile.pages.files.actions.FileShareTaskBase#onSuccess()
     */
    @Override
    public void onSuccess()
    {
        // The base confirmation toast is shown first, then the share dialog intent is started.
        super.onSuccess();
        
        FileShareList shareList = (FileShareList)model;
        List<FileShare> shares = shareList.getShares();
        
        ContentValues[] values = new ContentValues[shares.size()];
        for(int i = 0; i < values.length; i++)
        {
            values[i] = shares.get(i).getContentValues();
        }
        
        showShareDialog();
    }
    
    private void showShareDialog()
    {
        // Builds an intent for this task's entry URI through the registered IntentBuilder and
        // starts it from the task's context.
        IntentBuilder builder = ServiceRegistry.getService(IntentBuilder.class);
        Intent intent = builder.createIntent(context, getEntryUri(), 3, true);
        builder.startIntent(context, intent);
    }
}
