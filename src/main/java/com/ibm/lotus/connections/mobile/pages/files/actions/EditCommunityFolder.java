/*
 * Edits a community folder by building an Atom collection entry from the Folder model and
 * addressing it to the collection feed of the folder's community. Once the inherited persist
 * finishes successfully, it notifies observers of the community folders URI. Each override casts
 * the model to Folder, so the model must hold one. The label and the title both carry the folder
 * title. The summary goes through an escaping helper, and a null summary is passed on as null.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class EditCommunityFolder extends CreateFolderTask {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    @Override
    protected String getPath() {
        Folder folder = (Folder) model;
        final StringBuilder buff = new StringBuilder(
                "<entry xmlns=\"http://www.w3.org/2005/Atom\"><category term=\"collection\" label=\"collection\" scheme=\"tag:ibm.com,2006:td/type\"></category>");
        // makeUnique is set only in this community variant; the personal edit and rename entries
        // leave it out.
        buff.append("<label xmlns=\"urn:ibm.com/td\" makeUnique=\"true\">");
        TextFormatUtils.appendText(folder.getTitle(), buff);
        buff.append("</label><title>");
        TextFormatUtils.appendText(folder.getTitle(), buff);
        buff.append("</title><summary type=\"text\">");

        String sumText = folder.getSummary() == null ? null : folder.getSummary().getTextAsString();
        TextFormatUtils.appendEscaped(sumText, buff);
        buff.append("</summary></entry>");
        return buff.toString();
    }

    @Override
    protected String getUrl() {
        String url = ServerConfig.getCurrentInstance().buildServiceUrl("/basic/api/communitycollection/<arg1>/feed", "files");
        Folder folder = (Folder) model;
        // The <arg1> placeholder becomes the community id, so community abc gives the files
        // service URL for /basic/api/communitycollection/abc/feed.
        return url.replace("<arg1>", folder.getCommunityId());
    }

    @Override
    protected Uri getParentUri() {
        Folder folder = (Folder) model;
        return FilesProvider.communityFoldersUri(folder.getCommunityId());
    }

    @Override
    public void persist() {
        super.persist();

        if (isSuccess()) {
            context.getContentResolver().notifyChange(getParentUri(), null);
        }
    }

}
