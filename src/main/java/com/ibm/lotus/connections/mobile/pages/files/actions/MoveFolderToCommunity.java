/*
 * Moves a folder the same way as MoveFolder but posts to the community collection feed of the
 * folder's own community and reports the root success message. For community c9 the URL is the
 * files service URL for /basic/api/communitycollection/c9/feed.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class MoveFolderToCommunity extends MoveFolder {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    @Override
    protected StorableModelObject createModel() {
        return new Folder();
    }

    @Override
    protected String getUrl() {
        String response = ServerConfig.getCurrentInstance().buildServiceUrl("/basic/api/communitycollection/<arg1>/feed" , "files");
        return response.replace("<arg1>", getFolder().getCommunityIdAsString());
    }

    @Override
    public String getSuccessMessage() {
        // Shares the root success message with MoveFolderToRoot, with no folder name filled in.
        return context.getString(R.string.file_details_move_folder_success_root);
    }

}
