/*
 * Lists the members of one community and lets a community owner add members or switch other
 * members between the owner and member roles. The activity builds MembersFragment from the
 * "isExternal" intent extra. Each time the members cursor loads, the fragment queries the active
 * user's own membership row, stores whether that user is an owner in isMember, and rebuilds the
 * options menu. That flag gates both the add-member menu item and the per-row role action. Group
 * entries are drawn with a fixed group icon and no click handler, and inactive users are labelled
 * and are not opened on tap.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Member;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.contacts.ContactUtils;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.support.BitmapCache2;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

public class MembersActivity extends BaseCommunityActivity {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Ltd. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.";
	
	@Override
	protected Fragment createFragment() {
		// Defaults to false when the launching Intent has no "isExternal" extra; the flag is
		// passed through to AddMembersActivity later.
		return MembersFragment.newInstance(getIntent().getBooleanExtra("isExternal", false));
	}

	public static class MembersFragment extends BaseListFragment {
		
		/**
		 * True only when the active user's own member row has the owner role; set in
		 * onCursorLoaded and false until the first load.
		 */
		private boolean isMember;

		// forwards the untyped loader callback to the cursor handler
		@Override
		@SuppressWarnings("unchecked")
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			onCursorLoaded(loader, data);
		}

		public static MembersFragment newInstance(boolean isExternal)
		{
			MembersFragment f = new MembersFragment();
	
			Bundle args = new Bundle();
			args.putBoolean("isExternal", isExternal);
			f.setArguments(args);
	
			return f;
		}
		
		@Override
		public void onCreate(Bundle arguments) {
			super.onCreate(arguments);
			setHasOptionsMenu(true);
		}
		
		@Override
		public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
			super.onCreateFragmentMenu(menu, inflater);
			// The add-member item appears only after a load has found the user to be an owner and
			// the server permits adding members.
			if (isMember && ServerConfig.getCurrentInstance().isAddMembersAllowed()) {
				menu.add(0, R.string.add_member, 0, "").setIcon(R.drawable.ic_add_light);
			}
		}
		
		@Override
		public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
			super.onCursorLoaded(loader, cursor);
			// Membership is re-checked after each load so role changes are picked up, and the menu
			// is rebuilt because isMember may have changed after the menu was first created.
			isMember = getEntryId() != null && checkMembership(getActivity());
			refreshOptionsMenu();
		}

		@Override
		public int getTitleResId() {
			return R.string.members;
		}

		@Override
		public Uri getPageUri() {
			return CommunitiesProvider.getCommunityMembersUri(getEntryId());
		}

		@Override
		public void bindItem(StorableModelObject o, View v) {
			Member m = (Member) o;
			// A missing title leaves the name null, which also skips the inactive label below.
			String memberTitle = m.getTitle() != null ? m.getTitle().getText() : null;
			
			if(memberTitle != null && isInactive(m.getUserState())){
				// Wraps the name in the inactive_name format string, so an inactive user is
				// visibly marked in the list.
				memberTitle = getString(R.string.inactive_name, memberTitle);
			}
			
			// Groups have no profile, so they get the plain group view; people go through the
			// profile list binder with their role label and id.
			if (CommunityUtils.isGroupRole(m.getCategory())) {
				bindMemberView(m, memberTitle, v);
			} else {
				ProfileHelper.bindListItem(v, memberTitle, CommunityUtils.getRoleLabel(getActivity(), m), m.getId());
			}
		}

		@Override
		protected boolean hasItemActions() {
			return true;
		}

		/**
		 * Hides row actions from non-owners and from the user's own row, so an owner cannot change
		 * their own role here.
		 */
		@Override
		protected boolean canShowActions(final StorableModelObject model) {
			return isMember && !AccountManager2.getActiveAccount().getUserId().equals(((Member) model).getId());
		}
		
		@Override
        protected void onPrepareActionsMenu(Menu menu, StorableModelObject model) {
			final Member member = (Member) model;
	
			// The label is fixed when the menu is built: a plain member shows the change-to-owner
			// text, anyone else the change-to-member text.
			final int label =
					CommunityUtils.isMemberRole(member.getRole()) ?
							R.string.community_member_change_to_owner :
							R.string.community_member_change_to_member;

			MenuItem mi = menu.add(label);
			mi.setIcon(R.drawable.action_share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	            @Override
	            public boolean onMenuItemClick(MenuItem item) {
					// Reads the role again at click time and flips it, so a member becomes "owner"
					// and any other role becomes "member".
					if (CommunityUtils.isMemberRole(member.getRole())) {
						member.setRole("owner");
					} else {
						member.setRole("member");
					}
					// Sends the changed member to the same members URI the list reads from, so the
					// list reflects the new role after the update.
					CommunityUtils.addMembers(getActivity(), getPageUri(), member);
					return true;
	            }
	        });
		}
	
		/**
		 * Binds a group entry with a fixed group placeholder icon. The role text is hidden when
		 * empty, the time view is hidden when the layout has one, any pending image for a reused
		 * icon view is cleared, and the click listener is removed.
		 */
		private void bindMemberView(Member m, String name, View memberView) {
			String roleText = CommunityUtils.getRoleLabel(getActivity(), m);
	
			TextView title = (TextView) memberView.findViewById(R.id.itemTitle);
			title.setText(name);
	
			TextView content = (TextView) memberView.findViewById(R.id.itemContent);
			content.setText(roleText);
			content.setVisibility(TextUtils.isEmpty(roleText) ? View.GONE : View.VISIBLE);
	
			View timeView = memberView.findViewById(R.id.itemTime);
			if (timeView != null) {
				timeView.setVisibility(View.GONE);
			}
	
			ImageView icon = (ImageView) memberView.findViewById(R.id.itemIcon);
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(R.drawable.no_photo_group_64);
			BitmapCache2.clearViewTag(icon);
	
			memberView.setOnClickListener(null);
		}
	
		@Override
		protected StorableModelObject createModel() {
			return new Member();
		}
	
		@Override
		protected String getSortOrder() {
			return "TITLE_TEXT ASC";
		}
	
		@Override
		protected Uri getBaseUri()
		{
			return ProfilesProvider.profilesUri;
		}

		/**
		 * Inactive members do nothing on tap. Otherwise the base profile handling runs when the
		 * server has a "profiles" service; failing that, the contact screen opens when both the
		 * environment check and the "people" service pass, and in any other case the tap does
		 * nothing.
		 */
		@Override
		public void onItemClick(ExtendedListView parent, View view, int position, long id) {
	        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
			Member member = (Member) readModel(cursor);
			if(!isInactive(member.getUserState())){
				if(ServerConfig.getCurrentInstance().hasService("profiles")){
					super.onItemClick(parent, view, position, id);
				} else if(ServerConfig.getCurrentInstance().isLotusLiveEnvironment() && ServerConfig.getCurrentInstance().hasService("people")){
					ContactUtils.startShowContactWithName(getActivity(), ContactUtils.buildUserUri(member.getId()), member.getTitle() == null ? null : member.getTitle().getText());
				}
			}
		}
		@Override
		public int getContainerId() {
			return R.id.members_loader;
		}
		
		@Override
		public boolean handleFragmentMenuItem(MenuItem item) {
			// Does not inspect the item, so every menu item routed here opens AddMembersActivity
			// for this community's members URI, carrying the isExternal flag forward.
			Intent intent = new Intent(getActivity(), AddMembersActivity.class);	
			intent.setData(getPageUri());
			intent.putExtra("isExternal", getArguments().getBoolean("isExternal"));
			startActivity(intent);
			return true;
		}
		
		/**
		 * Queries the single membership row at communityMembersUri/<community id>/<active user
		 * id>. No row means false, and a present row is true only for the owner role, so a plain
		 * member also gets false.
		 */
		private boolean checkMembership(Context context) {
			Uri uri = Uri.withAppendedPath(Uri.withAppendedPath(CommunitiesProvider.communityMembersUri, getEntryId()), 
					AccountManager2.getActiveAccount().getUserId());
			
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, null, null, null, null);
				
				if (!cursor.moveToFirst()) {
					return false;
				}
				
				Member member = new Member();
				member.read(cursor);
				return CommunityUtils.isOwnerRole(member.getRole());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		@Override
		public boolean supportsFavorites() {
			return false;
		}
		
		private boolean isInactive(String userState){
			return "inactive".equals(userState);
		}
	}	
}
