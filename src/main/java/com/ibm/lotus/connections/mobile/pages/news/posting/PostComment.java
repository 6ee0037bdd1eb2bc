/*
 * Posts a comment on a board entry as an Atom entry and mirrors it in the local provider. prepare
 * inserts a placeholder Update under the parent URI before the request. performRequest posts the
 * XML body from getPath to the comments endpoint and collects the server's comment id and
 * timestamps into values. persist then lets the base class store them and, on success, moves the
 * entry URI segment to the new comment id. No retries are allowed.
 */
package com.ibm.lotus.connections.mobile.pages.news.posting;

import android.content.ContentValues;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.news.model.Update;
import com.ibm.lotus.connections.mobile.providers.UpdatesProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

public class PostComment extends ModelEditTransaction {
	@Override
	protected String getPath() {
		EncryptedText content = ((Entry) model).getContent();
		
		// getPath supplies the request body here: an Atom entry tagged as a simple comment, with
		// the text content appended between the opening and closing content tags.
		StringBuilder sb = new StringBuilder("<entry xmlns=\"http://www.w3.org/2005/Atom\"><category term=\"comment\" scheme=\"http://www.ibm.com/xmlns/prod/sn/type\"/><category term=\"simpleComment\" scheme=\"http://www.ibm.com/xmlns/prod/sn/message-type\"/><content type=\"text\">");
		TextFormatUtils.appendEncryptedText(content, sb);
		sb.append("</content></entry>");
	
		return sb.toString();
	}

	@Override
	protected String getUrl() {
		// Index 1 of the entry URI's path segments is taken as the parent entry id, so a path
		// /a/b/c gives entryId=b.
		String entryIdSegment = getEntryUri().getPathSegments().get(1);
		String path = "/atom/mv/theboard/comments.do?entryId=" + entryIdSegment;
		return ServerConfig.getCurrentInstance().buildServiceUrl(path, "profiles");
	}
	
	@Override
	public void performRequest() throws IOException {
		HttpResponse response = AtomClient.getInstance().post(getUrl(), getPath());
		MobileFileUtils.consumeEntity(response.getEntity());
		
		// The new comment's id comes from the commentId query parameter of the Location header.
		// The server's Date header supplies both UPDATED and PUBLISHED, and when it can't be
		// parsed those fields are left out of values.
		Uri location = Uri.parse(response.getFirstHeader("Location").getValue());
		
		values = new ContentValues();
		
		values.put("ID", location.getQueryParameter("commentId"));

		try {
			Date updateTime = DateUtils.parseDate(response.getFirstHeader("Date").getValue());
			
			DateConverter.INSTANCE.write(updateTime, "UPDATED", values, null);
			DateConverter.INSTANCE.write(updateTime, "PUBLISHED", values, null);
			
		} catch (DateParseException e) {}
	}
	
	@Override
	protected StorableModelObject createModel() {
		return createEntry();
	}

	@Override
	public void prepare() {
		Update model = (Update) this.model;
		String entryIdSegment = getEntryUriSegment();
		
		model.setIdAsString(entryIdSegment);
		model.setTransactionState(TransactionStateBits.withState(0L, 1L, 0));
		
		context.getContentResolver().insert(getParentUri(), model.getContentValues());
	}
	
	@Override
	protected Uri getTargetUri() {
		String uriSegment = getEntryUri().getPathSegments().get(1);
		return Uri.withAppendedPath(UpdatesProvider.COMMENTS_URI, uriSegment);
	}
	
	@Override
	public CharSequence getNotificationTitle() {
		return context.getString(R.string.err_post_comment);
	}
	
	@Override
	public int getRetryLimit() {
		return 0;
	}
	
	@Override
	public void persist() {
		super.persist();
		
		if (isSuccess()) {
			setEntryUriSegment(values.getAsString("ID"));
		}
	}
	
	protected Entry createEntry() {
		return new Update();
	}
}
