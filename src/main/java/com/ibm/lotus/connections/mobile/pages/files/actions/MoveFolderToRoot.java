/*
 * Moves a folder to the top level by posting to the collections feed, which carries no folder or
 * community id, and reports the root success message instead of naming a destination.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class MoveFolderToRoot extends MoveFolder {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    @Override
    protected String getUrl() {
        return ServerConfig.getCurrentInstance().buildServiceUrl("/basic/api/collections/feed" , "files");
    }

    @Override
    public String getSuccessMessage() {
        return context.getString(R.string.file_details_move_folder_success_root);
    }

}
