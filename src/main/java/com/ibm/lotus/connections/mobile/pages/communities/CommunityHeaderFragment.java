/*
 * A single-entry page that shows one community, chosen by id, as a simple list-item header.
 * newInstance puts the id in the arguments under the entry id key. createModel supplies an empty
 * Community, and onEntryChanged binds the community's data into the inflated content view.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Community;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Simple single item page for rendering one-off Community objects
 */
public class CommunityHeaderFragment extends EntryPageFragment {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    @Override
    protected StorableModelObject createModel() {
        return createCommunity();
    }

    public static CommunityHeaderFragment newInstance(String communityUuid) {
        CommunityHeaderFragment f = new CommunityHeaderFragment();
        Bundle args = new Bundle();
        // This is the only argument set, and the community id is stored under the entry id key.
        args.putString("com.ibm.lotus.connections.mobile.entryIdExtra", communityUuid);
        f.setArguments(args);
        return f;
    }

    @Override
    public String getTitle3() {
        return ServerConfig.getStringFromContext(getActivity(), R.string.communities);
    }

    @Override
    public int getContainerId() {
        return R.id.community_header_container;
    }

    @Override
    protected void onEntryChanged(StorableModelObject community) {
        CommunityUtils.bindCommunityView(community, contentView);
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so its root gets no layout params from a
        // container.
        return (ViewGroup) inflater.inflate(R.layout.list_item_simple, null);
    }

    /**
     * This method is protected, so a subclass can supply a different Entry type through
     * createModel.
     */
    protected Entry createCommunity() {
        return new Community();
    }

    @Override
    public Uri getPageUri() {
        // The page URI is the communities URI with the community id appended as its last path
        // segment.
        return Uri.withAppendedPath(CommunitiesProvider.communitiesUri, getEntryId());
    }
}
