/*
 * Creates a new blog through the blogs service as an edit transaction. prepare stores the blog row
 * locally under the user's blog list before the request. XML built from the model and the extra
 * data forms the request. Success is reported with a toast, and failure through the notification
 * title.
 */
package com.ibm.lotus.connections.mobile.pages.blogs.actions;

import android.content.ContentResolver;
import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.Blog;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class BlogEditor extends ModelEditTransaction {
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-S68, Copyright Acme Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

	@Override
	protected StorableModelObject createModel() { return createBlog(); }
	/**
	 * Hook that returns the model instance; a subclass can override it to supply a different Entry
	 * type.
	 */
	protected Entry createBlog() { return new Blog(); }
	
	/**
	 * The id comes from the entry URI segment so the local row matches the transaction's entry;
	 * the row is then inserted under the parent URI.
	 */
	@Override
	public void prepare() {
		((Blog)model).setIdAsString(getEntryUriSegment());
		ContentResolver resolver = context.getContentResolver();
		resolver.insert(getParentUri(), model.getContentValues());
	}
	
	@Override
	protected Uri getTargetUri() { return getParentUri(); }
	/**
	 * Overriding the parent makes both the local insert in prepare and the target URI point at the
	 * user's blog list.
	 */
	@Override
	protected Uri getParentUri() { return BlogsProvider.MY_BLOGS_URI; }
	
	@Override
	protected String getPath() { return BlogXmlBuilder.buildBlogXml((Blog)model, getExtraData()); }

	@Override
	protected String getUrl() {
		String url = "/"+BlogsProvider.getBlogHandle()+"/api/blogs";
		return ServerConfig.getCurrentInstance().buildServiceUrl(url, "blogs");
	}

	@Override
	public void onSuccess() {
		Toast.makeText(context, context.getString(R.string.blog_new_success), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public CharSequence getNotificationTitle() { return context.getText(R.string.blog_new_error); }
}
