/*
 * Moves a file into a folder or to a root by building a move entry and sending it to a collection
 * feed. On success it clears and invalidates the cached data the move touched. The entry names the
 * item type and the source id, then a source block with the root type, the destination id and
 * extras that subclasses replace. getPath also copies transactionExtras into the extras field, so
 * the flag getters return false until getPath has run. performRequest throws when the inherited
 * request leaves a model object, and createFetchModel makes that object a MoveError.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.filetransfer.model.MoveError;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.DataService;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;

public class MoveFileBase extends ModelEditTransaction {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    /**
     * Set only by getPath and null before that; the flag getters treat null as false.
     */
    private Bundle extras;

    @Override
    protected String getPath() {
        File file = getFile();
        extras = transactionExtras;

        StringBuilder postBody = new StringBuilder("<entry xmlns=\"http://www.w3.org/2005/Atom\">");
        // replaceAll is used because <arg1> appears twice, in term and in label; for a file both
        // become document.
        postBody.append("<category term=\"<arg1>\" label=\"<arg1>\" scheme=\"tag:ibm.com,2006:td/type\" />".replaceAll("<arg1>", getItemType()));
        postBody.append("<td:itemId xmlns:td=\"urn:ibm.com/td\"><arg1></td:itemId>".replace("<arg1>", TextFormatUtils.htmlEscape(getSourceId())));
        postBody.append("<td:source xmlns:td=\"urn:ibm.com/td\">");
        // The destination id sits inside the source element next to the root type, so an empty
        // destination sends an empty itemId there.
        postBody.append("<td:type xmlns:td=\"urn:ibm.com/td\"><arg1></td:type>".replace("<arg1>", getRootType()));
        postBody.append("<td:itemId xmlns:td=\"urn:ibm.com/td\"><arg1></td:itemId>".replace("<arg1>", TextFormatUtils.htmlEscape(getDestinationId())));
        appendExtras(postBody, file);

        postBody.append("</td:source>");
        postBody.append("</entry>");

        return postBody.toString();
    }

    @Override
    public void performRequest() throws IOException {
        // this is a post so we won't have a model object unless something goes wrong
        super.performRequest();

        // A non-null model object after the request ends the move with an IOException that carries
        // no message.
        if (modelObject != null) {
            throw new IOException();
        }
    }

    protected void appendExtras(StringBuilder postBody, File f) {
        postBody.append("<td:makeMinePublic xmlns:td=\"urn:ibm.com/td\"><arg1></td:makeMinePublic>".replace("<arg1>", getMakeMinePublicFlag()));
    }

    @Override
    protected String getUrl() {
        String response = ServerConfig.getCurrentInstance().buildServiceUrl("/basic/api/collection/<arg1>/feed" , "files");
        // The target id comes from the extra URI segment, while the destination in the entry comes
        // from the extra data, so the feed address and the destination are read from different
        // places.
        return response.replace("<arg1>", getTargetId());
    }

    @Override
    protected Uri getTargetUri() {
        return getParentUri();
    }

    @Override
    protected Uri getParentUri() {
        return FilesProvider.optionalFolderFilesFoldersUri(getDestinationId());
    }

    @Override
    public CharSequence getNotificationTitle() {
        return "Error moving folder";
    }

    @Override
    public void broadcastResult() {
        // Do nothing
    }

    @Override
    protected StorableModelObject createModel() {
        return new File();
    }

    @Override
    protected ModelObject createFetchModel() {
        return new MoveError();
    }

    protected File getFile() {
        return (File) model;
    }

    protected String getDestinationId() {
        // Never null: missing or empty extra data becomes the empty string.
        return !TextUtils.isEmpty(getExtraData()) ? getExtraData() : "";
    }

    protected String getSourceId() {
        return getEntryUriSegment();
    }

    protected String getTargetId() {
        return getExtraUriSegment();
    }

    protected String getRootType() {
        // Destination f1 gives collection. With no destination, community c9 gives communityroot.
        // With neither, the result is personalroot.
        return !TextUtils.isEmpty(getDestinationId()) ? "collection" :
            !TextUtils.isEmpty(getFile().getCommunityIdAsString()) ? "communityroot" :
                "personalroot";
    }

    protected String getItemType() {
        return "document";
    }

    @Override
    protected boolean shouldFetchParams() {
        return false;
    }

    @Override
    public void persist() {
        if (isSuccess()) {
            onSuccess();
        }
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();
        // Only a folder destination has a list from which the source entry is removed by its ID.
        if (!TextUtils.isEmpty(getDestinationId())) { // folder
            Uri folderUri = FilesProvider.optionalFolderFilesFoldersUri(getDestinationId());
            context.getContentResolver().delete(folderUri, "ID=?", new String[] {getSourceId()});
        }

        deleteFileData(getDestinationId());
        DataService.invalidateUri(context, getEntryUri());

        deleteFileData(getTargetId());
        Folder targetFolder = FileActions.getFolderById(context, getTargetId());
        // The collection list is invalidated when either id is empty, or when the target folder is
        // found but its ancestors are null. If both ids are set and the folder is not found
        // locally, the collection list is left alone.
        if (TextUtils.isEmpty(getDestinationId()) || TextUtils.isEmpty(getTargetId()) || (targetFolder != null && targetFolder.getAncestors() == null)) {
            DataService.invalidateUri(context, getCollectionUri());
        }
    }

    protected void deleteFileData(String folderId) {
        // Empty or null ids are skipped, so root moves invalidate nothing here.
        if (!TextUtils.isEmpty(folderId)) {
            final Uri contentUri = FilesProvider.folderUri(folderId);
            DataService.invalidateUri(context, contentUri);
            Uri folderUri = FilesProvider.optionalFolderFilesFoldersUri(folderId);
            DataService.invalidateUri(context, folderUri);
        }
    }

    protected Uri getCollectionUri() {
        return FilesProvider.foldersUri;
    }

    protected String getMakeMinePublicFlag() {
        return Boolean.toString(extras != null ? extras.getBoolean("com.ibm.lotus.connections.mobile.moveMakeMinePublicExtra") : false);
    }

    protected String getRemovePrivateFilesFlag() {
        return Boolean.toString(extras != null ? extras.getBoolean("com.ibm.lotus.connections.mobile.moveRemovePrivateFilesExtra") : false);
    }

    protected String getRemoveReshareOffFlag() {
        return Boolean.toString(extras != null ? extras.getBoolean("com.ibm.lotus.connections.mobile.moveRemoveReshareOffExtra") : false);
    }

    public String getSuccessMessage() {
        // Reads name straight from transactionExtras rather than from the extras field, so it does
        // not depend on getPath having run.
        return context.getString(R.string.file_details_move_file_success, ConnectionsApplication.getUiConfig().formatText(getFile().getTitle().getText()),
                ConnectionsApplication.getUiConfig().formatText(transactionExtras.getString("name")));
    }

}
