/*
 * Reposts an existing entry by posting a "bump" verb for it to the @me/@all/@all stream, then
 * opens the new entry that the server returns. It keeps no local model, because createModel
 * returns null. persist reports both outcomes and does not call the base persist.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions2;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamEntry;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.JsonEntry;
import com.ibm.lotus.connections.mobile.services.ActivityStreamHelper;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;

public class ActivityStreamRepost extends ModelEditTransaction {
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme Holdings, 5724-S68, Copyright Acme Holdings 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Holdings.";

	@Override
	protected String getPath() {
		// The body names the entry by its entry URI segment; for the segment "abc" it is
		// {"verb":"bump","id":"abc"}.
		return "{\"verb\":\"bump\",\"id\":\"" + getEntryUriSegment() + "\"}";
	}

	@Override
	protected String getUrl() {
		return ActivityStreamHelper.resolveOpenSocialUrl("/basic/rest/activitystreams/@me/@all/@all", false);
	}

	@Override
	public void performRequest() throws IOException {
		JsonEntry<ActivityStreamEntry> requestEntry = new JsonEntry<ActivityStreamEntry>(ActivityStreamEntry.class);
		AtomClient.getInstance().post(getUrl(), getPath(), requestEntry, "application/json");
		ActivityStreamEntry reposted = requestEntry.getEntry();
		// A null response entry or a missing id ends the method here; only a returned id leads to
		// opening the entry.
		String newEntryId = reposted != null ? reposted.getIdAsString() : null;
		if (newEntryId != null) {
			// wait briefly, then open the reposted entry
			try {
				// Sleeps 3000 ms before opening; an interrupt skips opening the entry.
				Thread.sleep(3000);
				// The new id is encoded and appended to the parent stream URI, so it reads as a
				// single path segment.
				Uri entryUri = Uri.withAppendedPath(getParentUri(), Uri.encode(newEntryId));
				IntentBuilder builder = ServiceRegistry.getService(IntentBuilder.class);
				Intent intent = builder.createIntent(context, entryUri, 2, true);
				builder.startIntent(context, intent);
			} catch (InterruptedException e) {
				// ok
			}
		}
	}

	@Override
	protected Uri getTargetUri() {
		return getParentUri();
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getString(R.string.err_update_repost);
	}

	@Override
	public int getRetryLimit() {
		return 2;
	}

	@Override
	protected StorableModelObject createModel() {
		return null;
	}

	@Override
	public void persist() {
		// errorMsg holds the success message too; a toast is shown either way.
		int errorMsg = isSuccess() ? R.string.update_reposted : R.string.err_update_repost;
		Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
	}

}
