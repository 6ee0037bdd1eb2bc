/*
 * Joins a community. The inherited member request adds the user, and after a successful request
 * the cached community row is marked as one the user belongs to.
 */
package com.ibm.lotus.connections.mobile.pages.communities.actions;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Community;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;

/**
 * POSTs a community member entry to the server. Doing so will join the
 * community, and write it to the local database.
 */
public class CommunityJoinTask extends CommunityMemberTask {

	@Override
	public CharSequence getNotificationTitle() {
		return context.getText(R.string.err_join_community);
	}
	
	@Override
	public void persist() {
		// The base persist runs first, whatever the outcome; the community row is only touched
		// when the request succeeded.
		super.persist();
		if(isSuccess()) {
			Uri uri = Uri.withAppendedPath(CommunitiesProvider.communitiesUri, getCommunityUuid());
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, null, null, null, null);
				// If the community is not cached locally, nothing is updated. Otherwise the whole
				// row is read, its member flag is set to "true", and the row is written back.
				if(cursor.moveToFirst()) {
					Community community = new Community();
					community.read(cursor);
					community.setIsMember("true");
					ContentValues values = community.getContentValues();
					context.getContentResolver().update(uri, values, null, null);
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}
	}

}
