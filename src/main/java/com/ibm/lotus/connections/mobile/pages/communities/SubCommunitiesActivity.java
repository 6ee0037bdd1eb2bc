/*
 * Shows a list of the subcommunities of one community, sorted by title. The activity passes its
 * intent extras to the fragment, which takes the parent community from its entry id. Rows are read
 * from the provider as Community models and drawn with the shared community row binder.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Community;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.pelrara.android.common.model.StorableModelObject;

public class SubCommunitiesActivity extends BaseCommunityActivity {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Ltd. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.";
	
	@Override
	protected Fragment createFragment() {
		return SubCommunitiesFragment.newInstance(getIntent().getExtras());
	}
	
	public static class SubCommunitiesFragment extends BaseListFragment {
		
		public static SubCommunitiesFragment newInstance(Bundle bundle) {
			SubCommunitiesFragment f = new SubCommunitiesFragment();
			f.setArguments(bundle);
			// Runs right after setArguments, so argument loading sees the bundle just attached
			// rather than an empty one.
			f.loadArguments(null);
			return f;
		}

		@Override
		public int getTitleResId() {
			return R.string.sub_communities;
		}
		
		@Override
		public int getContainerId() {
			return R.id.community_container;
		}

		@Override
		public Uri getPageUri() {
			// Appends the parent community's entry id to subCommunitiesUri, so a parent with id C
			// lists the rows under subCommunitiesUri/C.
			return Uri.withAppendedPath(CommunitiesProvider.subCommunitiesUri, getEntryId());
		}

		@Override
		public void bindItem(StorableModelObject o, View v) {
			CommunityUtils.bindCommunityView(o, v);
		}
		
		@Override
		protected StorableModelObject createModel()
		{
			return new Community();
		}

		@Override
		protected String getSortOrder()
		{
			return "TITLE_TEXT ASC";
		}

		@Override
		protected Uri getBaseUri()
		{
			// Row URIs are built from the general communities URI, so a subcommunity is addressed
			// the same way as any community.
			return CommunitiesProvider.communitiesUri;
		}
	}

}
