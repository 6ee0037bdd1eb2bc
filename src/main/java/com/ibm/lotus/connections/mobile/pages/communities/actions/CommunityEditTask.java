/*
 * Builds an Atom community entry from the Community model and posts it to the my-communities feed,
 * with the local my-communities URI as the target. getPath supplies the request body, getUrl
 * resolves the feed address on the communities service, and createModel gives a fresh Community.
 */
package com.ibm.lotus.connections.mobile.pages.communities.actions;

import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Community;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Sends a community entry to the my-communities feed.
 */
public class CommunityEditTask extends ModelEditTransaction {

	@Override
	protected String getPath() {
		// The model must be a Community with a title set, because getTitle() is dereferenced
		// without a null check.
		Community community = (Community) model;
		StringBuilder sb = new StringBuilder();
		sb.append("<entry xmlns=\"http://www.w3.org/2005/Atom\" ");
		sb.append("xmlns:atom=\"http://www.w3.org/2005/Atom\" ");
		sb.append("xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">");
		sb.append("<title type=\"text\">");
		// Title and content are HTML-encoded so that characters such as < or & in user text keep
		// the XML well formed; for example "A & B" becomes "A &amp; B".
		sb.append(TextUtils.htmlEncode(community.getTitle().getText()));
		sb.append("</title>");
		sb.append("<content type=\"html\">");
		// A community with no content still gets an empty content element rather than none.
		if (community.getContent() != null) {
			sb.append(TextUtils.htmlEncode(community.getContent().getTextAsString()));
		}
		sb.append("</content>");
		sb.append("<category term=\"community\" scheme=\"http://www.ibm.com/xmlns/prod/sn/type\"></category>");
        sb.append("<snx:communityType>");
        sb.append(community.getCommunityType());
        sb.append("</snx:communityType>");
		sb.append("</entry>");
		return sb.toString();
	}

	@Override
	protected String getUrl() {
		// The relative feed path is resolved against the current server configuration for the
		// communities service.
		return ServerConfig.getCurrentInstance().buildServiceUrl("/service/atom/communities/my", "communities");
	}

	@Override
	protected Uri getTargetUri() {
		return CommunitiesProvider.communitiesMyUri;
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getString(R.string.err_action_not_supported);
	}

	@Override
	protected StorableModelObject createModel() {
		return new Community();
	}

	@Override
	protected boolean usesModelFetch() {
		return false;
	}

}
