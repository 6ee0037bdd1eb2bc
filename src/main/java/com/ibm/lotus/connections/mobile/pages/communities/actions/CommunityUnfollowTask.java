/*
 * Unfollows a community. The edit link stored in the entry's row is resolved against the
 * communities service to give the request URL, and the community row under the communities URI is
 * the target.
 */
package com.ibm.lotus.connections.mobile.pages.communities.actions;

import android.database.Cursor;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

/**
 * Unfollows a community using the edit link stored for the followed entry.
 */
public class CommunityUnfollowTask extends EditTransactionBase {

	@Override
	protected Uri getTargetUri() {
		return Uri.withAppendedPath(CommunitiesProvider.communitiesUri, getEntryUriSegment());
	}

	@Override
	protected String getUrl() {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(getEntryUri(), null, null, null, null);
			if(cursor.moveToFirst()) {
				// The row must have an EDITLINK column; otherwise getColumnIndex returns -1 and
				// getString fails.
				String editLink = cursor.getString(cursor.getColumnIndex("EDITLINK"));
				return ServerConfig.getCurrentInstance().buildUrlWithScheme("communities", editLink);
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		// With no cached row there is no edit link, so null is returned as the URL.
		return null;
	}
	
	@Override
	public int getRetryLimit() {
		return 1;
	}
	
	@Override
	public CharSequence getNotificationTitle() {
		return TextFormatUtils.formatWithAppName(context, R.string.err_unfollowing_resource);
	}

}
