/*
 * Posts a plain-text message to a person's board. prepare inserts the model, an Update by default,
 * under the parent URI with the entry segment as its id. performRequest POSTs an Atom entry
 * holding the escaped text to the board entries URL for the userid taken from the entry URI. It
 * then fills values with the new id from the Location header's entryId parameter and the server
 * time from the Date header. onSuccess switches the entry segment to that new id.
 */
package com.ibm.lotus.connections.mobile.pages.profiles.actions;

import android.content.ContentValues;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.news.model.Update;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

public class PostProfileEntryTask extends ModelEditTransaction {
	private static final String COPYRIGHT  = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    @Override
    protected StorableModelObject createModel() {
        return newEntry();
    }

	@Override
	protected Uri getTargetUri() {
		return getParentUri();
	}

	@Override
	public void performRequest() throws IOException {
		// The response body is consumed right away; only the headers are needed afterwards.
		HttpResponse response = AtomClient.getInstance().post(getUrl(), getPath());
		MobileFileUtils.consumeEntity(response.getEntity());
		// The id of the new entry comes back in the Location header.
		Header locationHeader = response.getFirstHeader("Location");
		if (locationHeader == null) {
			// Without a Location header the new id is unknown, so the post counts as failed and
			// values stay unset.
			throw new IOException();
		}
		Uri uri = Uri.parse(locationHeader.getValue());
		// values is replaced with a fresh row marked ISORG and ISDEFAULT true; onSuccess reads its
		// ID.
		values = new ContentValues();
		values.put("ISORG", true);
		values.put("ISDEFAULT", true);
		// For example, a Location ending in "?entryId=abc" stores "abc" as ID.
		values.put("ID", uri.getQueryParameter("entryId"));

		try {
			// DateUtils.parseDate reads the standard HTTP date formats; on a DateParseException
			// the UPDATED column is left out.
			Date date = DateUtils.parseDate(response.getFirstHeader("Date").getValue());
			DateConverter.INSTANCE.write(date, "UPDATED", values, null);
		} catch (DateParseException e) {
		}
	}

	@Override
	public void prepare() {
	    Entry entry = (Entry) model;
	    String path = getEntryUriSegment();
	    entry.setIdAsString(path);
	    context.getContentResolver().insert(getParentUri(), model.getContentValues());
	}

	/**
	 * Protected, so a subclass can post a different Entry type.
	 */
	protected Entry newEntry() {
		return new Update();
	}

	@Override
	protected String getPath() {
		StringBuilder builder = new StringBuilder(
				"<entry xmlns=\"http://www.w3.org/2005/Atom\">" +
			"<category term=\"entry\" scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" label=\"entry\"></category>" +
			"<category term=\"simpleEntry\" scheme=\"http://www.ibm.com/xmlns/prod/sn/message-type\" label=\"simpleEntry\"></category>");
		builder.append("<content type=\"text\">");
		String content = ((Entry)model).getContent().getText();
		TextFormatUtils.appendEscaped(content, builder);
		builder.append("</content></entry>");
		return builder.toString();
	}
	
	/**
	 * Returns the second-to-last path segment, for example "b" from ".../a/b/c"; a path with fewer
	 * than two segments throws IndexOutOfBoundsException.
	 */
	protected String getUserIdFromUri() {
	    Uri uri = getEntryUri();
	    List<String> segments = uri.getPathSegments();
	    int size = segments.size();
	    return segments.get(size - 2);
	}

	@Override
	protected String getUrl() {
		String targetUrl = ServerConfig.getCurrentInstance().buildServiceUrl("/atom/mv/theboard/entries.do", "profiles");
		// The userid query parameter selects whose board receives the post.
		return Uri.parse(targetUrl).buildUpon().appendQueryParameter("userid", getUserIdFromUri()).toString();
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getText(R.string.err_add_comment);
	}
	
	@Override
	public int getRetryLimit() {
		// Zero means a failed post is not retried.
		return 0;
	}

	@Override
	public void onSuccess() {
		// Relies on performRequest having filled values; it rebinds this task to the
		// server-assigned id.
		setEntryUriSegment(values.getAsString("ID"));
	}
}
