/*
 * List page of the user's invitations, read from ProfilesProvider.invitationsUri. createModel
 * returns a new Connection through buildFavoriteItem, and bindItem hands each item to its row
 * view.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.net.Uri;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.profiles.model.Connection;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.views.ListItem;
import com.pelrara.android.common.model.StorableModelObject;

public class InvitationsPage extends BaseListFragment{

	@Override
	protected StorableModelObject createModel() {
		return buildFavoriteItem();
	}

	@Override
	protected boolean isHeaderEnabled() {
		return true;
	}

	@Override
	public int getTitleResId() {
		return R.string.profiles_my_invitations;
	}

	@Override
	public int getContainerId() {
		return R.id.profiles_invitations_container;
	}

	@Override
	public Uri getPageUri() {
		return ProfilesProvider.invitationsUri;
	}

	protected Entry buildFavoriteItem(){
		return new Connection();
	}

	@Override
	public void bindItem(StorableModelObject item, View view) {
		((ListItem)view).bind(item);
	}

	@Override
	protected int getItemLayout() {
		return R.layout.profiles_invitation_list_item;
	}
	
	@Override
	public boolean supportsFavorites(){
		return true;
	}

	@Override
	protected void createAdapter() {
		super.createAdapter();
		// Sets the drawable and the two strings shown when there are no invitations.
		listView.setEmptyState(R.drawable.empty_profile, R.string.update_all_quiet, R.string.no_invitations);
	}	

}
