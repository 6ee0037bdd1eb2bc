/*
 * Sends an edit for an existing entry and, on success only, writes the resulting content values to
 * it. The local model's values are taken first. When usesModelFetch() is true they are replaced by
 * the values of the model the server returns, if any; otherwise a PUT is sent and its body
 * discarded.
 */
package com.ibm.lotus.connections.mobile.editing;

import android.content.ContentValues;
import android.content.Context;

import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;

import org.apache.http.HttpResponse;

public abstract class ValuesEditTransaction extends EditTransaction {

	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-S68, Copyright Sample Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
	
	
	protected ContentValues values;
	
	protected abstract String getPath();
	
	/**
	 * Does nothing without an entry URI.
	 */
	protected void updateEntry(Context context) {
		if (getEntryUri() != null)
			context.getContentResolver().update(getEntryUri(), values, null, null);
	}
	
	@Override
	public void persist() {
		// A failed transaction leaves the local entry as it was.
		if (isSuccess()) {
			updateEntry(context);
			onSuccess();
		}
	}
	
	/**
	 * Whether the response is read into a model object whose values replace the stored ones.
	 * Defaults to true.
	 */
	protected boolean usesModelFetch() {
		return true;
	}
	

	@Override
	public void performRequest() throws IOException {
		
		if (attachments != null)
			uploadAttachments();
		
		if (model != null)
			values = model.getContentValues();
		
		if (usesModelFetch()) {
		
			StorableModelObject r = AtomClient.getInstance().post(getUrl(), getPath(), createModel());

			if (r != null)
				values = r.getContentValues();
		}
		else {
			HttpResponse r = AtomClient.getInstance().put(getUrl(), getPath());
			if (r != null)
				MobileFileUtils.consumeEntity(r.getEntity());
		}
		
	}
}
