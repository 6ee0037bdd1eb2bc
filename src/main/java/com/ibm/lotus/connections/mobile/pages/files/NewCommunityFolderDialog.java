package com.ibm.lotus.connections.mobile.pages.files;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;

/**
 * Folder picker dialog limited to the folders of a community.
 */
public final class NewCommunityFolderDialog extends MoveDialogFragment {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * Creates a new instance for the given file, scoped to the file's community.
     */
    public static NewCommunityFolderDialog newInstance(String title, File file, String parentId) {
        NewCommunityFolderDialog dialog = new NewCommunityFolderDialog();
        Bundle args = new Bundle();
        // The community id is stored under the key that buildScopeItems() later reads back.
        args.putString("com.ibm.lotus.connections.mobile.CommunityId", file.getCommunityIdAsString());

        setArguments(dialog, title, file, parentId, args);
        return dialog;
    }

    /**
     * @category OVERRIDDEN_METHOD
     */
    @Override
    protected void submitNewFolder(View dialogBody) {
        String foldername = ((EditText) dialogBody.findViewById(R.id.filesAddNewFolderName)).getText().toString();
        // The new folder is created in the file's community, with null as the second value.
        FileActions.editCommunityFolder(getActivity(), foldername, null, getFile().getCommunityIdAsString());
    }

    /**
     * @category OVERRIDDEN_METHOD
     */
    @Override
    protected ScopeItem[] buildScopeItems() {
        // only the community's folders, as a single scope
        Uri communityUri = FilesProvider.communityFoldersUri(getArguments().getString("com.ibm.lotus.connections.mobile.CommunityId"));
        // The community folder uri is narrowed with buildTabUri to the "manager" tab.
        communityUri = buildTabUri(communityUri, "manager", false);

        // A single scope, so the picker offers only the community's folders.
        return new ScopeItem[] { new ScopeItem(communityUri, getString(R.string.community_files)) };
    }

    /**
     * @category OVERRIDDEN_HOOK_METHOD
     */
    @Override
    protected boolean isScopeEditable() {
        // not editable: there's only one scope anyway
        return false;
    }

    @Override
    protected FolderPickerFragment createContentFragment() {
        // Search content is built from the initial content reference, the file and the dialog
        // toolbar.
        return MyFoldersSearchFragment.newInstance14(initContentRef(), getFile(), toolbar);
    }
}
