/*
 * Top-level activities screen, with a spinner drop-down that switches between list pages. Each
 * entry pairs a selection value from ActivitiesUriHandler, a server-specific label and a list
 * fragment. Each fragment names the provider URI it lists, the container it fills and its title.
 * Which entries appear depends on the current ServerConfig instance, and all of them search with
 * the activities scope.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.PageTab;
import com.ibm.lotus.connections.mobile.pages.PageTabAdapter;
import com.ibm.lotus.connections.mobile.pages.SpinnerDropDownFragmentActivity;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.providers.FollowingProvider;
import com.ibm.lotus.connections.mobile.services.ActivitiesUriHandler;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class Activities extends SpinnerDropDownFragmentActivity {

    @Override
    public CharSequence getActionBarTitle() {
        return getActivitiesTitle();
    }

    @Override
    protected PageTabAdapter createNavigationAdapter() {
        // Entries are added in display order: mine, followed, prioritized, then the optional
        // public and organization pages, then completed, and trash last.
        PageTabAdapter adapter = new PageTabAdapter(this);

        adapter.addItem(new PageTab(this,
                ActivitiesUriHandler.getMyActivitiesSelection(), ServerConfig.getStringFromContext(
                        this, R.string.my_activities_service), new MyActivitiesFragment()));
        adapter.addItem(new PageTab(this,
                ActivitiesUriHandler.getFollowingSelection(), ServerConfig.getStringFromContext(
                        this, R.string.service_activities_i_follow), new ActivitiesIFollowFragment()));
        adapter.addItem(new PageTab(this,
                ActivitiesUriHandler.getHighPrioritySelection(), ServerConfig.getStringFromContext(
                        this, R.string.prioritized_activities), new PrioritizedActivitiesFragment()));
        // The public page is offered only when the server allows public activities.
        if (ServerConfig.getCurrentInstance().isPublicActivitiesAllowed()) {
            adapter.addItem(new PageTab(this, ActivitiesUriHandler
                    .getPublicActivitiesSelection(), ServerConfig.getStringFromContext(
                    this, R.string.public_activities_service), new PublicActivitiesFragment()));
        }
        // The organization page needs all three: a signed-in account, organization activities
        // allowed, and a LotusLive or multi-tenant server. It reuses the public fragment type with
        // a different selection value.
        if (ServerConfig.hasAccount() && ServerConfig.getCurrentInstance().isOrganizationActivitiesAllowed()
                && (ServerConfig.getCurrentInstance().isLotusLiveEnvironment() || ServerConfig.getCurrentInstance().isMultiTenantEnvironment())) {
            adapter.addItem(new PageTab(this, ActivitiesUriHandler.getPublicFeedSelection(), 
                    ServerConfig.getStringFromContext(this, R.string.org_activities),
                    new PublicActivitiesFragment()));
        }
        adapter.addItem(new PageTab(this, ActivitiesUriHandler.getCompletedSelection(),
                ServerConfig.getStringFromContext(this, R.string.completed_activities),
                new CompletedActivitiesFragment()));
        // Unlike the other entries, the trash label is passed as a resource id rather than a
        // resolved server string.
        adapter.addItem(new PageTab(this,
                ActivitiesUriHandler.getTrashSelection(), R.string.trash, new TrashFragment()));

        return adapter;
    }

    public String getActivitiesTitle() {
        // The title is looked up through ServerConfig, so the wording can vary per server
        // configuration.
        return ServerConfig.getStringFromContext(asActivity(), R.string.activities);
    }

    @Override
    public SearchScope prepareFloatingMenu() {
        return SearchScope.ACTIVITIES;
    }

    @Override
    protected String getPreferenceKey() {
        // Fixed key that the base class receives for this screen's stored preferences.
        return "activities";
    }

    /**
     * Lists the user's own activities and is the only page here that adds a create action to the
     * menu.
     */
    public static class MyActivitiesFragment extends ActivityListFragment {

        @Override
        public Uri getPageUri() {
            return ActivitiesProvider.MY_ACTIVITIES_URI;
        }

        @Override
        public String getTitle3() {
            return ServerConfig.getStringFromContext(getActivity(), R.string.my_activities_service);
        }

        @Override
        public int getContainerId() {
            return R.id.my_activities_container;
        }

        @Override
        public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
            super.onCreateFragmentMenu(menu, inflater);
            // The item id is the add_to_activities string resource, and the item is given an icon
            // with an empty title.
            menu.add(0, R.string.add_to_activities, 0, "").setIcon(R.drawable.ic_add_light);
        }

        @Override
        public boolean handleFragmentMenuItem(MenuItem item) {
            // Every item routed to this fragment opens the new-activity form, and the method
            // reports it handled.
            startActivity(new Intent(getActivity(), NewActivityForm.class));
            return true;
        }
    }

    /**
     * Lists followed activities from the following provider rather than the activities provider.
     */
    public static class ActivitiesIFollowFragment extends ActivityListFragment {

        @Override
        public Uri getPageUri() {
            return FollowingProvider.activitiesJoinedUri;
        }

        @Override
        public String getTitle3() {
            return ServerConfig.getStringFromContext(getActivity(),
                    R.string.service_activities_i_follow);
        }

        @Override
        public int getContainerId() {
            return R.id.activities_i_follow_container;
        }

        /**
         * Copy-link is turned off for this page only.
         */
        @Override
        public boolean supportsCopyLink() {
            return false;
        }
    }

    /**
     * Used both for public activities and for the organization page, so both list the same
     * provider URI.
     */
    public static class PublicActivitiesFragment extends ActivityListFragment {

        @Override
        public Uri getPageUri() {
            return ActivitiesProvider.PUBLIC_ACTIVITIES_URI;
        }

        @Override
        public String getTitle3() {
            return ServerConfig.getStringFromContext(getActivity(),
                    R.string.public_activities_service);
        }

        @Override
        public int getContainerId() {
            return R.id.public_activities_container;
        }
    }

    /**
     * Lists high-priority activities.
     */
    public static class PrioritizedActivitiesFragment extends ActivityListFragment {

        @Override
        public Uri getPageUri() {
            return ActivitiesProvider.PRIORITIZED_ACTIVITIES_URI;
        }

        @Override
        protected String getSortOrder() {
            // Orders rows by the PRIORITY column from highest to lowest.
            return "PRIORITY DESC";
        }

        @Override
        public String getTitle3() {
            return ServerConfig.getStringFromContext(getActivity(), R.string.prioritized_activities);
        }

        @Override
        public int getContainerId() {
            return R.id.prioritized_activities_container;
        }
    }

    public static class CompletedActivitiesFragment extends ActivityListFragment {

        @Override
        public Uri getPageUri() {
            return ActivitiesProvider.COMPLETED_ACTIVITIES_URI;
        }

        @Override
        public String getTitle3() {
            return ServerConfig.getStringFromContext(getActivity(), R.string.completed_activities);
        }

        @Override
        public int getContainerId() {
            return R.id.completed_activities_container;
        }
    }

    /**
     * Lists trashed activities and takes its title from a plain resource rather than a server
     * string.
     */
    public static class TrashFragment extends ActivityListFragment {

        @Override
        public Uri getPageUri() {
            return ActivitiesProvider.TRASHED_ACTIVITIES_URI;
        }

        @Override
        public int getTitleResId() {
            return R.string.trash;
        }

        @Override
        public int getContainerId() {
            return R.id.trash_container;
        }
    }
}
