/*
 * Marks an entry as saved. It gives StoredActionBase the key "SAVED", the name "saved", an active
 * flag of true and the @me/@saved/@all collection, and it reports the outcome in a toast.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions2;

import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.ActivityStreamProvider;

public class ActivityStreamSave extends StoredActionBase {
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme Holdings, 5724-S68, Copyright Acme Holdings 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Holdings.";

	@Override
	protected String getActionKey() {
		return "SAVED";
	}

	@Override
	protected String getActionName() {
		return "saved";
	}

	@Override
	protected boolean isActive() {
		// true turns the flag on here; ActivityStreamUnsave returns false for the same key and
		// collection.
		return true;
	}

	@Override
	protected Uri getCollectionUri() {
		return ActivityStreamProvider.buildActivityUri("@me", "@saved", "@all");
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getString(R.string.err_update_save);
	}

	@Override
	public int getRetryLimit() {
		return 0;
	}

	@Override
	public void persist() {
		super.persist();
		// A toast follows the base persist whether it succeeded or not.
		int errorMsg = isSuccess() ? R.string.update_saved : R.string.err_update_save;
		Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
	}

}
