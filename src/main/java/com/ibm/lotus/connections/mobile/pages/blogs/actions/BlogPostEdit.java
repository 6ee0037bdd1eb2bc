/*
 * Updates an existing blog post at "/<blogHandle>/api/entries/<id>" on the blogs service, with an
 * entry built from the whole BlogPost model plus the extra data as categories. processAttachment
 * uploads attachments whose local URIs appear in the post text and rewrites that text.
 * performRequest then adds the blog handle to the resulting values. Results go to the parent URI.
 */
package com.ibm.lotus.connections.mobile.pages.blogs.actions;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.editing.model.Attachment;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;

/**
 * A {@link ValuesEditTransaction} which handles editing an existing blog post.
 */
public class BlogPostEdit extends ValuesEditTransaction {

	@Override
	protected String getPath() {
		// The post text is written into both the content and summary elements, and a draft control
		// is added only when the draft flag is true.
		return BlogXmlBuilder.buildBlogPostXml((BlogPost) model, getExtraData());
	}
	
	@Override
	protected String getUrl() {
		String path = "/" + ((BlogPost) model).getBlogHandle() + "/api/entries/" + ((BlogPost) model).getId();
		ServerConfig config = ServerConfig.getCurrentInstance();
		return config.buildServiceUrl(path, "blogs");
	}
	
	@Override
	protected Uri getTargetUri() {
		return getParentUri();
	}
	
	@Override
	public int getRetryLimit() {
		return 1;
	}
	
	@Override
	public CharSequence getNotificationTitle() {
		return context.getText(R.string.blog_edit_error);
	}

	@Override
	protected StorableModelObject createModel() {
		return new BlogPost();
	}
	
	@Override
	protected void processAttachment(Attachment attachment) throws IOException {
		// uploadAttachment returns false without uploading when the attachment URI is absent from
		// the content. On success it has replaced every occurrence with the server media URI, so
		// the changed model is passed back through setModel.
		if (BlogXmlBuilder.uploadAttachment(context, attachment, (BlogPost) model)) {
			setModel(model);
		}
	}	
	
	@Override
	public void performRequest() throws IOException {
		super.performRequest();
		
		// Ensure the blog post's handle value is set on the new ContentValues after a successful edit
		if (values != null) {
			// The handle is stored as a string under "BLOGHANDLE".
			values.put("BLOGHANDLE", ((BlogPost) model).getBlogHandleAsString());
		}
	}
}
