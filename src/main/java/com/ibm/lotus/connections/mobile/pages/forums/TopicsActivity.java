/*
 * Activity that shows a forum's topics through a fragment whose forum id is the last segment of
 * the intent's data URI. TopicsFragment puts a two-tab header above the topic list: the first tab
 * shows topics, and the second detaches them and shows a content container holding
 * ForumInfoFragment, with ForumHeaderFragment above the tabs. An extra loader over the forum's
 * owners adds a create-topic menu item once any owner row comes back. An edit item appears only
 * for forums with no transaction state set that the user can moderate. The chosen tab survives
 * recreation through the saved-state bundle.
 */
package com.ibm.lotus.connections.mobile.pages.forums;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.forums.model.Forum;
import com.ibm.lotus.connections.mobile.pages.forums.forms.EditForumForm;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;

public class TopicsActivity extends TopicsAbstractActivity {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5724-S68, Copyright Acme Software 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";
	
	@Override
	protected Fragment createFragment() {
		// For a data URI ending in "/forums/abc", the forum id is "abc".
		String forumId = getIntent().getData().getLastPathSegment();
		return TopicsFragment.newInstance(forumId);
	}

	public static class TopicsFragment extends TopicListFragment {

		/**
		 * Tab to check once the view is built; onCreateView replaces it with the saved value.
		 */
		private int selectedTab = R.id.tabOne;
		/**
		 * Set once the owners loader returns at least one row; nothing in this class sets it back
		 * to false.
		 */
		private boolean canCreateTopic;

		@Override
		public void onLoadFinished(Loader<android.database.Cursor> loader, android.database.Cursor data) {
			// Routes every finished load through onCursorLoaded, so the owners loader is handled
			// by the switch there.
			onCursorLoaded(loader, data);
		}
		
		public static TopicsFragment newInstance(String forumId) {
			TopicsFragment fragment = new TopicsFragment();
			Bundle args = new Bundle();
			args.putString("com.ibm.lotus.connections.mobile.entryIdExtra", forumId);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getTitleResId() {
			return R.string.topics;
		}

		@Override
		public int getContainerId() {
			return R.id.topics_container;
		}
		
		@Override
		public Uri getPageUri() {
			return ForumsProvider.getTopicUri(getEntryId());
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			if (savedInstanceState != null) {
				selectedTab = savedInstanceState.getInt("selectedTab");			
			}
			// listView must be set by this call, because applySelectedTab looks up the tab buttons
			// through it.
			ViewGroup result = super.createContentView(inflater, container, savedInstanceState);
			applySelectedTab();
			return result;
		}

		private void applySelectedTab() {			
			RadioButton selected = (RadioButton) listView.findViewById(selectedTab);
			selected.setChecked(true);
						
			// Only a tab other than the first calls showTopicsList(false); the first tab leaves
			// the list as the base class set it up.
			if (selectedTab != R.id.tabOne) {
				showTopicsList(false);
			}
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			RadioGroup tabGroup = (RadioGroup) listView.findViewById(R.id.tabGroup);
			// Saves the checked tab so onCreateView and setupTabs can restore it.
			outState.putInt("selectedTab", tabGroup.getCheckedRadioButtonId());
		}
		
		@Override
		protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View header = inflater.inflate(R.layout.two_tab_header, null);
			// The tabs and both containers live in this list header, which is why every lookup in
			// this class goes through listView.
			listView.addHeaderView(header);
			// Child fragments are added only on first creation; after recreation the child
			// fragment manager restores them, and adding them again would duplicate them.
			if (savedInstanceState == null) {
				getChildFragmentManager().beginTransaction().add(R.id.headerContainer, ForumHeaderFragment.newInstance(entryId)).commit();
				getChildFragmentManager().beginTransaction().add(R.id.contentContainer, new ForumInfoFragment()).commit();
			}
			setupTabs(savedInstanceState);
		}

