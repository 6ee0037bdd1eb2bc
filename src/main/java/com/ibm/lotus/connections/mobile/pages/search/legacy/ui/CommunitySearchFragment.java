/*
 * Search fragment over the user's communities. It combines a local cursor on communitiesMyUri and
 * the remote "/service/atom/communities/my" feed in one section, used as the default scope and, on
 * search, as the secondary scope. communityUuid comes from the arguments and is written back into
 * saved instance state. A selection is returned only to callers other than the launcher.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.ConnectionsLauncher;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityCursorSearchAdapter;
import com.ibm.lotus.connections.mobile.pages.communities.CommunitySearchAdapter;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFragment;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.SearchSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchSection;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.ArrayList;

public class CommunitySearchFragment extends SearchFragment {
    protected String communityUuid;

    @Override
    protected void showItemToast(SearchResult item) {
        Activity activity = getActivity();
        // Only return the selection to callers other than the launcher
        if (activity.getCallingActivity() != null
                && !ConnectionsLauncher.class.getName().equals(activity.getCallingActivity().getClassName())) {
            Intent intent = new Intent();
            intent.putExtra("com.ibm.lotus.connections.mobile.result", item);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        communityUuid = args.getString("communityUuid");
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("communityUuid", communityUuid);
    }

    @Override
    protected void setupFragment() {
        setDefaultScope(initReceiver());
    }

    protected SearchSection initReceiver() {
        SearchSection searchSection = new SearchSection(ServerConfig
                .getStringFromContext(getActivity(), R.string.search_my_communities_service));
        ArrayList<SearchSource> sources = new ArrayList<SearchSource>();

        // Uses the fragment's own LoaderManager, so the cursor loader follows the fragment's
        // lifecycle.
        sources.add(new CommunityCursorSearchAdapter(getActivity(), getLoaderManager(),
                CommunitiesProvider.communitiesMyUri,
                R.id.communities_public_container, searchSection.getAdapter()));

        sources.add(new CommunitySearchAdapter(getActivity(),
                "/service/atom/communities/my",
                searchSection.getAdapter()));

        searchSection.setSources(sources);
        return searchSection;
    }

    @Override
    protected void onSearchReady() {
        if (getCurrentScope() != null) {
            setSecondaryScope(getCurrentScope());
        } else {
            setSecondaryScope(initReceiver());
        }
    }

}
