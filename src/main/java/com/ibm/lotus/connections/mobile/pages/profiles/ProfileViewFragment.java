/*
 * Shows contact information for a single profile loaded from profilesUri with the entry id
 * appended. Loaded entries are treated as Profile objects and converted to ContactInfo for
 * display. A failed load shows the not-found error only when the profile is also absent locally. A
 * page-view event is sent only when the profile carries a key and a uid.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.model.adapter.ContactInfo;
import com.ibm.lotus.connections.mobile.model.adapter.ProfileContactConverter;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Profile Info Fragment
 */
public class ProfileViewFragment  extends ProfileContactInfoFragment {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, "
			+ "Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected void onLoadFailed(int failureCode, boolean isCachedData, String failureMessage, Bundle resultBundle) {
		super.onLoadFailed(failureCode, isCachedData, failureMessage, resultBundle);

		// Failure code 0 alone is not enough; the error is shown only if ProfileHelper also finds
		// no stored profile for this entry id.
		if (failureCode == 0 && !ProfileHelper.profileExists(getActivity(), getEntryId())) {
			showNotFoundError();
		}
	}

	@Override
	protected boolean shouldSendMetrics() {
		boolean sentEvent = false;

		// All three values must be non-empty; otherwise no event is sent and the method returns
		// false.
		final String emailHash = getProfile().getKey();
		// The last path segment of the page URI is the entry id appended in getPageUri.
		final String uri = getPageUri().getLastPathSegment();
		final String userId = getProfile().getUid();

		if (!TextUtils.isEmpty(uri) && !TextUtils.isEmpty(emailHash) && !TextUtils.isEmpty(userId)) {
			// With key abc, this gives /profileView.do?key=abc, which is then appended to the
			// configured profiles service path.
			final String urlPart = "/profileView.do?key=<arg1>".replace("<arg1>", emailHash);
			String emailPart = uri;
			String appId = EventTracker.PROFILES;
			String assetId = userId;
			String activity = "ProfilesView";
			String actionTag = "READ";
			String appPart = ServerConfig.getCurrentInstance().getServicePath("profiles");
			String utmSource = appPart + urlPart;

			EventTracker.trackEventWithLink(getActivity(), appId, activity, actionTag, emailPart, assetId, utmSource);

			sentEvent = true;
		}

		return sentEvent;
	}

	protected Profile getProfile() {
		// Casts the inherited entry; this is null until a profile has loaded.
		return (Profile) entry;
	}

	@Override
	protected ContactInfo toConnection(StorableModelObject data) {
		return new ProfileContactConverter((Profile) data);
	}

	@Override
	protected StorableModelObject createModel() {
		return new Profile();
	}

	@Override
	public Uri getPageUri() {
		// The same URI feeds the loader and the metrics segment in shouldSendMetrics.
		return Uri.withAppendedPath(ProfilesProvider.profilesUri, getEntryId());
	}

	@Override
	protected boolean usesCustomPhone() {
		return true;
	}

	@Override
	protected boolean usesCustomEmail() {
		return true;
	}

}
