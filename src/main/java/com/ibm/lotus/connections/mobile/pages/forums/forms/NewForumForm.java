/*
 * Creates a new standalone forum. The fragment starts from an empty form. On post, it builds a
 * fresh Forum, lets the base form validate the title and collect the fields, then marks the forum
 * public, owned and followed. It sends the forum with the raw tag text as a ForumCreate
 * transaction under a new transaction Uri derived from the forums list, and the activity closes.
 * saveForum is the hook that the community variant replaces.
 */
package com.ibm.lotus.connections.mobile.pages.forums.forms;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.forums.model.Forum;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.forums.actions.ForumCreate;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class NewForumForm extends FormActivity {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Co, 5724-S68, Copyright Example Co 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Co.";

    public static class NewForumFragment extends ForumFormFragment {

        /**
         * Left empty so that nothing is pre-filled; every field starts blank.
         */
        @Override
        protected void bindViews() {
        }

        @Override
        public String getTitle3() {
            return ServerConfig.getStringFromResources(getResources(), R.string.new_forum_service);
        }

        @Override
        protected void onPostSelected() {
            // A fresh Forum is assigned before the base call, so each post starts from an empty
            // model and any earlier one is discarded.
            forum = new Forum();
            super.onPostSelected();

            if (titleValid) {
                // Runs only when the base call marked the title valid. Otherwise the form stays
                // open.
                this.saveForum();
            }
        }

        protected void saveForum() {
            // Every forum created here is public, owned by the user and followed by the user.
            forum.setIsPublicAsBoolean(true);
            forum.setIsOwnerAsBoolean(true);
            forum.setIsFollowingAsBoolean(true);

            // Each save gets a new transaction Uri under the forums list Uri.
            String transactionUri = EditService.newTransactionUri(ForumsProvider.forumsUri);
            Intent intent = EditService.createIntent(getActivity(), ForumCreate.class, transactionUri, forum);
            intent.putExtra("extra_data", tags);
            getActivity().startService(intent);
            getActivity().finish();
        }

    }

    @Override
    protected Fragment createFragment() {
        // No arguments Bundle is passed, so this fragment has no entry Uri, unlike the edit and
        // community forms.
        return new NewForumFragment();
    }
}
