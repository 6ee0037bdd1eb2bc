package com.ibm.lotus.connections.mobile.pages.communities.actions;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.communities.model.Event;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts an event status change and, once the request has succeeded, updates
 * the stored event and notifies the related event content URI.
 */
public abstract class EventStatusPostTask extends ModelEditTransaction {
	@Override
	protected String getPath() {
		// Requests are sent with no body; the status change is carried entirely by the URL from
		// getUrl().
		return null;
	}

	@Override
	protected Uri getTargetUri() {
		return entryUri;
	}

	@Override
	protected StorableModelObject createModel() {
		return new Event();
	}

	/**
	 * Runs only after success: the event row is updated with getValues(), then the community's
	 * event URI is notified.
	 */
	@Override
	public void persist() {
		if (isSuccess()) {
			ContentResolver resolver = context.getContentResolver();
			resolver.update(getEntryUri(), getValues(), null, null);
			resolver.notifyChange(getContentUri(((Event) model).getCommunityUuid()), null);
		}
	}

	/**
	 * Subclass should return the custom data they wish to save here.
	 */
	protected abstract ContentValues getValues();

	protected abstract Uri getContentUri(String sourceUid);
	
	@Override
	public void performRequest() throws IOException {
		// The Content-Type header is set explicitly even though the body is null.
		Map<String, String> headers = new HashMap<String, String>(1);
		headers.put("Content-Type", "application/atom+xml");
		// The response is parsed into a fresh model from createModel(). A null response leaves
		// values as it was.
		StorableModelObject response = AtomClient.getInstance().post(getUrl(), getPath(), createModel(), headers);

		if (response != null) {
			values = response.getContentValues();
		}
	}
}
