/*
 * Entry activity that opens the profile matching the address in the EXTRA_EMAIL extra.
 * onZipStarted first tries ProfileHelper's lookup, and on a hit it opens that profile and returns
 * true. On a miss it returns false, and onFinish returns the provider's by-email URI for the same
 * address. The loading text names the address, and err_profile_not_found is the error message.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.LoaderEntryActivity;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;

public class LoadProfileForEmailAddress extends LoaderEntryActivity {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Inc. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.";

	@Override
	protected String getLoadingText() {
		return getString(R.string.loading_profile_for, getEmailAddress());
	}

	@Override
	protected boolean onZipStarted() {
		Profile profile = ProfileHelper.loadProfileByKey(this, getEmailAddress());
		if (profile != null) {
			ProfileHelper.openProfile(this, profile.getId());

			return true;
		}
		return false;
	}

	@Override
	protected Uri onFinish() {
		return ProfilesProvider.getProfileByEmailUri(getEmailAddress());
	}

	private String getEmailAddress() {
		Bundle extras = getIntent().getExtras();
		// A null address results when the intent has no extras; the loading text and both lookups
		// then receive null.
		return (extras == null) ? null : extras.getString(Intent.EXTRA_EMAIL);
	}

	@Override
	protected int getErrorMessageId() {
		return R.string.err_profile_not_found;
	}
}
