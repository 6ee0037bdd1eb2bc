/*
 * Creates a new blog post through the blogs service as an edit transaction and keeps a local copy
 * in the content provider. prepare stores the post locally, and the request body is XML built from
 * the post and the extra data. After the request, the stored values get the blog handle. On
 * success, the entry URI segment switches to the ID those values carry. Attachments are uploaded
 * separately against the same post.
 */
package com.ibm.lotus.connections.mobile.pages.blogs.actions;

import android.content.ContentResolver;
import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.editing.model.Attachment;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;

public class BlogPostEditor extends ModelEditTransaction {
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-S68, Copyright Acme Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

	public String getBlogHandle() { return ((BlogPost)model).getBlogHandle(); }
	
	@Override
	protected StorableModelObject createModel() { return createEntry(); }
	
	protected Entry createEntry() { return new BlogPost(); }

	@Override
	public void performRequest() throws IOException {
		super.performRequest();
		// The handle is added only when super left values set; persist reads these same values
		// again for the ID.
		if (values != null)
			values.put("BLOGHANDLE", ((BlogPost)model).getBlogHandleAsString());
	}
	
	@Override
	public void prepare() {
		BlogPost post = (BlogPost)model;
		
		String uri = getEntryUriSegment();
		post.setIdAsString(uri);

		// Posts that are not explicitly drafts, including those with a null draft flag, are marked
		// recent.
		if (!Boolean.TRUE.equals(post.getIsDraftAsBoolean()))
			post.setIsRecentAsBoolean(Boolean.TRUE);
		ContentResolver resolver = context.getContentResolver();
		resolver.insert(getParentUri(), model.getContentValues());
	}

	@Override
	public void persist() {
		super.persist();
		if (isSuccess()) {
			// Re-points the entry URI at the ID held in the saved values, replacing the segment
			// that prepare used as the local id.
			setEntryUriSegment(values.getAsString("ID"));
		}
	}

	@Override
	protected String getPath() {
		return BlogXmlBuilder.buildBlogPostXml((BlogPost)model, getExtraData());
	}

	@Override
	protected String getUrl() {
		String url = "/"+getBlogHandle()+"/api/entries";
		return ServerConfig.getCurrentInstance().buildServiceUrl(url, "blogs");
	}

	@Override
	public int getRetryLimit() { return 0; }

	@Override
	public void onSuccess() {
		Toast.makeText(context, R.string.blog_entry_new_success, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public CharSequence getNotificationTitle() { return context.getText(R.string.blog_entry_new_error); }
	
	@Override
	protected Uri getTargetUri() { return getParentUri(); }

	@Override
	protected void processAttachment(Attachment attachment) throws IOException {
		boolean result = BlogXmlBuilder.uploadAttachment(context, attachment, (BlogPost)model);
		// The model is set again only when the upload reports success.
		if (result) {
			setModel(model);
		}			
	}
}
