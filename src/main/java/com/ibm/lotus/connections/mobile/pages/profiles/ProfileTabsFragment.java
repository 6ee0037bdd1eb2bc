/*
 * A sections page for one person's business card, with BusinessCardFragment as header and a single
 * BusinessCardDetailFragment section. newInstance stores the person's id under EXTRA_UID, and
 * getPageUri reads it back onto businessCardUri.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;

import java.util.List;

public class ProfileTabsFragment extends ProfileSectionsPage {

	/**
	 * Use this factory so the id argument that getPageUri needs is in place.
	 */
	public static ProfileTabsFragment newInstance(String entryId) {
		
		Bundle args = new Bundle();
		args.putString(Intent.EXTRA_UID, entryId);
		
		ProfileTabsFragment page = new ProfileTabsFragment();
		page.setArguments(args);
		
		return page;
	}
	
	@Override
	protected Fragment createHeaderFragment() {
		return new BusinessCardFragment();
	}
	
	@Override
	protected List<List<Fragment>> buildFavoriteItem() {
		
		// One inner list gives one section holding the detail fragment.
		List<List<Fragment>> children = new java.util.ArrayList<List<Fragment>>();
		children.add(fragmentList(new BusinessCardDetailFragment()));
		
		return children;
	}
	
	@Override
	public Uri getPageUri() {
		
		return Uri.withAppendedPath(ProfilesProvider.businessCardUri, getArguments().getString(Intent.EXTRA_UID));
	}
}
