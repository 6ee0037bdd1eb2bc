package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.content.Context;
import android.support.v4.app.LoaderManager;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.ui.ProfilesSearchFragment;

/**
 * People stored on the device, as the profiles search lists them (the user's network for an
 * empty query, the tag matches for a hash tag, else the profiles), for the pickers.
 */
public class PeopleLoaderSource extends ProfilesSearchFragment.ProfilesLoader {

    public PeopleLoaderSource(Context context, LoaderManager loaderManager, SearchFilterListener listener) {
        super(context, loaderManager, R.id.network_container, listener);
    }

    @Override
    protected void populateResult(Object item, SearchResult result) {
        super.populateResult(item, result);
        // a member's type, as the member search marks the people it finds
        result.setExtra("person");
    }
}
