/*
 * Moves a file the same way as its parent but sends no makeMinePublic element. After success it
 * invalidates the folder list of the file's community instead of the general folders list.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;

public class MoveFileToCommunity extends MoveFileBase {

    @Override
    protected Uri getCollectionUri() {
        return FilesProvider.communityFoldersUri(getFile().getCommunityIdAsString());
    }

    @Override
    protected void appendExtras(StringBuilder postBody, File f) {
        // do nothing
    }

}
