package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.content.Context;

import com.ibm.lotus.connections.mobile.pages.communities.CommunitySearchAdapter;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;

/**
 * Remote search of the server's community directory (every community the user can see).
 */
public class CommunityDirectorySource extends CommunitySearchAdapter {

    public CommunityDirectorySource(Context context, SearchFilterListener listener) {
        super(context, "/service/atom/communities/all", listener);
    }
}
