/*
 * Deletes a posted board update or a single comment on the server. The endpoint and query key are
 * chosen by how the entry URI matches UpdatesProvider's matcher, and the notification title is
 * picked by the same test; one retry is allowed.
 */
package com.ibm.lotus.connections.mobile.pages.news.posting;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.providers.UpdatesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class DeleteUpdate extends EditTransactionBase {
	@Override
	protected String getUrl() {
		String uriSegmentName;
		String path;
		// match code 8 identifies a single comment
		if (UpdatesProvider.URI_MATCHER.match(getEntryUri()) == 8) {
			uriSegmentName = "commentId";
			path = "/atom/mv/theboard/comment.do?";
		} else {
			uriSegmentName = "entryId";
			path = "/atom/mv/theboard/entry.do?";
		}
		
		// For a comment URI with segment 42 this yields /atom/mv/theboard/comment.do?commentId=42,
		// which is then made absolute against the profiles service.
		StringBuilder sb = new StringBuilder(path).append(uriSegmentName).append('=').append(getEntryUriSegment());
		return ServerConfig.getCurrentInstance().buildServiceUrl(sb.toString(), "profiles");
	}

	@Override
	public CharSequence getNotificationTitle() {
		int stringId = UpdatesProvider.URI_MATCHER.match(getEntryUri()) == 8
			? R.string.err_delete_comment
			: R.string.err_update_delete;

		return context.getString(stringId);
	}
	
	@Override
	public int getRetryLimit() {
		return 1;
	}
}
