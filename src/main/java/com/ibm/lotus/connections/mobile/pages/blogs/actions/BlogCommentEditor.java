/*
 * Posts a new comment on a blog entry as an edit transaction. Once the comment succeeds, it raises
 * the local comment count and may open a follow-up URI. The comment model is serialized to XML for
 * the request, the URL is derived from the entry URI, and the target is the parent URI.
 */
package com.ibm.lotus.connections.mobile.pages.blogs.actions;

import android.content.Intent;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.blogs.model.Comment;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class BlogCommentEditor extends ModelEditTransaction {
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-S68, Copyright Acme Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

	@Override
	protected String getPath() { return BlogXmlBuilder.buildCommentXml((Comment)model); }
	
	@Override
	protected String getUrl() {
		String format = "/<arg1>/api/comments";
		// Path segment 1 of the entry URI fills the placeholder. For segments [a, h1, p9], the
		// relative URL becomes /h1/api/comments before buildServiceUrl adds the blogs service
		// base.
		String url = format.replace("<arg1>", getEntryUri().getPathSegments().get(1));
		return ServerConfig.getCurrentInstance().buildServiceUrl(url, "blogs");
	}
	
	@Override
	protected Uri getTargetUri() { return getParentUri(); }
	
	@Override
	public CharSequence getNotificationTitle() { return context.getText(R.string.err_add_comment); }
	
	@Override
	protected StorableModelObject createModel() {
		return new Comment();
	}

	@Override
	public int getRetryLimit() {
		// Allows up to five retries, more than the other blog transactions here.
		return 5;
	}
	
	// Need to increment the local comment count after a successful edit 
	@Override
	protected void onSuccess() {
		// Segment 2 of the entry URI names the entry whose stored count is raised by one.
		BlogsProvider.incrementCommentCount(context, getEntryUri().getPathSegments().get(2), 1);
		openCommentUri();
	}
	
	private void openCommentUri() {
		// When there is no extra URI, nothing is opened after success.
		Uri uri = getExtraUri();
		if (uri != null) {
			IntentBuilder builder = ServiceRegistry.getService(IntentBuilder.class);
			Intent intent = builder.createIntent(context, uri, 0, true);
			builder.startIntent(context, intent);
		}
	}
}
