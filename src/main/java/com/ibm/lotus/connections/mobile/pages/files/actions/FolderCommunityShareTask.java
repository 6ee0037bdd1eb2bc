/*
 * Shares a folder with communities. getPath wraps one role entry per share in an Atom feed. getUrl
 * adds visibility=public when a community is public or publicInviteOnly. buildValues turns each
 * share into a community FolderMember row for the folder. Permissions are translated to role names
 * only in the request body; the local rows keep the share's own permission.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.content.ContentValues;

import com.ibm.lotus.connections.mobile.files.model.FileShare;
import com.ibm.lotus.connections.mobile.files.model.FileShareList;
import com.ibm.lotus.connections.mobile.files.model.FolderMember;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.List;

public class FolderCommunityShareTask extends FolderShareBase
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    @Override
    protected ContentValues[] buildValues()
    {
        FileShareList shareList = (FileShareList)model;
        List<FileShare> shares = shareList.getShares();
        ContentValues[] values = new ContentValues[shares.size()];
        int i = 0;
        for(FileShare share: shares)
        {
            FolderMember member = new FolderMember();
            member.setDisplayname(share.getTitle());
            // Community members are identified as members@ plus the community id, matching the
            // ca:id written in buildCommunityRoles.
            member.setUuid("members@" + share.getCommunityId());
            // Every row is tied to the folder id from the entry URI segment.
            member.setFolderid(getEntryUriSegment());
            member.setRole(share.getPermission());
            member.setType("community");
            values[i++] = member.getContentValues();
        }
        
        return values;
    }

    @Override
    protected String getUrl()
    {
        String super_url = super.getUrl();

        FileShareList shares = (FileShareList)model;
        String url;
        boolean isPublisInviteOnly=false;
        // Stops at the first share whose visibility is public or publicInviteOnly and appends
        // ?visibility=public. If none match, or the list is empty, the base URL is returned
        // unchanged.
        for(FileShare share: shares.getShares())
        {
            isPublisInviteOnly |= "public".equals(share.getVisibility()) || "publicInviteOnly".equals(share.getVisibility());
            if(isPublisInviteOnly){
            	url = super_url + "?visibility=public";
            	return url;
            }
            
        }
        url = super_url;
        return url;
    }

    @Override
    protected String getPath()
    {
        FileShareList shares = (FileShareList)model;        
        StringBuilder builder = new StringBuilder("<feed xmlns=\"http://www.w3.org/2005/Atom\">");
        builder.append(buildCommunityRoles(shares.getShares()));
        builder.append("</feed>");
        
        return builder.toString();
    }
    
    private Object buildCommunityRoles(List<FileShare> shares)
    {
        StringBuilder builder = new StringBuilder();
        for(FileShare share: shares)
        {
            String permission = share.getPermission();
            // Edit maps to editor on servers at version 5.5 or later and to contributor before
            // that; View maps to reader; any other permission is written as is. For example, Edit
            // on a 5.0 server gives ca:type="contributor".
            if("Edit".equals(permission)) 
            {
                if (ServerConfig.isServerVersionAtLeast("5.5")) {
                    permission = "editor";
                }
                else {
                    permission = "contributor";
                }
            }
            else if("View".equals(permission)) 
            {
                permission = "reader";
            }

            // Each share becomes an entry holding one role with a single community member.
            builder.append("<entry>");
            builder.append("<content atom:type=\"application/xml\" xmlns:atom=\"http://www.w3.org/2005/Atom\">");
            builder.append("<role xmlns=\"http://www.ibm.com/xmlns/prod/composite-applications/v1.0\" ca:type=\"" + permission + "\" xmlns:ca=\"http://www.ibm.com/xmlns/prod/composite-applications/v1.0\"><member ca:id=\"members@");
            builder.append(share.getCommunityId());
            builder.append("\" ca:type=\"");
            builder.append("community");
            builder.append("\"/>");
            builder.append("</role>");
            builder.append("</content>");
            builder.append("</entry>");
        }
        
        return builder.toString();
    }
}
