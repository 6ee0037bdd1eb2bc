/*
 * Lists a community's activities in a fragment whose arguments are the launching intent's extras.
 * Whenever actions are enabled or disabled, it asks CommunityUtils whether member actions apply. A
 * changed answer is stored in canAddActivity and the options menu is refreshed. That menu then
 * offers an add item that opens NewActivityForm for this community.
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
import com.ibm.lotus.connections.mobile.pages.activities.ActivityListFragment;
import com.ibm.lotus.connections.mobile.pages.activities.BaseActivityActivity;
import com.ibm.lotus.connections.mobile.pages.activities.NewActivityForm;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.support.ResultCallback;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class ActivitiesActivity extends BaseActivityActivity {

    @Override
    protected Fragment createFragment() {
        return ActivitiesFragment.newInstance(getIntent().getExtras());
    }

    public static class ActivitiesFragment extends ActivityListFragment {

        /**
         * Starts false, so no add item appears until the permission callback reports true.
         */
        protected boolean canAddActivity = false;

        public static ActivitiesFragment newInstance(Bundle extras) {
            final ActivitiesFragment fragment = new ActivitiesFragment();
            fragment.setArguments(extras);
            // The arguments are read right away, with null passed where saved state would go.
            fragment.loadArguments(null);
            return fragment;
        }

        @Override
        protected boolean shouldShowOptionsMenu() {
            return false;
        }

        @Override
        public String getTitle3() {
            return ServerConfig.getStringFromContext(getActivity(), R.string.activities);
        }

        @Override
        public Uri getPageUri() {
            return ActivitiesProvider.buildCommunityActivityUri(getEntryId());
        }

        @Override
        public void setActionsEnabled(boolean isEnabled) {
            super.setActionsEnabled(isEnabled);
            checkAddPermission(isEnabled);
        }

        protected void checkAddPermission(boolean isEnabled) {
            CommunityUtils.checkShowMemberActions(getActivity(), getLoaderManager(),
				getEntryId(), new ResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean result) {
                                // Only a changed answer refreshes the menu; repeating the same
                                // result leaves it untouched.
                                if (!(canAddActivity == result)) {
                                    canAddActivity = result;
                                    refreshOptionsMenu();
                                }
                            }
                    	}, isEnabled, false);
        }

        @Override
        public int getContainerId() {
            return R.id.community_container;
        }

        @Override
        public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
            if (canAddActivity) {
                menu.add(Menu.NONE, R.string.add_to_activities, 0, "") //$NON-NLS-1$
                        .setIcon(R.drawable.ic_add_light);
            }
        }

        @Override
        public boolean handleFragmentMenuItem(MenuItem item) {
            // Any menu item starts NewActivityForm, since the add item is the only one this
            // fragment creates. The community's entry id is passed as the container id extra.
            final Intent intent = new Intent(getActivity(), NewActivityForm.class);
            intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", getEntryId());
            startActivity(intent);
            return true;
        }

        @Override
        public boolean supportsFavorites() {
            return false;
        }

    }
}
