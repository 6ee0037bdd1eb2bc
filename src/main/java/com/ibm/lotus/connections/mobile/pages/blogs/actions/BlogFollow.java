/*
 * Follows a blog by producing an Atom entry with three categories: source "blogs", resource-type
 * "blog", and resource-id set to the entry URI segment. getSourceParam and getTypeParam return the
 * same "blogs" and "blog" values as plain strings. Results target FollowingProvider.blogsUri.
 */
package com.ibm.lotus.connections.mobile.pages.blogs.actions;

import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.FollowingTransaction;
import com.ibm.lotus.connections.mobile.providers.FollowingProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;

/**
 * Performs a follow operation for a particular blog.
 */
public class BlogFollow extends FollowingTransaction {
	
	@Override
	protected String getPath() {
		
		// The resource id is HTML-encoded so that quotes or ampersands in the segment cannot break
		// out of the term attribute.
		return "<entry>" +
		  "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/source\" term=\"blogs\"/>" +
		  "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/resource-type\" term=\"blog\"/>" +
		  "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/resource-id\" term=\"" + TextUtils.htmlEncode(getEntryUriSegment()) + "\"/>" +
		"</entry>";
		
	}

	@Override
	protected Uri getTargetUri() {
		return FollowingProvider.blogsUri;
	}
	
	@Override
	public CharSequence getNotificationTitle() {
		return TextFormatUtils.formatWithAppName(context, R.string.err_following_resource);
	}
	
	@Override
	public int getRetryLimit() {
		// Six retries are allowed.
		return 6;
	}

	@Override
	protected String getSourceParam() {
		return "blogs"; //$NON-NLS-1$
	}

	@Override
	protected String getTypeParam() {
		return "blog"; //$NON-NLS-1$
	}


}
