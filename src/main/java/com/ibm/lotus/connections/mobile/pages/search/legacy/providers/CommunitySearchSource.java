/*
 * Searches the communities provider's my-communities URI with the community cursor search adapter,
 * binding it to a fixed resource id and the caller's loader manager and listener.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.content.Context;
import android.support.v4.app.LoaderManager;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityCursorSearchAdapter;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;

/**
 * The user's communities stored on the device, searched by the community search's cursor source.
 */
public class CommunitySearchSource extends CommunityCursorSearchAdapter {

    public CommunitySearchSource(Context context, LoaderManager loaderManager, SearchFilterListener listener) {
        // A view id from the resources is passed in the slot where the cursor sources take their
        // loader id, so each instance shares that one id in the given loader manager.
        super(context, loaderManager, CommunitiesProvider.communitiesMyUri, R.id.communities_public_container, listener);
    }
}
