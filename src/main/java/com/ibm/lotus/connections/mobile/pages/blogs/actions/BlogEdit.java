/*
 * Edits an existing blog by turning its title, handle and summary into an Atom entry and
 * addressing it to that blog on the blogs service. getUrl builds the path from the model's handle
 * and id, and getTargetUri points results at the provider's my-blogs URI. createModel supplies an
 * empty Blog, and each accessor casts model to Blog, so the model must be one.
 */
package com.ibm.lotus.connections.mobile.pages.blogs.actions;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.Blog;
import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * A {@link ValuesEditTransaction} which handles editing an existing blog.
 */
public class BlogEdit extends ValuesEditTransaction {
	
	@Override
	protected String getPath() {
		
		// Only the Handle, Title and Summary fields are sent
		Blog blog = new Blog();
		blog.setTitle(((Blog) model).getTitle());
		blog.setHandle(((Blog) model).getHandle());
		blog.setSummary(((Blog) model).getSummary());
		
		// buildBlogXml HTML-encodes each value, writes an empty summary when it is null, and adds
		// category XML only when the extra data is non-empty.
		return BlogXmlBuilder.buildBlogXml(blog, getExtraData());
	}
	
	@Override
	protected String getUrl() {
		// For handle "team" and id "42" this gives "/team/api/blogs/42", which ServerConfig
		// resolves against the "blogs" service.
		String path = "/" + getBlogHandle() + "/api/blogs/" + getBlogId();
		ServerConfig config = ServerConfig.getCurrentInstance();
		return config.buildServiceUrl(path, "blogs");
	}
	
	public String getBlogHandle() {
		return ((Blog) model).getHandle();
	}
	
	public String getBlogId() {
		return ((Blog) model).getId();
	}
	
	@Override
	public int getRetryLimit() {
		return 1;
	}
	
	@Override
	protected Uri getTargetUri() {
		return BlogsProvider.MY_BLOGS_URI;
	}
	
	@Override
	public CharSequence getNotificationTitle() {
		return context.getText(R.string.blog_edit_error);
	}

	@Override
	protected StorableModelObject createModel() {
		return new Blog();
	}
}
