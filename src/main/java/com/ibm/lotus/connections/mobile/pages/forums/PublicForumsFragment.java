/*
 * Forum list for public forums; it reuses ForumListFragment and changes only the title, container
 * id and page URI.
 */
package com.ibm.lotus.connections.mobile.pages.forums;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class PublicForumsFragment extends ForumListFragment {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5724-S68, Copyright Acme Software 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";

	@Override
	public String getTitle3() {
		return ServerConfig.getStringFromResources(getResources(), R.string.public_forums_service);
	}
	
	@Override
	public int getContainerId() {
		return R.id.forums_public_container;
	}
	
	@Override
	public Uri getPageUri() {
		// Only the page URI points at the public feed; the inherited base URI remains the general
		// forums URI.
		return ForumsProvider.publicUri;
	}

}
