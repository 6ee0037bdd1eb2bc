/*
 * Sends a notification about a bookmark to another user. The body is notification XML built from
 * an Entry model and the extra data, and it is posted to the notify service URL. There is no entry
 * URI and no model fetch. persist() writes nothing locally and only shows the confirmation toast
 * through onSuccess() when isSuccess() holds.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks.actions;

import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.providers.BookmarksProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * A form to notify a user of a bookmark.
 */
public class BookmarkNotifyForm extends ModelEditTransaction {

	@Override
	protected String getPath() {
		return buildEntryBody();
	}

	@Override
	protected String getUrl() {
		return ServerConfig.getCurrentInstance().buildServiceUrl("/api/notify", "dogear");
	}

	@Override
	protected Uri getTargetUri() {
		return BookmarksProvider.SENT_URI;
	}

	@Override
	protected Uri getEntryUri() {
		return null;
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getText(R.string.err_bookmark_notification);
	}

	@Override
	public int getRetryLimit() {
		return 0;
	}

	@Override
	protected StorableModelObject createModel() {
		return new Entry();
	}

	private String buildEntryBody() {
		return BookmarkXmlBuilder.buildNotificationXml((Entry) model, getExtraData());
	}

	@Override
	protected boolean usesModelFetch() {
		return false;
	}

	@Override
	public void onSuccess() {
		// Display a transient notification about completion
		Toast.makeText(context, R.string.bookmark_notify_confirmation, Toast.LENGTH_LONG).show();
	}

	@Override
	public void persist() {
		if (isSuccess()) {
			onSuccess();
		}
	}
}
