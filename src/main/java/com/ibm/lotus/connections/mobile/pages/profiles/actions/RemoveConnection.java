/*
 * Removes a colleague connection to a profile. The base transaction does the work, and this
 * subclass supplies the local profile URI, the server URL, a retry limit and the user messages.
 * The profile is named by the entry URI that the base class holds.
 */
package com.ibm.lotus.connections.mobile.pages.profiles.actions;

import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.services.ProfilesContentHandler;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;

public class RemoveConnection extends EditTransactionBase{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    "
			+ "All Rights Reserved. US Government Users Restricted Rights - Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	@Override
	protected Uri getTargetUri() {
		// The target is the profile row under the profiles content URI, keyed by the last segment
		// of the entry URI.
		return Uri.withAppendedPath(ProfilesProvider.profilesUri, getEntryUriSegment());
	}

	@Override
	public int getRetryLimit() {
		return 3;
	}

	@Override
	protected String getUrl() {
		// The server URL is derived from the full entry URI, not only from its last segment.
		return ProfilesContentHandler.getConnectionUrl(getEntryUri());
	}

	@Override
	public CharSequence getNotificationTitle() {
		return TextFormatUtils.formatWithAppName(context, R.string.err_removing_connection);
	}

	@Override
	public void onSuccess() {
		// A long toast tells the user the connection is gone. The failure case uses the
		// notification title above instead.
		Toast.makeText(context, R.string.msg_connection_removed, Toast.LENGTH_LONG).show();
	}

}
