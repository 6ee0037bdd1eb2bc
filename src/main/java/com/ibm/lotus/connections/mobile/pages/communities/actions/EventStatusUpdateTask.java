package com.ibm.lotus.connections.mobile.pages.communities.actions;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.communities.model.Event;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Updates the stored event once the request has succeeded and notifies the
 * related event content URI.
 */
public abstract class EventStatusUpdateTask extends EditTransactionBase {

	@Override
	protected StorableModelObject createModel() {
		return new Event();
	}

	@Override
	public void persist() {
		if (isSuccess()) {
			ContentResolver resolver = context.getContentResolver();
			// The stored row is updated before notifyChange, so observers that reload see the new
			// values. Nothing is written unless the request succeeded.
			resolver.update(getEntryUri(), getValues(), null, null);
			resolver.notifyChange(getContentUri(((Event) model).getCommunityUuid()), null);
		}
	}

	/**
	 * Subclass should return the custom data they wish to save here.
	 */
	protected abstract ContentValues getValues();
	/**
	 * Receives the community UUID of the event, not the event id.
	 */
	protected abstract Uri getContentUri(String sourceUid);

}
