/*
 * Entry activity that opens a profile named by the "key" string extra. onZipStarted resolves the
 * key to a profile id through ProfileHelper, and when the id is non-empty it opens that profile
 * and returns true. A null or empty id returns false, and onFinish then returns the provider's
 * by-key URI for the same key.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.LoaderEntryActivity;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;

public class LoadProfileForKey extends LoaderEntryActivity {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Inc. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

	@Override
	protected String getLoadingText() {
		return getString(R.string.loading);
	}

	@Override
	protected boolean onZipStarted() {
		String profileId = ProfileHelper.resolveProfileId(this, getKey());
		if (!TextUtils.isEmpty(profileId)) {
			ProfileHelper.openProfile(this, profileId);
			return true;
		}
		return false;
	}

	@Override
	protected int getErrorMessageId() {
		return R.string.err_profile_not_found;
	}

	@Override
	protected Uri onFinish() {
		return ProfilesProvider.getProfileByKeyUri(getKey());
	}

	private String getKey() {
		// getStringExtra returns null when the key extra is absent.
		return getIntent().getStringExtra("key");
	}

}
