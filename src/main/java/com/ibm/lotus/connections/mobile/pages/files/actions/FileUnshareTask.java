/*
 * Makes a file private by sending a fixed Atom entry, whose visibility element is private, to the
 * file's entry in the user's library. After the request, updateEntry shows a confirmation toast,
 * marks the local file row private and deletes cached public rows. These are the public
 * collections under the entry URI and the public copies under the folder-files URI for the same
 * id. onSuccess then starts an intent for the entry URI. Every local path uses getEntryUriSegment,
 * so the file id must be set before any of these run.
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
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class FileUnshareTask extends ValuesEditTransaction
{   
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    /**
     * The same request body is used for every unshare; only the URL says which file it applies to.
     */
    private static String PRIVATE_ENTRY_XML = 
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
        "<entry xmlns=\"http://www.w3.org/2005/Atom\">" +
          "<category term=\"document\" label=\"document\" scheme=\"tag:ibm.com,2006:td/type\"/>" +
          "<visibility xmlns=\"urn:ibm.com/td\">private</visibility>" +
        "</entry>";

    @Override
    protected String getPath()
    {
        return PRIVATE_ENTRY_XML;
    }
    
    @Override
    protected void updateEntry(Context context)
    {        
        Toast.makeText(context, R.string.files_unshare_confirmation, Toast.LENGTH_LONG)
             .show();
        
        // mark the file as private locally
        ContentValues values = new ContentValues(1);
        values.put("VISIBILITY", "private");
        
        // The local row is addressed by id under the files URI rather than through getEntryUri.
        context.getContentResolver().update(Uri.withAppendedPath(FilesProvider.filesUri, getEntryUriSegment()), values, null, null );
        
        // drop the locally cached public entries
        deletePublicCollections();
        // Public collections are deleted before public copies; both deletes use fixed where
        // clauses with no selection arguments.
        deletePublicCopies();
    }

    
    private void deletePublicCopies()
    {
        String systemCollection = getEntryUriSegment();
        context.getContentResolver().delete(Uri.withAppendedPath(FilesProvider.folderFilesUri, systemCollection), "VISIBILITY = 'public'", null);                                
    }
    
    private void deletePublicCollections()
    {
        String whereClause = "TYPE = 'collection' AND VISIBILITY = 'public'";
        
        context.getContentResolver().delete(getEntryUri(), whereClause, null);                
    }
    
    @Override
    protected String getUrl()
    {
        final String documentUrlTemplate = "/basic/api/myuserlibrary/document/<arg1>/entry";
        // For id abc the path is /basic/api/myuserlibrary/document/abc/entry before the service
        // URL is built.
        String url = documentUrlTemplate.replace("<arg1>", getEntryUriSegment());
        return ServerConfig.getCurrentInstance().buildServiceUrl(url, "files");
    }
    
    @Override
    protected Uri getTargetUri()
    {
        return getEntryUri();
    }

    @Override
    public CharSequence getNotificationTitle()
    {
        return context.getString(R.string.err_remove_share);
    }

    @Override
    public CharSequence getErrorMessage()
    {
        // No message required
        return null;
    }

    @Override
    public int getRetryLimit()
    {
        // Same retry limit as the share tasks in FileShareTaskBase.
        return 2;
    }
    
    @Override
    protected StorableModelObject createModel()
    {
        return new File();
    }

    @Override
    protected void onSuccess()
    {
        IntentBuilder builder = ServiceRegistry.getService(IntentBuilder.class);
        Intent intent = builder.createIntent(context, getEntryUri(), 3, true);
        builder.startIntent(context, intent);
    }
}
