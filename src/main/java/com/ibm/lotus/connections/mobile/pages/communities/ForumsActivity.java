/*
 * Lists a community's forums and offers a new-forum action only to users who may create one.
 * ForumsFragment queries the forums provider's community URI with the community id appended.
 * Enabling actions also starts an asynchronous permission check, and its result is cached in
 * canCreateForum. A change in that flag refreshes the options menu, and addNewForumItem adds the
 * item only when both the server setting and the flag allow it. Choosing the item opens
 * NewCommunityForumForm with this list's URI.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.forums.BaseForumActivity;
import com.ibm.lotus.connections.mobile.pages.forums.ForumListFragment;
import com.ibm.lotus.connections.mobile.pages.forums.forms.NewCommunityForumForm;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;
import com.ibm.lotus.connections.mobile.support.ResultCallback;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class ForumsActivity extends BaseForumActivity {

    public static class ForumsFragment extends ForumListFragment {

        /**
         * The community of this page: the community pages pass its id under the entry id extra.
         */
        protected String getCommunityId() {
            return getEntryId();
        }
        /**
         * Starts as false, so the add item stays hidden until the permission check reports true.
         */
        protected boolean canCreateForum = false;


        public static ForumsFragment newInstance(Bundle args) {
            ForumsFragment newInstance = new ForumsFragment();
            newInstance.setArguments(args);
            newInstance.loadArguments((Bundle) null);
            return newInstance;
        }

        @Override
        public Uri getPageUri() {
            return Uri.withAppendedPath(ForumsProvider.communityUri, getCommunityId());
        }

        @Override
        public String getTitle3() {
            return ServerConfig.getStringFromResources(getResources(), R.string.forums);
        }

        @Override
        public void setActionsEnabled(boolean enabled) {
           super.setActionsEnabled(enabled);
           // The permission check runs on every enable, after the base class has handled the
           // enable itself.
           loadCreatePermission(enabled);
        }

        /**
         * Checks whether a forum may be created in this community and
         * refreshes the options menu when that changes.
         */
        protected void loadCreatePermission(boolean enabled) {
            CommunityUtils.checkShowMemberActions(getActivity(), getLoaderManager(), getCommunityId(), new ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean value) {
                    // The menu is rebuilt only when the answer changes. A repeated true or false
                    // leaves it alone.
                    if (canCreateForum != value) {
                        canCreateForum = value;
                        refreshOptionsMenu();
                    }
                }
            }, enabled, true);
         }

        @Override
        protected void addNewForumItem(Menu menu, MenuInflater menuInflater) {
          if (getActivity() != null) {
            CommunityUtils.isOwner(getActivity(), getCommunityId());
            // Both the server-wide setting and the per-community permission must be true. The
            // string resource forum_new serves as the item id, and the item shows only an icon
            // with an empty title.
            boolean addItem = ServerConfig.getCurrentInstance().isCommunityForumCreationAllowed() && canCreateForum;
            if (addItem) {
              menu.add(Menu.NONE, R.string.forum_new, Menu.NONE, "").setIcon(R.drawable.ic_add_light);
            }
          }
        }

        @Override
        public boolean handleFragmentMenuItem(MenuItem item) {
            // Any item that reaches here opens the form, with the same URI this list queries
            // passed as its data. Returning true marks the item as handled.
            Intent intent = new Intent(getActivity(), NewCommunityForumForm.class);
            intent.setData(getPageUri());
            startActivity(intent);
            return true;
        }

        @Override
        protected boolean shouldSendMetrics() {
            // The base result is ignored. This fragment logs a forum read event tagged with the
            // community id and always reports true.
            super.shouldSendMetrics();

            EventTracker.trackEventWithCommunity(
                    getActivity(),
                    EventTracker.FORUMS,
                    "FORUM",
                    "READ",
                    getCommunityId(),
                    EventTracker.FORUMS,
                    null,
                    null,
                    null,
                    null,
                    null,
                    getCommunityId());

            return true;
        }

        @Override
        public boolean supportsFavorites() {
            return false;
        }

    }

    @Override
    protected Fragment createFragment() {
        // The intent extras become the fragment's arguments, where getCommunityId finds the
        // community id.
        return ForumsActivity.ForumsFragment.newInstance(getIntent().getExtras());
    }
}
