/*
 * Main profile screen that stacks section fragments under a ProfileEditingPage header. Which
 * sections appear depends on whether the profile is the viewer's own and on the VISITOR role. The
 * page URI comes from the EXTRA_UID argument set in newInstance.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.ArrayList;
import java.util.List;

public class ProfileMainPage extends ProfileSectionsPage{
	public static ProfileMainPage newInstance(String userId){
		ProfileMainPage page = new ProfileMainPage();
		Bundle args = new Bundle();
		args.putString(Intent.EXTRA_UID, userId);
		page.setArguments(args);
		return page;
	}


	@Override
	protected List<List<Fragment>> buildFavoriteItem() {
		List<List<Fragment>> fragments = new ArrayList<List<Fragment>>();
		fragments.add(fragmentList(new ProfileNetworkFragment()));
		fragments.add(fragmentList(new ProfileInfoBoxesFragment()));
		// The common section is added only when viewing someone else's profile.
		if(!AccountManager2.getActiveAccount().getUserId().equals(getProfileId())){
			fragments.add(fragmentList(new ProfileCommonFragment()));
		}
		
		fragments.add(fragmentList(new ProfileViewFragment()));
		fragments.add(fragmentList(new ProfileTagsFragment()));
		// Accounts with the VISITOR role get no about section.
		if(!ServerConfig.getCurrentInstance().hasRole("VISITOR")){
			fragments.add(fragmentList(ProfileAboutFragment.newInstance(true)));
		}
		return fragments;
	}

	@Override
	protected Fragment createHeaderFragment() {
		return new ProfileEditingPage();
	}


	@Override
	public Uri getPageUri() {
		// Needs the arguments from newInstance; the EXTRA_UID value is appended to profilesUri.
		return Uri.withAppendedPath(ProfilesProvider.profilesUri, getArguments().getString(Intent.EXTRA_UID));
	}
}
