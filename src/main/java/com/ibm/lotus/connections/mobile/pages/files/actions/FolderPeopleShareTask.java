/*
 * Shares a folder with people or groups by posting an Atom feed of role entries built by
 * buildPeopleRoles. buildValues produces one FolderMember row per share for the folder. persist
 * runs the base work first and, if the request succeeded, marks the folder's local row as shared.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.content.ContentValues;

import com.ibm.lotus.connections.mobile.files.model.FileShare;
import com.ibm.lotus.connections.mobile.files.model.FileShareList;
import com.ibm.lotus.connections.mobile.files.model.FolderMember;

import java.util.List;

public class FolderPeopleShareTask extends FolderShareBase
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
            // Rows use the share's own name, id, permission and type; the id and type match those
            // written in the request body.
            member.setDisplayname(share.getName());
            member.setUuid(share.getId());
            member.setFolderid(getEntryUriSegment());
            member.setRole(share.getPermission());
            member.setType(share.getType());
            values[i++] = member.getContentValues();
        }
        
        return values;
    }

	/**
	 * One entry per share, writing the permission, id and type into the role exactly as stored,
	 * with no translation. An empty list gives an empty string, so the feed has no entries.
	 */
	public static String buildPeopleRoles(List<FileShare> shares) {
		StringBuilder builder = new StringBuilder();
		for (FileShare share : shares) {
			builder.append("<entry>");
			builder.append("<content atom:type=\"application/xml\" xmlns:atom=\"http://www.w3.org/2005/Atom\">");
			builder.append("<role xmlns=\"http://www.ibm.com/xmlns/prod/composite-applications/v1.0\" ca:type=\"");
			String permission = share.getPermission();
			builder.append(permission);
			builder.append("\" xmlns:ca=\"http://www.ibm.com/xmlns/prod/composite-applications/v1.0\"><member ca:id=\"");
			builder.append(share.getId());
			builder.append("\" ca:type=\"");
			String type = share.getType();
			builder.append(type);
			builder.append("\"/>");
			builder.append("</role>");
			builder.append("</content>");
			builder.append("</entry>");
		}
		return builder.toString();
	}

    @Override
    protected String getPath()
    {
        FileShareList shares = (FileShareList)model;
        StringBuilder builder = new StringBuilder("<feed xmlns=\"http://www.w3.org/2005/Atom\">");
        builder.append(buildPeopleRoles(shares.getShares()));
        builder.append("</feed>");
            
        return builder.toString();
    }

    @Override
    public void persist()
    {
        super.persist();
        // VISIBILITY becomes shared only on success, after the base persist has run.
        if (isSuccess())
        {
            ContentValues newValues = new ContentValues(1);
            newValues.put("VISIBILITY", "shared");
            
            context.getContentResolver().update(getEntryUri(), newValues, null, null);
        }
    }
}
