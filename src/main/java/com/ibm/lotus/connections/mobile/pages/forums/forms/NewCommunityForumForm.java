/*
 * Creates a forum inside a community by reusing the new-forum fragment with a different saveForum.
 * The forum takes the community id from the last segment of the entry Uri. It is sent as a
 * ForumListByCommunity transaction whose transaction Uri is derived from that community Uri. This
 * override does not set the public, owner and following flags that the base saveForum sets.
 */
package com.ibm.lotus.connections.mobile.pages.forums.forms;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.forums.actions.ForumListByCommunity;

public class NewCommunityForumForm extends FormActivity {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Co, 5724-S68, Copyright Example Co 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Co.";

    public static class NewCommunityForumFragment extends NewForumForm.NewForumFragment {

        public static NewCommunityForumFragment newInstance(final Uri entryUri) {
            NewCommunityForumFragment fragment = new NewCommunityForumFragment();
            Bundle args = new Bundle();
            args.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", entryUri);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        protected void saveForum() {
            // The community id is the last path segment, so a Uri ending in /c42 sets the
            // community uid to c42.
            forum.setCommunityUid(getEntryUri().getLastPathSegment());
            String transactionUri = EditService.newTransactionUri(getEntryUri()); // Use Community entry Uri
            Intent intent = EditService.createIntent(getActivity(), ForumListByCommunity.class, transactionUri, forum);
            // setData runs after createIntent, so the intent ends up carrying the community Uri
            // whatever data createIntent put there.
            intent.setData(getEntryUri()); // actual entry Uri
            // The raw tag text travels as extra_data, the same as in a plain forum create.
            intent.putExtra("extra_data", tags);
            getActivity().startService(intent);
            getActivity().finish();
        }

    }

    @Override
    protected Fragment createFragment() {
        return NewCommunityForumFragment.newInstance(getIntent().getData());
    }

}
