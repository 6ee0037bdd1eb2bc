/*
 * Ignores a connection invitation. Unlike AcceptConnectionTask, it extends EditTransactionBase and
 * defines no getPath or updateEntry of its own, only the connection URL derived from the
 * invitation URI. One retry is allowed. On success it shows a toast and removes the "invite"
 * activities for this entry from the activity stream store.
 */
package com.ibm.lotus.connections.mobile.pages.profiles.actions;

import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamUrns;
import com.ibm.lotus.connections.mobile.providers.ActivityStreamProvider;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.services.ProfilesContentHandler;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;

public class IgnoreInvitationTask extends EditTransactionBase {
	private static final String COPYRIGHT  = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    @Override
	protected Uri getTargetUri() {
		return Uri.withAppendedPath(ProfilesProvider.PROFILES_URI, getEntryUriSegment());
	}

	@Override
	public int getRetryLimit() {
		// Allows one retry, whereas accepting allows none.
		return 1;
	}

	@Override
	protected String getUrl() {
		return ProfilesContentHandler.getConnectionUrl(getInvitationUri());
	}
	
	/**
	 * Defaults to the entry URI; it is protected, so a subclass can return a different one.
	 */
	protected Uri getInvitationUri() {
		return getEntryUri();
	}

	@Override
	public CharSequence getNotificationTitle() {
		return TextFormatUtils.formatWithAppName(context, R.string.err_ignoring_invitation);
	}
	
    @Override
    public void onSuccess() {
		Toast.makeText(context, R.string.msg_connection_ignored, Toast.LENGTH_LONG).show();
	    String path = getEntryUriSegment();
	    ActivityStreamProvider.deleteActivities(context, "invite", ActivityStreamUrns.toLsid(path), null);
    }
}
