/*
 * Cursor-backed list of forums from the forums provider. ForumViewBinder binds each row, and a tap
 * opens that forum's page. When the server allows forum creation, the menu offers a new-forum
 * action. Subclasses change only the title, container id and page URI to show other forum feeds.
 */
package com.ibm.lotus.connections.mobile.pages.forums;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.forums.model.Forum;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.forums.forms.NewForumForm;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

public class ForumListFragment extends BaseListFragment {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5724-S68, Copyright Acme Software 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";

	@Override
	public void bindItem(StorableModelObject item, View view) {
		// Rows bind with both flags false, unlike the header fragment, which passes true.
		ForumViewBinder.bindForum((Forum)item, false, view, false);
	}

	@Override
	public String getTitle3() {
		return ServerConfig.getStringFromResources(getResources(), R.string.forums);
	}
	
	@Override
	protected StorableModelObject createModel() {
		return new Forum();
	}
	
	@Override
	protected Uri getBaseUri() {
		// The base URI stays the general forums URI even in subclasses that override getPageUri.
		return ForumsProvider.forumsUri;
	}
	
	@Override
	public Uri getPageUri() {
		return ForumsProvider.forumsUri;
	}

	@Override
	public int getContainerId() {
		return R.id.forum_container;
	}

	@Override
	protected boolean shouldShowOptionsMenu() {
		return false;
	}
	
	@Override
	public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
		super.onCreateFragmentMenu(menu, inflater);
		addNewForumItem(menu, inflater);
	}
	
	protected void addNewForumItem(Menu menu, MenuInflater inflater) {
		if (ServerConfig.getCurrentInstance().isForumCreationAllowed()) {
			// The string resource id doubles as the menu item id.
			MenuItem menuItem = menu.add(Menu.NONE, R.string.forum_new, Menu.NONE, "");
			menuItem.setIcon(R.drawable.ic_add_light);
		}
	}

	@Override
	public boolean handleFragmentMenuItem(MenuItem item) {
		// Every item routed here opens the new-forum form, and the event is reported as handled.
		Intent intent = new Intent(getActivity(), NewForumForm.class);
		startActivity(intent);
		return true;
	}
	
	@Override
	public void onItemClick(ExtendedListView l, View v, int position, long id) {
        Cursor cursor = (Cursor) l.getItemAtPosition(position);
		if (cursor != null) {
			// readModel turns the cursor's current row into a Forum.
			Forum forum = (Forum) readModel(cursor);
			long transactionState = forum.getTransactionStateAsLong();
			// A forum whose transaction state has state 0 set is not opened; any other tap starts
			// the intent ForumsProvider builds for that forum.
			if (!TransactionStateBits.hasState(transactionState, 0)) {
				getActivity().startActivity(ForumsProvider.getForumIntent(v.getContext(), forum));
			}
		}		
	}
	
	@Override
	protected boolean shouldSendMetrics() {
		// Logs a READ event for forums each time the base class asks, then allows metrics.
		EventTracker.trackEventWithLink(getActivity(), EventTracker.FORUMS, EventTracker.FORUMS, "READ", EventTracker.FORUMS, EventTracker.FORUMS, null);
		return true;
	}
	
	@Override
	public boolean supportsFavorites() {
		return true;
	}
	
}
