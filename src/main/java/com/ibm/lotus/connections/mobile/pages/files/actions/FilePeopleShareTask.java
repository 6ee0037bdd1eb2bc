/*
 * Shares a file with individual people by posting a single Atom entry that names the document and
 * holds one sharedWith element per share. The entry goes to the document feed URL, always with
 * enforcePermission=true appended. usesModelFetch returns false. Because FileShareTaskBase returns
 * a null target URI, local share rows come only from persist, which bulk-inserts the model's
 * shares under the entry URI after a successful request.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.content.ContentValues;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.files.model.FileShare;
import com.ibm.lotus.connections.mobile.files.model.FileShareList;

import java.util.List;

public class FilePeopleShareTask extends FileShareTaskBase
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    /**
     * All shares go into one entry. sharedWhat holds the document id, each sharedWith carries that
     * share's permission and user id, and a fixed entry-level sharePermission of View follows.
     * With no shares, the entry still holds the category, sharedWhat and the View element.
     */
    public static String buildPeopleFeed(String documentId, List<FileShare> shares) {
        StringBuilder builder = new StringBuilder();
        builder.append("<feed xmlns=\"http://www.w3.org/2005/Atom\">");
        builder.append("<entry>");
        builder.append("<category term=\"share\" label=\"share\" scheme=\"tag:ibm.com,2006:td/type\"></category>");
        builder.append("<sharedWhat xmlns=\"urn:ibm.com/td\">");
        builder.append(documentId); // id of the shared document
        builder.append("</sharedWhat>");

        for(FileShare share: shares) {
            builder.append("<sharedWith xmlns=\"urn:ibm.com/td\"><sharePermission>");
            builder.append(share.getPermission());
            builder.append("</sharePermission><user><userid xmlns=\"http://www.ibm.com/xmlns/prod/sn\">");
            builder.append(share.getId());
            builder.append("</userid></user></sharedWith>");
        }
        builder.append("<sharePermission xmlns=\"urn:ibm.com/td\">View</sharePermission>");
        builder.append("</entry>");
        builder.append("</feed>");
        
        return builder.toString();
    }
    
    @Override
    protected String getUrl()
    {
        // Unlike the community share task, this parameter is added in every environment.
        Uri uri = Uri.parse(super.getUrl());
        String updatedUrl = 
            uri.buildUpon().appendQueryParameter("enforcePermission", 
                                                 Boolean.TRUE.toString())
                           .build()
                           .toString();
        return updatedUrl;
    }
    
    @Override
    protected String getPath()
    {
        FileShareList model = (FileShareList)this.model;
        List<FileShare> shares = model.getShares();
        
        // The document id comes from the task's entry URI segment, the same value the base uses to
        // build the feed URL.
        return buildPeopleFeed(getEntryUriSegment(), shares);
    }

    @Override
    protected boolean usesModelFetch()
    {
        return false;
    }

    @Override
    public void persist()
    {
        super.persist();
        
        // Local rows are written only on success, one content-values row per share, in list order.
        if (isSuccess())
        {
            FileShareList shareList = (FileShareList)model;
            List<FileShare> shares = shareList.getShares();
            
            ContentValues[] values = new ContentValues[shares.size()];
            for(int i = 0; i < values.length; i++)
            {
                values[i] = shares.get(i).getContentValues();
            }
            
            context.getContentResolver().bulkInsert(getEntryUri(), values);        
        }
    }
}