		private void setupTabs(Bundle savedInstanceState) {
			RadioButton tabOne = (RadioButton) listView.findViewById(R.id.tabOne);
			tabOne.setText(R.string.topics);
			if (savedInstanceState == null) {
				tabOne.setChecked(true);
			} else {
				// This setChecked runs before the listener below is attached, so it does not call
				// showTopicsList; applySelectedTab sets the view state.
				int selectedId = savedInstanceState.getInt("selectedTab");
				RadioButton selected = (RadioButton) listView.findViewById(selectedId);
				selected.setChecked(true);
			}
			tabOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					showTopicsList(isChecked);					
				}
			});
		}

		/**
		 * Hiding topics detaches the adapter rather than hiding the list, because the header that
		 * holds the content container must stay visible.
		 */
		protected void showTopicsList(boolean show) {
			View contentContainer = listView.findViewById(R.id.contentContainer);
			if (show) {
				listView.setAdapter(adapter);
				contentContainer.setVisibility(View.GONE);
			} else {
				listView.setAdapter(null);
				contentContainer.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected void initDefaultLoader() {
			super.initDefaultLoader();
			// The owners loader runs alongside the default one, and its id is matched in
			// onCreateLoader and onCursorLoaded.
			getLoaderManager().initLoader(R.id.forum_members_loader, null, this);
		}

		@Override
		public Loader<android.database.Cursor> onCreateLoader(int id, Bundle args) {
			Loader<android.database.Cursor> loader = null;
			
			switch (id) {
			case R.id.forum_members_loader:
				// Queries the owners of this forum through the user forum owners URI.
				loader = new CursorLoader(getActivity(), ForumsProvider.getUserForumOwnersUri(getEntryId()), null, null, null, null);
				break;
			default:
				loader = super.onCreateLoader(id, args);
				break;
			}
			return loader;
		}
		
		@Override
		public void setActionsEnabled(boolean isConnected) {
			super.setActionsEnabled(isConnected);
			Uri requestUri = Uri.withAppendedPath(ForumsProvider.forumOwnersUri, getEntryId());
			// Requests a refresh of this forum's owners and passes the current connection state
			// along.
			requestRefresh(requestUri, 3, isConnected);
		}
		@Override
		public void onCursorLoaded(Loader<android.database.Cursor> loader, android.database.Cursor data) {
			switch (loader.getId()) {
			case R.id.forum_members_loader:
				// An empty cursor leaves canCreateTopic unchanged.
				if (data.moveToFirst()) {
					onMembersFound();
				}
				break;
			default:
				super.onCursorLoaded(loader, data);
				break;
			}
		}
		private void onMembersFound() {
			canCreateTopic = true;
			// Rebuilds the menu so onCreateFragmentMenu can add the create-topic item.
			refreshOptionsMenu();
		}
		
		@Override
		public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
			super.onCreateFragmentMenu(menu, inflater);
			// The findItem check stops repeated menu creation from adding the create-topic item
			// twice.
			if (canCreateTopic && menu.findItem(R.string.topic_create) == null) {
				MenuItem newMenuItem = menu.add(Menu.NONE, R.string.topic_create, Menu.NONE, "");
				newMenuItem.setIcon(R.drawable.ic_add_light);
			}
		}

		@Override
		protected boolean shouldShowOptionsMenu() {
			return false;
		}
		
		@Override
		public void onPrepareOptionsMenu(Menu menu) {
			super.onPrepareOptionsMenu(menu);
			// Removing the item first stops it from being added twice over repeated prepares, and
			// drops it when the forum no longer qualifies.
			menu.removeItem(R.id.edit_menu);
			final String entryId = getEntryId();
			final Context context = getActivity();
			// Returns with no edit item when the fragment has no activity or loadForum finds no
			// forum.
			if (context == null) {
				return;
			}
			Forum forum = ForumViewBinder.loadForum(context, entryId);
			if (forum == null) {
				return;
			}
			long transactionState = forum.getTransactionStateAsLong();
			// A forum with any transaction state set, or a user who cannot moderate it, also
			// leaves the menu without the edit item.
			if (TransactionStateBits.hasAnyStateSet(transactionState)
						|| !ForumViewBinder.canModerateForum(context, forum)) {
				return;
			}
			MenuItem menuEdit = menu.add(Menu.NONE, R.id.edit_menu, Menu.NONE, R.string.edit);
			menuEdit.setIcon(R.drawable.ic_menu_edit);
			menuEdit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem clickedItem) {
					// entryId and context are captured as finals so the click listener can open
					// EditForumForm with this forum's URI.
					Intent intent = new Intent(context, EditForumForm.class);
					intent.setData(ForumsProvider.getForumUri(entryId));
					startActivity(intent);
					return true;
				}
			});
		}
	}
}
