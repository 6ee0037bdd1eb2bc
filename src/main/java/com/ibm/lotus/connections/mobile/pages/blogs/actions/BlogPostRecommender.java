/*
 * Likes a blog post by sending a bodiless form POST to the recommend endpoint. On success, it
 * updates the cached post and records the current user among the post's likes. getUrl derives the
 * endpoint from the entry URI, and performRequest only drains the response, with the model fetch
 * turned off. persist applies the local changes and then calls onSuccess, so a subclass changes
 * the message by overriding onSuccess.
 */
package com.ibm.lotus.connections.mobile.pages.blogs.actions;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.blogs.model.Like;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;

public class BlogPostRecommender extends ModelEditTransaction {
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-S68, Copyright Acme Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

	@Override
	protected String getPath() { return null; }
	
	@Override
	protected String getUrl() {
		// The last two entry URI path segments fill the placeholders; for [..., h1, p9], the
		// relative URL is /h1/api/recommend/entries/p9.
		final String format = "/<arg1>/api/recommend/entries/<arg2>";
		List<String> segments = getEntryUri().getPathSegments();
		int lastIndex = segments.size()-1;
		String url = format.replace("<arg1>", segments.get(lastIndex-1))
				.replace("<arg2>", segments.get(lastIndex));
		return ServerConfig.getCurrentInstance().buildServiceUrl(url, "blogs");
	}

	@Override
	public void performRequest() throws IOException {
		// getPath returns null here, so the POST carries no body.
		HttpResponse response = AtomClient.getInstance().post(getUrl(), getPath(), "application/x-www-form-urlencoded");
		if (response != null) {
			// The entity is consumed so the response is fully read; its content is not used.
			MobileFileUtils.consumeEntity(response.getEntity());
		}
	}
	
	@Override
	protected boolean usesModelFetch() { return false; }
	
	@Override
	protected Uri getTargetUri() { return getParentUri(); }
	
	@Override
	public CharSequence getNotificationTitle() { return context.getText(R.string.err_blog_like); }
	
	@Override
	public int getRetryLimit() { return 3; }

	@Override
	protected StorableModelObject createModel() { return new BlogPost(); }
	
	@Override
	public void persist() {
		if (isSuccess()) {
			ContentResolver resolver = context.getContentResolver();
			BlogPost post = (BlogPost)model;
			// The cached count rises by one, for example from 4 to 5. The recommend collection's
			// accept is set to "1", the collection that IdeationBlogViews checks for the voted
			// look.
			post.setRecommendations(post.getRecommendationsAsInt()+1);
			post.getCollection("recommend").setAccept("1");
			resolver.update(getEntryUri(), post.getContentValues(), null, null);
			String likerId = AccountManager2.getActiveAccount().getUserId();
			String postId = post.getId();
			// The like row is keyed by the active user's id under the post's likes URI, so liking
			// again updates that row instead of adding a second one.
			Uri likeUri = Uri.withAppendedPath(BlogsProvider.getPostLikesUri(post.getBlogHandleAsString(), postId), likerId);
			Like like = new Like();
			like.setPostId(postId);
			like.setLikerName(AccountManager2.getActiveAccount().getRealUserName());
			like.setLikerId(likerId);
			
			Cursor cursor = null;
			try {
				cursor = resolver.query(likeUri, null, null, null, null);
				// An existing row is updated, otherwise a new one is inserted; the cursor is
				// closed in either case.
				if (cursor.moveToFirst()) 
					resolver.update(likeUri, like.getContentValues(), null, null);
				 else 
					resolver.insert(likeUri, like.getContentValues());
			}
			finally { if (cursor != null) cursor.close(); }
			onSuccess();
		}
	}
	
	@Override
	protected void onSuccess() {
		Toast.makeText(context, R.string.blog_liked, Toast.LENGTH_LONG).show();
	}
}
