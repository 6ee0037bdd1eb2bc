/*
 * Unfollows a resource by reading the stored edit link of the profile entry and turning it into a
 * full profiles service URL. getUrl queries the content provider at the entry URI and uses the
 * EDITLINK column of the first row. The base transaction sends the request and allows one retry.
 */
package com.ibm.lotus.connections.mobile.pages.profiles.actions;

import android.database.Cursor;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class UnfollowResource extends EditTransactionBase {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    "
			+ "All Rights Reserved. US Government Users Restricted Rights - Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	@Override
	protected Uri getTargetUri() {
		return Uri.withAppendedPath(ProfilesProvider.profilesUri, getEntryUriSegment());
	}

	@Override
	protected String getUrl() {
		Cursor c = null;
		
		try {
			c = context.getContentResolver().query(getEntryUri(), null, null, null, null);
			// Only the first row is read. With no rows the method falls through to the null
			// return.
			if (c.moveToFirst()) {
				// The query result must contain an EDITLINK column.
				String editlink = c.getString(c.getColumnIndex("EDITLINK"));
				return ServerConfig.getCurrentInstance().buildUrlWithScheme("profiles", editlink);
			}
		}
		finally {
			if (c != null) {
				// Closing in finally releases the cursor both on return and when an exception is
				// thrown.
				c.close();
			}
		}
		// When no stored entry is found there is no URL, and the caller receives null.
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
