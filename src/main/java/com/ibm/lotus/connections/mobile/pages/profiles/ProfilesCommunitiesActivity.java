/*
 * Community activity that shows, through CommunityContentFragment, the content of the entry whose
 * URI is the launching intent's data.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.communities.BaseCommunityActivity;

public class ProfilesCommunitiesActivity extends BaseCommunityActivity {

	@Override
	protected Fragment createFragment() {
		return CommunityContentFragment.newInstanceForEntry(getIntent()
				.getData());
	}

}
