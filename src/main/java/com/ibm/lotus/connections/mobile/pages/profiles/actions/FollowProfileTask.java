/*
 * Follows a profile through the shared following transaction, with type "profile" and source
 * "profiles". The body is built by AtomEntryBuilder from the entry URI segment. prepare inserts a
 * FollowingRecord with that segment as its id under the following-profiles URI, and failures are
 * not retried.
 */
package com.ibm.lotus.connections.mobile.pages.profiles.actions;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.FollowingTransaction;
import com.ibm.lotus.connections.mobile.following.model.FollowingRecord;
import com.ibm.lotus.connections.mobile.providers.FollowingProvider;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;

public class FollowProfileTask extends FollowingTransaction {
	private static final String COPYRIGHT  = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected String getTypeParam() {
		return "profile";
	}
	
    @Override
	protected String getSourceParam() {
	    return "profiles";
    }

	@Override
	protected String getPath() {
		final String path = getEntryUriSegment();
		return AtomEntryBuilder.buildProfileEntry(path);
	}

	@Override
	protected Uri getTargetUri() {
		return Uri.withAppendedPath(ProfilesProvider.PROFILES_URI, getEntryUriSegment());
	}

	@Override
	public void prepare() {
        FollowingRecord record = new FollowingRecord();
		// The profile's entry segment doubles as the following record's id, so the local record
		// and the request refer to the same profile.
		record.setId(getEntryUriSegment());
		context.getContentResolver().insert(getParentUri(), record.getContentValues());
    }
	
	@Override
	protected Uri getParentUri() {
		return FollowingProvider.profilesUri;
	}

	@Override
	public CharSequence getNotificationTitle() {
		return TextFormatUtils.formatWithAppName(context, R.string.err_following_resource);
	}
	
	/**
	 * Zero means a failed follow is not retried.
	 */
	@Override
	public int getRetryLimit() {
		return 0;
	}
}
