/*
 * Moves a folder through the file move flow, with the folder model standing in for the file and
 * the item type set to collection. When no ancestors are loaded, it fetches them from the server
 * before the request, because the root type and the cleanup after success depend on them. The
 * extras add the label, the title and three flags, each flag read from the extras field that
 * getPath fills.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.DataService;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;

public class MoveFolder extends MoveFileBase {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    @Override
    protected File getFile() {
        return getFolder();
    }

    @Override
    public void performRequest() throws IOException {
        // The extra fetch is skipped once ancestors are set. If the fetch returns null, the
        // ancestors stay null and the move goes ahead anyway.
        if (getFolder().getAncestors() == null) {
            String urlString = ServerConfig.getCurrentInstance().buildServiceUrl("/basic/api/collection/<arg1>/entry".replace("<arg1>", getSourceId()), "files");
            urlString += "?includeAncestors=" + Boolean.TRUE.toString();
            Folder folder = AtomClient.getInstance().get(urlString, new Folder());

            if (folder != null) {
                getFolder().setAncestors(folder.getAncestors());
            }
        }
        super.performRequest();
    }

    @Override
    protected void appendExtras(StringBuilder postBody, File f) {
        // Label and title are escaped, and the three flags are written as true or false text.
        postBody.append("<label xmlns=\"urn:ibm.com/td\"><arg1></label>".replace("<arg1>", TextFormatUtils.htmlEscape(f.getLabel())));
        postBody.append("<title><arg1></title>".replace("<arg1>", TextFormatUtils.htmlEscape(f.getTitle().getText())));
        postBody.append("<td:removePrivateFiles xmlns:td=\"urn:ibm.com/td\"><arg1></td:removePrivateFiles>".replace("<arg1>", getRemovePrivateFilesFlag()));
        postBody.append("<td:makeMinePublic xmlns:td=\"urn:ibm.com/td\"><arg1></td:makeMinePublic>".replace("<arg1>", getMakeMinePublicFlag()));
        postBody.append("<td:removeReshareOff xmlns:td=\"urn:ibm.com/td\"><arg1></td:removeReshareOff>".replace("<arg1>", getRemoveReshareOffFlag()));
    }

    @Override
    protected String getItemType() {
        return "collection";
    }

    protected boolean hasAncestors() {
        return getFolder().getAncestors() != null && getFolder().getAncestors().size() > 0;
    }

    @Override
    protected String getRootType() {
        // A folder with at least one ancestor uses the parent rule, which can still give
        // collection. An empty or null ancestor list skips the destination check and picks
        // communityroot or personalroot from the community id.
        return hasAncestors() ? super.getRootType() : !TextUtils.isEmpty(getFolder().getCommunityIdAsString()) ? "communityroot" :
            "personalroot";
    }

    @Override
    protected StorableModelObject createModel() {
        return new Folder();
    }

    protected Folder getFolder() {
        return (Folder) model;
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();
        Uri folderUri = FilesProvider.optionalFolderFilesFoldersUri(getSourceId());
        // The listing under the folder's own id is deleted in every case, but its content entry is
        // deleted only when it has no ancestors.
        context.getContentResolver().delete(DataProvider.forceUri(folderUri), null, null);
        if (!hasAncestors()) {
            Uri contentUri = FilesProvider.folderUri(getSourceId());
            context.getContentResolver().delete(DataProvider.forceUri(contentUri), null, null);
        }
        DataService.invalidateUri(context, folderUri);
    }

}
