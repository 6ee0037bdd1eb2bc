/*
 * Creates a community bookmark by posting the entry XML to the community bookmarks feed. The feed
 * URL carries the community UUID read from the entry URI. performRequest() puts the new id, taken
 * from the Location header's referenceId parameter, and the server Date header into values.
 * onSuccess() then records that id as the entry URI segment and shows a confirmation.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks.actions;

import android.content.ContentValues;
import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.providers.BookmarksProvider;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

/**
 * A form to create a new community bookmark.
 */
public class NewBookmarkForm extends BaseBookmarkForm {
	@Override
	protected String getUrl() {
		// For community UUID abc the relative URL becomes
		// /service/atom/community/bookmarks?communityUuid=abc, which buildServiceUrl then resolves
		// for the communities service.
		final Uri.Builder b = Uri.parse("/service/atom/community/bookmarks").buildUpon();
		b.appendQueryParameter("communityUuid", getCommunityUuid());
		return ServerConfig.getCurrentInstance().buildServiceUrl(b.toString(),
		    "communities");
	}

	@Override
	public void performRequest() throws IOException {
		final HttpResponse response = AtomClient.getInstance().post(getUrl(), getPath());
		final Uri entryLink = Uri.parse(response.getFirstHeader("Location").getValue());
		// values is replaced on each request, so onSuccess() reads the id from the latest
		// response.
		values = new ContentValues();
		values.put("ID", entryLink.getQueryParameter("referenceId"));
		// An unparseable Date header only leaves UPDATED unset; the id from Location is still
		// kept.
		try {
			final Date updated = DateUtils.parseDate(response.getFirstHeader("Date").getValue());
			DateConverter.INSTANCE.write(updated, "UPDATED", values, null);
		}
		catch (DateParseException e) {
			// no biggie
		}
		// The response body is consumed so the HTTP connection is released after only the headers
		// were read.
		MobileFileUtils.consumeEntity(response.getEntity());
	}

	@Override
	protected Uri getTargetUri() {
		return BookmarksProvider.COMMUNITY_URI;
	}

	protected String getCommunityUuid() {
		final List<String> pathSegs = getEntryUri().getPathSegments();
		// The UUID is the second-to-last path segment: for segments [x, abc, y] it returns abc.
		// The URI therefore needs at least two segments.
		return pathSegs.get(pathSegs.size() - 2);
	}

	@Override
	public void onSuccess() {
		setEntryUriSegment(values.getAsString("ID"));
		Toast.makeText(context, R.string.bookmark_new_confirmation, Toast.LENGTH_LONG).show();
	}
}
