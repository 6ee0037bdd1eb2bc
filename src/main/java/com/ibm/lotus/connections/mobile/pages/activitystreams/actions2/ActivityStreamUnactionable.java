/*
 * Clears the actionable flag on an entry. It gives StoredActionBase the key "ACTIONABLE", the name
 * "actionable", an active flag of false and the @me/@actions/@all collection.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions2;

import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.ActivityStreamProvider;

public class ActivityStreamUnactionable extends StoredActionBase {
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme Holdings, 5724-S68, Copyright Acme Holdings 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Holdings.";

	@Override
	protected String getActionKey() {
		return "ACTIONABLE";
	}

	@Override
	protected String getActionName() {
		return "actionable";
	}

	@Override
	protected boolean isActive() {
		// Returns false, the same setting ActivityStreamUnsave uses where ActivityStreamSave
		// returns true.
		return false;
	}

	@Override
	protected Uri getCollectionUri() {
		return ActivityStreamProvider.buildActivityUri("@me", "@actions", "@all");
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getString(R.string.err_update_unactionable);
	}

	@Override
	public int getRetryLimit() {
		// Allows up to seven retries, more than the save and unsave actions allow.
		return 7;
	}

	@Override
	public void persist() {
		super.persist();

		// Only failure shows a toast.
		if (!isSuccess()) {
			Toast.makeText(context, R.string.err_update_unactionable, Toast.LENGTH_LONG).show();
		}
	}

}
