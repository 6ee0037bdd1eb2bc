/*
 * Builds the Atom entry for editing a personal folder and sends it to the user's collections feed
 * rather than to a single collection or community. The entry repeats the folder title as both
 * label and title and escapes the summary. It then adds the folder's visibility, an empty
 * sharedWith element and the external flag. getPath casts the model, so the model must be a
 * Folder.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class EditPersonalFolder extends CreateFolderTask {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    @Override
    protected String getPath() {
        Folder folder = (Folder) model;
        final StringBuilder buff = new StringBuilder(
                "<entry xmlns=\"http://www.w3.org/2005/Atom\"><category term=\"collection\" label=\"collection\" scheme=\"tag:ibm.com,2006:td/type\"></category>");
        buff.append("<label xmlns=\"urn:ibm.com/td\">");
        TextFormatUtils.appendText(folder.getTitle(), buff);
        buff.append("</label><title>");
        TextFormatUtils.appendText(folder.getTitle(), buff);
        buff.append("</title><summary type=\"text\">");

        String sumText = folder.getSummary() == null ? null : folder.getSummary().getTextAsString();
        TextFormatUtils.appendEscaped(sumText, buff);
        buff.append("</summary>");
        // Unlike the summary, the visibility and the external flag are written without escaping,
        // and sharedWith is always sent empty.
        buff.append("<visibility xmlns=\"urn:ibm.com/td\">").append(folder.getVisibility()).append("</visibility>")
            .append("<sharedWith xmlns=\"urn:ibm.com/td\">")
            .append("</sharedWith>")
            .append("<isExternal xmlns=\"http://www.ibm.com/xmlns/prod/sn\">")
            .append(folder.getIsExternalAsBoolean())
            .append("</isExternal></entry>");

        return buff.toString();
    }

    @Override
    protected String getUrl() {
        // No folder id goes into this URL, so the feed address is the same for every folder.
        return ServerConfig.getCurrentInstance().buildServiceUrl("/basic/api/collections/feed", "files");
    }

}
