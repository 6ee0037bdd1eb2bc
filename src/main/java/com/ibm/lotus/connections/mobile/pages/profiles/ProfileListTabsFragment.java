/*
 * A sections page whose header is an editing page and whose only section holds an EditProfilePage.
 * Its URI is the profiles URI with the EXTRA_UID argument appended.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;

import java.util.List;

public class ProfileListTabsFragment extends ProfileSectionsPage {
	
	@Override
	protected Fragment createHeaderFragment() {
		
		return ProfileEditingPage.newEditing(true);
	}
	
	@Override
	protected List<List<Fragment>> buildFavoriteItem() {
		
		// One inner list gives one section holding one fragment.
		List<List<Fragment>> children = new java.util.ArrayList<List<Fragment>>();
		children.add(fragmentList(new EditProfilePage() ));
		
		return children;
	}

	@Override
	public Uri getPageUri() {
		
		// The arguments must carry EXTRA_UID.
		return Uri.withAppendedPath(ProfilesProvider.profilesUri, getArguments().getString(Intent.EXTRA_UID));
	}
}
