/*
 * Shared base for bookmark edit transactions: the request body is entry XML built from the
 * Bookmark model plus the extra data, and prepare() stores the model locally under the parent URI
 * before the request is sent.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks.actions;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.bookmarks.model.Bookmark;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * A form to create or edit community bookmarks.
 */
public abstract class BaseBookmarkForm extends ModelEditTransaction {

	@Override
	protected String getPath() {
		return BookmarkXmlBuilder.buildEntryXml((Bookmark) model, getExtraData());
	}

	/**
	 * The id is set from the entry URI segment before the insert, so the stored row carries that
	 * id.
	 */
	@Override
	public void prepare() {
		((Bookmark) model).setIdAsString(getEntryUriSegment());
		context.getContentResolver().insert(getParentUri(), model.getContentValues());
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getString(R.string.err_bookmark_new);
	}

	@Override
	public int getRetryLimit() {
		// mark as not retryable
		return 0;
	}

	@Override
	protected StorableModelObject createModel() {
		return new Bookmark();
	}

}
