/*
 * Header fragment for one forum page. It is created with the forum's entry id in its arguments,
 * and it renders the forum into a simple list-item row each time the base class reports a changed
 * entry. It keeps the forum title for the page title and for metrics. Its page URI points the base
 * class at that forum in the forums provider.
 */
package com.ibm.lotus.connections.mobile.pages.forums;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.forums.model.Forum;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class ForumHeaderFragment extends EntryPageFragment {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5724-S68, Copyright Acme Software 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";
	
	private String title;

	public static ForumHeaderFragment newInstance(String entryId) {
		ForumHeaderFragment result = new ForumHeaderFragment();
		
		Bundle arguments = new Bundle();
		// Same argument key that TopicsFragment.newInstance uses for its forum id.
		arguments.putString("com.ibm.lotus.connections.mobile.entryIdExtra", entryId);
		result.setArguments(arguments);
		
		return result;
	}
	
	@Override
	public String getTitle3() {
		return ServerConfig.getStringFromResources(getResources(), R.string.forums);
	}

	@Override
	public int getContainerId() {
		return R.id.forum_header_container;
	}

	@Override
	protected void onEntryChanged(StorableModelObject entry) {
		// Binds with both flags true, whereas ForumListFragment rows bind with both flags false.
		ForumViewBinder.bindForum((Forum)entry, true, contentView, true);
		// title stays null until the first entry arrives, so getPageTitle returns null before
		// then.
		title = ((Forum)entry).getTitle().getText();
	}
	
	@Override
	protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		return (ViewGroup) inflater.inflate(R.layout.list_item_simple, null);
	}
	
	@Override
	protected StorableModelObject createModel() {
		return new Forum();
	}

	@Override
	public Uri getPageUri() {
		return ForumsProvider.getForumUri(getEntryId());
	}
	
	@Override
	protected String getPageTitle() {
		return title;
	}

	@Override
	public boolean supportsFavorites() {
		return true;
	}

	@Override
	protected String getIconName() {
		return getResources().getResourceEntryName(R.drawable.forums);
	}

	@Override
	protected boolean shouldShowOptionsMenu() {
		return true;
	}
	
	@Override
	protected boolean shouldSendMetrics() {
		// Container id comes from the hosting activity's intent and is null when that extra is
		// absent.
		String cNodeId = getActivity().getIntent().getStringExtra("com.ibm.lotus.connections.mobile.containerIdExtra");
		String url = IntentUtils.resolveContentUrl(getContext(), getPageIntent(), getPageUri());
		
		// Logs a forum search event with the title, resolved URL and container id each time the
		// base class asks, then allows metrics.
		EventTracker.trackSearchEvent(getContext(), EventTracker.FORUMS, "FORUM", entryId, title, url, null, null, null, null, cNodeId);
		return true;
	}
}
