/*
 * Shows a forum's topic list inside a community and adds a create-topic action when the signed-in
 * user is an owner or member of that community. The activity builds the fragment from its intent
 * extras. The fragment starts a second loader for the user's membership row next to the inherited
 * topic loader, and routes each finished cursor through onCursorLoaded, which chooses a branch by
 * loader id. The member field is the state shared between the loader callback and menu creation,
 * so the create action can only appear after the membership cursor has loaded and the menu has
 * been refreshed.
 */
package com.ibm.lotus.connections.mobile.pages.forums;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Member;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.support.ResultCallback;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;

public class CommunityTopicsActivity extends TopicsAbstractActivity {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected Fragment createFragment() {
		// The launch intent's extras become the fragment arguments, so whatever the launcher put
		// there is visible to the fragment.
		return CommunityTopicsFragment.setupTabs(getIntent().getExtras());
	}

	
	public static class CommunityTopicsFragment extends TopicsActivity.TopicsFragment {

		/**
		 * Membership row of the active user; null until the membership cursor loads, or when it
		 * loads empty. onCreateFragmentMenu reads it to decide on the create action.
		 */
		private Member member;
		private boolean hasMember;
		
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// Every loader result, the membership loader included, goes through onCursorLoaded
			// rather than the inherited handling here.
			onCursorLoaded(loader, cursor);
		}

		public static CommunityTopicsFragment setupTabs(Bundle extras) {
			CommunityTopicsFragment fragment = new CommunityTopicsFragment();
			fragment.setArguments(extras);
			return fragment;
		}

		@Override
		public void setActionsEnabled(boolean enabled) {
			super.setActionsEnabled(enabled);
			// Besides the inherited refresh, this requests a refresh of the user's membership
			// entry and rechecks member actions, passing the same enabled flag to both.
			requestRefresh(buildFavoriteItem(), 2, enabled);
			fetchMembers(enabled);
		}
		
		protected void fetchMembers(boolean enabled) {
			CommunityUtils.checkShowMemberActions(getActivity(), getLoaderManager(), getEntryId(), new ResultCallback<Boolean>() {
				@Override
				public void onResult(Boolean result) {
					// The Boolean result is not inspected; any answer rebuilds the menu so it
					// reflects the latest membership state.
					CommunityTopicsFragment.this.refreshOptionsMenu();
				}
			}, enabled, false);
		}
		
		@Override
		protected void initDefaultLoader() {
			super.initDefaultLoader();
			// The membership loader uses this fragment as its callbacks, so its cursor arrives in
			// onCursorLoaded under R.id.members_loader.
			getLoaderManager().initLoader(R.id.members_loader, null, this);
		}
		
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
			Loader<Cursor> loader = null;
			switch (id) {

			case R.id.members_loader:
				// No projection, selection or sort order is given, so the provider decides which
				// columns and rows the membership query returns.
				loader = new CursorLoader(getActivity(), buildFavoriteItem(), null, null,
						null, null);
				break;
			default:
				loader = super.onCreateLoader(id, arg1);
			}
			return loader;
		}
		
		// membership entry of the active user in the community
		protected Uri buildFavoriteItem() {
			String containerId = getActivity().getIntent().getStringExtra("com.ibm.lotus.connections.mobile.containerIdExtra");
			// The community id comes from the activity's intent, not the fragment arguments; for
			// community c1 and user u9 the result is communityMembersUri/c1/u9.
			Uri uri = Uri.withAppendedPath(CommunitiesProvider.communityMembersUri, containerId);
			uri = Uri.withAppendedPath(uri,
					AccountManager2.getActiveAccount().getUserId());
			return uri;
		}

		@Override
		public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
			switch (loader.getId()) {
			case R.id.members_loader:
				// An empty cursor means no membership row. In that case member is cleared and the
				// menu is refreshed.
				hasMember = cursor.moveToFirst() ;
				if (hasMember) {
					member = new Member();
					member.read(cursor);
				} else {
					member = null;
				}
				onMembersFound();
				break;
			default:
				super.onCursorLoaded(loader, cursor);
			}
		}
		
		@Override
		public void onCreateFragmentMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
			super.onCreateFragmentMenu(menu, inflater);
			// The findItem check stops the create action from being added twice when the menu is
			// rebuilt after each membership load; roles other than owner and member, or no
			// membership row, get no create action.
			if (menu.findItem(R.string.topic_create) == null && member != null) {
				String role = member.getRole();
				if ("owner".equals(role) || "member".equals(role)) {
					menu.add(0, R.string.topic_create, 0, "").setIcon(R.drawable.ic_add_light);
				}
			}
			
		}
		
		private void onMembersFound() {
			refreshOptionsMenu();
		}
		
		@Override
		protected boolean shouldSendMetrics() {
			// The parent's answer is discarded; this override records a forum read event tagged
			// with the forum id and community id, and reports true.
			super.shouldSendMetrics();
			String containerId = getActivity().getIntent().getStringExtra("com.ibm.lotus.connections.mobile.containerIdExtra");
			String forumUuid = getEntryId();
			EventTracker.trackEventWithCommunity(getActivity(), EventTracker.FORUMS, "FORUM", "READ", forumUuid, null, null, null, null, null, null, containerId);
			return true;
		}
	}
}
