/*
 * Accepts a pending connection invitation as an edit transaction with no model fetch and no
 * retries. getPath supplies a fixed Atom entry marking the connection as colleague with status
 * accepted, and getUrl supplies the connection URL derived from the invitation URI. updateEntry
 * sets the local row's STATUS to accepted. onSuccess shows a toast and deletes the matching
 * "invite" activities from the activity stream store.
 */
package com.ibm.lotus.connections.mobile.pages.profiles.actions;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamUrns;
import com.ibm.lotus.connections.mobile.profiles.model.Connection;
import com.ibm.lotus.connections.mobile.providers.ActivityStreamProvider;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.services.ProfilesContentHandler;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.pelrara.android.common.model.StorableModelObject;

public class AcceptConnectionTask extends ValuesEditTransaction {
	private static final String COPYRIGHT  = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    @Override
	protected boolean usesModelFetch() {
		return false;
	}

    @Override
    public String getPath() {
		// Despite its name, this returns the request body: an Atom entry whose categories set type
		// connection, connection type colleague and status accepted. The body is the same for
		// every invitation.
		final String invitation = "<entry xmlns=\"http://www.w3.org/2005/Atom\">" +
				"<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"connection\" />" +
				"<category scheme=\"http://www.ibm.com/xmlns/prod/sn/connection/type\" term=\"colleague\" />" +
				"<category scheme=\"http://www.ibm.com/xmlns/prod/sn/status\" term=\"accepted\" />" +
				"<content type=\"html\">just friends of Alex</content>" +
				"</entry>";
		return invitation;
    }

    @Override
    protected StorableModelObject createModel() {
        return new Connection();
    }

	@Override
	protected Uri getTargetUri() {
		return Uri.withAppendedPath(ProfilesProvider.PROFILES_URI, getEntryUriSegment());
	}

	@Override
	public CharSequence getNotificationTitle() {
		return TextFormatUtils.formatWithAppName(context, R.string.err_accepting_invitation);
	}
	
	@Override
	public int getRetryLimit() {
		// Zero means a failed accept is not retried.
		return 0;
	}

	/**
	 * Defaults to the entry URI; it is protected, so a subclass can return a different one.
	 */
	protected Uri getInvitationUri() {
		return getEntryUri();
	}
	
	@Override
	protected void updateEntry(Context context) {
		// Sized for the single STATUS column being changed.
		ContentValues values = new ContentValues(1);
		values.put("STATUS", "accepted");
		context.getContentResolver().update(getInvitationUri(), values, null, null);
	}

	@Override
	protected String getUrl() {
		return ProfilesContentHandler.getConnectionUrl(getInvitationUri());
	}

    @Override
    public void onSuccess() {
		Toast.makeText(context, R.string.msg_connection_accepted, Toast.LENGTH_LONG).show();
	    String path = getEntryUriSegment();
	    // The entry URI segment is converted with ActivityStreamUrns.toLsid, so that the "invite"
	    // activities for this connection can be matched and removed.
	    ActivityStreamProvider.deleteActivities(context, "invite", ActivityStreamUrns.toLsid(path), null);
    }
}
