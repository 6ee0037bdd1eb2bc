/*
 * Posts an edit and mirrors the result into a local content entry. performRequest uploads any
 * attachments, then either reads the response into a model object and keeps its content values, or
 * reads only the Location header. persist then deletes the local entry on failure, or updates or
 * inserts it with those values on success.
 */
package com.ibm.lotus.connections.mobile.editing;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public abstract class ModelEditTransaction extends EditTransaction {

	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-S68, Copyright Sample Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
	
	
	protected abstract String getPath();

	/**
	 * Content values from the server response; when null, a successful persist leaves the local
	 * entry untouched.
	 */
	protected ContentValues values;

	/**
	 * Set from the Location header, and only when usesModelFetch() is false.
	 */
	protected Uri locationUri;
	
	/**
	 * Whether the response is read into a model object; otherwise only the Location header is read.
	 * Defaults to true.
	 */
	protected boolean usesModelFetch() {
		return true;
	}

	@Override
	public void performRequest() throws IOException {
		
		if (attachments != null)
			uploadAttachments();
		
		if (usesModelFetch()) {
		setModelObject(AtomClient.getInstance().post(getUrl(), getPath(), createFetchModel(), shouldFetchParams()));

		if (getModelObject() != null && getModelObject() instanceof StorableModelObject)
			values = ((StorableModelObject) getModelObject()).getContentValues();
		}
		else {
			HttpResponse response = AtomClient.getInstance().post(getUrl(), getPath());
			if (response != null) {
				Header header = response.getFirstHeader("Location");
				if (header != null)
					locationUri = Uri.parse(header.getValue());
				// The body is consumed because only the header is read.
				MobileFileUtils.consumeEntity(response.getEntity());
			}
		}
	}

	protected boolean shouldFetchParams() {
		return true;
	}
	
	protected ModelObject createFetchModel() {
		return createModel();
	}

	@Override
	public void persist() {
		
		ContentResolver contentResolver = context.getContentResolver();
		
		Cursor c = null;
		boolean entryExists;
		try {
			// Whether the entry exists decides update versus insert on success, and whether there
			// is anything to delete on failure.
			c = contentResolver.query(getEntryUri(), null, null, null, null);
			entryExists = c.moveToFirst();
		} finally {
			if (c != null)
				c.close();
		}

		if (!isSuccess()) {
			// Delete entry from database
			Uri uri = DataProvider.forceUri(getEntryUri());
			if (entryExists)
				context.getContentResolver().delete(uri, null, null);
		}
		else {
			// A new entry is inserted under getParentUri(), which is the entry URI without its
			// last segment.
			if (values != null) {
				if (entryExists)
					contentResolver.update(getEntryUri(), values, null, null);
				else
					contentResolver.insert(getParentUri(), values);
			}
			
			onSuccess();
		}
	}
	
}
