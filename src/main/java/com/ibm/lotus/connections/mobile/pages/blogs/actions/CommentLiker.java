/*
 * Likes a blog comment by sending the request to the comment recommend endpoint built from the
 * entry URI. On success, the stored comment row gets a liked recommend collection and a like count
 * one higher. No model is created; persist reads the current comment straight from the content
 * provider.
 */
package com.ibm.lotus.connections.mobile.pages.blogs.actions;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.Comment;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.List;

public class CommentLiker extends ModelEditTransaction {

	@Override
	protected String getPath() { return null; }
	
	@Override
	protected String getUrl() {
		final String format = "/<arg1>/api/recommend/comments/<arg2>";
		List<String> segments = getEntryUri().getPathSegments();
		int lastIndex = segments.size()-1;
		// Uses the third-from-last and last path segments; for [..., h1, x, c7], the relative URL
		// is /h1/api/recommend/comments/c7.
		String url = format.replace("<arg1>", segments.get(lastIndex-2))
				.replace("<arg2>", segments.get(lastIndex));
		return ServerConfig.getCurrentInstance().buildServiceUrl(url, "blogs");
	}
	
	@Override
	protected Uri getTargetUri() { return getParentUri(); }
	
	@Override
	public CharSequence getNotificationTitle() { return context.getText(R.string.err_blog_like); }
	
	@Override
	protected StorableModelObject createModel() { return null; }

	@Override
	public int getRetryLimit() { return 3; }
	
	@Override
	public void persist() {
		if (isSuccess()) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(getEntryUri(), null, null, null, null);
				if (cursor.moveToFirst()) {
					Comment comment = new Comment();
					comment.read(cursor);
					
					ContentValues values = new ContentValues(2);
					// Replaces the stored collection with Atom markup that holds a recommend
					// category and an accept element.
					values.put("COLLECTION", "<entry xmlns=\"http://www.w3.org/2005/Atom\"><n7:collection xmlns:n7=\"http://www.w3.org/2007/app\"><category n8:term=\"recommend\" xmlns:n8=\"http://www.w3.org/2005/Atom\" /> <n7:accept/></n7:collection></entry>");
					// The count comes from the row just queried; for example, 2 stored likes
					// become 3.
					values.put("LIKES", comment.getLikesAsInt()+1);
					context.getContentResolver().update(getEntryUri(), values, null, null);
				}
			}
			finally { if (cursor != null) { cursor.close(); } }
		}
	}
}
