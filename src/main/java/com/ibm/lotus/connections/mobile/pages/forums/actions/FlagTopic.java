/*
 * Reports a forum topic to the forums reports feed. getPath returns the request body rather than a
 * path. The body is an Atom entry with a fixed issue category, a report-item link to the topic,
 * and the user's text from the model's content. The outcome is shown only as a toast.
 */
package com.ibm.lotus.connections.mobile.pages.forums.actions;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class FlagTopic extends ModelEditTransaction {
	
	@Override
	protected String getPath() {
		// The model is created by createModel as an Entry, so the cast holds; its content is the
		// report text and may be null.
		EncryptedText report = ((Entry)model).getContent();
		StringBuilder sb = new StringBuilder();
		
		sb.append("<entry xmlns=\"http://www.w3.org/2005/Atom\">");
		sb.append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/issue\" term=\"001\" label=\"Legal issue\"/>");
		sb.append("<link rel=\"http://www.ibm.com/xmlns/prod/sn/report-item\" href=\"");
		sb.append(buildTopicLink());
		sb.append("\"/>");
		
		// Without report text the content element is left out entirely instead of being sent
		// empty.
		if (report != null) {
			sb.append("<content>");
			sb.append(TextUtils.htmlEncode(report.getText()));
			sb.append("</content>");
		}
		
		sb.append("</entry>");
		return sb.toString();
	}
	
	@Override
	protected String getUrl() {
		return ServerConfig.getCurrentInstance()
				.buildServiceUrl("/atom/reports", "forums");
	}
	
	/**
	 * Worked example: an entry URI segment of "t1" gives "/atom/topics?topicUuid=t1", which
	 * ServerConfig then resolves against the forums service.
	 */
	private String buildTopicLink() {
		Uri.Builder uriBuilder = Uri.parse("/atom/topics").buildUpon();
		uriBuilder.appendQueryParameter("topicUuid", getEntryUriSegment());
		return ServerConfig.getCurrentInstance().buildServiceUrl(uriBuilder.toString(), "forums");
	}
	
	/**
	 * The report is built from the local model only, so nothing is fetched first.
	 */
	@Override
	protected boolean usesModelFetch() { return false; }
	
	@Override
	protected Uri getTargetUri() {
		return null;
	}
	
	@Override
	public CharSequence getNotificationTitle() {
		return context.getText(R.string.err_moderation_flag_topic);
	}
	
	@Override
	protected StorableModelObject createModel() {
		return new Entry();
	}
	
	/**
	 * persist doesn't call super, so nothing is written locally; it only shows the submitted or
	 * the error toast based on isSuccess().
	 */
	@Override
	public void persist() {
		if (isSuccess()) {
			Toast.makeText(context, R.string.moderation_flag_submitted, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, R.string.err_moderation_flag_topic, Toast.LENGTH_LONG).show();
		}
	}
}
