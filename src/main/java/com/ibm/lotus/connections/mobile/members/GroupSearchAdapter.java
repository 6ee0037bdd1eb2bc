/*
 * Group type-ahead that queries the current user's groups through the opensocial groups endpoint
 * and parses the 'entry' array as TypeAheadCommunity items. Its options can limit the offered
 * groups to internal or private ones.
 */
package com.ibm.lotus.connections.mobile.members;

import com.google.gson.reflect.TypeToken;
import com.ibm.lotus.connections.mobile.services.BaseDataService;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Group type-ahead.  Uses the 'filterValue' header field
 */
public class GroupSearchAdapter extends InternalOnlyFilter {
	/**
	 * Number of groups requested, sent as the count option.
	 */
	private final static String SEARCH_SIZE = "16";

	public GroupSearchAdapter(boolean isExternal,
							  boolean isPublic,
							  TypeAheadAdapter<TypeAheadCommunity> communities) {
		super(isExternal, isPublic, communities);
	}

	@Override
	protected BaseDataService getServiceHelper() {
		return new FilesDataProvider();
	}

	@Override
	protected String getLink() {
		return "/service/opensocial/groups/@me";
	}

	@Override
	protected String getServiceName() {
		return "communities";
	}

	@Override
	protected Type getCollectionType() {
		return new TypeToken<ArrayList<TypeAheadCommunity>>(){}.getType();
	}

	@Override
	protected HashMap<String, String> getHeaders(String query) {
		HashMap<String, String> hashMap = new HashMap<String, String>(2);
		hashMap.put("filterValue", query);
		hashMap.put("count", GroupSearchAdapter.SEARCH_SIZE);
		final ServerConfig serverConfig = ServerConfig.getCurrentInstance();
		// When the server allows external sharing, an internal file is offered only internal
		// groups; an external file gets no such limit.
		if (serverConfig.isExternalSharingEnabled() && !fileIsExternal) {
			hashMap.put("internalOnly", "true");
		}
		// If public sharing is not allowed, only private communities are asked for.
		if (!canShareWithPublic) {
			hashMap.put("communityType", "private");
		}
		return hashMap;
	}

	@Override
	protected String getJsonRoot() {
		return "entry";
	}
}
