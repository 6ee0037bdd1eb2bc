/*
 * Profile list of the people managed by a given person; the page URI is peopleManagedUri with the
 * entry id appended, so id abc gives peopleManagedUri/abc.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;

public class ManagedPeoplePage extends ProfileListFragment{

	@Override
	public Uri getPageUri() {
		return Uri.withAppendedPath(ProfilesProvider.peopleManagedUri, getEntryId());
	}

	@Override
	public int getTitleResId() {
		return R.string.people_managed;
	}

	@Override
	public int getContainerId() {
		return R.id.people_managed_container;
	}	
	
}
