/*
 * Renames a folder by building a collection entry whose label and title both hold the folder's
 * current title, along with its escaped summary and its visibility. The entry goes to the feed of
 * the collection named by the extra URI. After the inherited success step, it notifies observers
 * of that URI and invalidates the folder URI built from its last segment. The model must be a
 * Folder.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.DataService;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class RenameFolder extends CreateFolderTask {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    @Override
    protected String getPath() {
        Folder folder = getFolder();
        final StringBuilder buff = new StringBuilder(
                "<entry xmlns=\"http://www.w3.org/2005/Atom\"><category term=\"collection\" label=\"collection\" scheme=\"tag:ibm.com,2006:td/type\"></category>");
        buff.append("<label xmlns=\"urn:ibm.com/td\">");
        TextFormatUtils.appendText(folder.getTitle(), buff);
        buff.append("</label><title>");
        TextFormatUtils.appendText(folder.getTitle(), buff);
        buff.append("</title><summary type=\"text\">");

        String sumText = folder.getSummary() == null ? null : folder.getSummary().getTextAsString();
        TextFormatUtils.appendEscaped(sumText, buff);
        buff.append("</summary><visibility xmlns=\"urn:ibm.com/td\">").append(folder.getVisibility()).append("</visibility></entry>");

        return buff.toString();
    }

    @Override
    protected String getUrl() {
        String url = ServerConfig.getCurrentInstance().buildServiceUrl("/basic/api/collection/<arg1>/feed", "files");
        // The collection id is the last path segment of the extra URI, so a URI ending in f1 gives
        // the files service URL for /basic/api/collection/f1/feed.
        return url.replace("<arg1>", getExtraUri().getLastPathSegment());
    }

    @Override
    protected Uri getParentUri() {
        return getExtraUri();
    }

    @Override
    protected void onSuccess() {
        // The notify and the invalidate cover different URIs: the extra URI itself, and the folder
        // URI rebuilt from its id.
        super.onSuccess();
        context.getContentResolver().notifyChange(getParentUri(), null);
        Uri folderUri = FilesProvider.folderUri(getParentUri().getLastPathSegment());
        DataService.invalidateUri(context, folderUri);
    }

    protected Folder getFolder() {
        return (Folder) this.model;
    }

}
