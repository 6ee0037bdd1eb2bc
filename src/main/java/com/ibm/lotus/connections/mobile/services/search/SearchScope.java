/*
 * Defines the fixed set of search scopes. Each pairs a lowercase key with label string resources,
 * an exclusive flag, an optional personal-only value and the search components it names. Scopes
 * are looked up by constant name or by key through a map built once when the enum loads.
 */
package com.ibm.lotus.connections.mobile.services.search;

import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;

import java.util.HashMap;
import java.util.Map;

public enum SearchScope {
	ALL ("all", R.string.search_everything, false, R.string.search_all, R.string.search_all_content_caps, null),
	ACTIVITIES ("activities", R.string.search_activities, false, R.string.activities, R.string.activities_all_caps, null),
	BLOGS ("blogs", R.string.search_blogs, false, R.string.blogs, R.string.blogs_all_caps, null),
	BOOKMARKS ("dogear", R.string.search_bookmarks, false, R.string.bookmarks, R.string.bookmarks_all_caps, null),
	COMMUNITIES ("communities", R.string.search_communities, false, R.string.communities, R.string.communities_all_caps, null, "communities" + ":" + "entry"),
	THIS_COMMUNITY ("this_community", R.string.search_this_community, false, R.string.this_community, R.string.this_community_all_caps, null),
	FILES ("files", R.string.search_files, true, R.string.files, R.string.files_all_caps, null),
	FORUMS ("forums", R.string.search_forums, false, R.string.forums, R.string.forums_all_caps, null),
	PROFILES ("profiles", R.string.search_profiles, true, R.string.profiles, R.string.profiles_all_caps, null),
	UPDATES ("status_updates", R.string.search, false, R.string.search_updates, R.string.search_updates_upper, null),
	WIKIS ("wikis", R.string.search_wikis, false, R.string.wikis, R.string.wikis_all_caps, null);
	
	private static final Map<String, SearchScope> scopesByKey;
	static {
		scopesByKey = new HashMap<String, SearchScope>();
		for (SearchScope scope : SearchScope.values()) {
			scopesByKey.put(scope.key, scope);
		}
	}
	
	private final String key;
	private final int searchLabelRes;
	private final boolean exclusive;
	private final int labelRes;
	private final int upperLabelRes;
	private final String personalOnlyValue;
	private final String[] components;
	private final String componentsJoined;
	
	
	private SearchScope(String key, int searchLabelRes, boolean exclusive, int labelRes, int upperLabelRes, String personalOnlyValue, String... componentsArgs) {
		this.key = key.intern();
		this.searchLabelRes = searchLabelRes;
		this.exclusive = exclusive;
		this.labelRes = labelRes;
		this.upperLabelRes = upperLabelRes;
		this.personalOnlyValue = personalOnlyValue == null ? null : personalOnlyValue.intern();
		// No component arguments give an empty array, whose joined form is the empty string. Only
		// COMMUNITIES passes one, joined as "communities:entry".
		this.components = componentsArgs == null || componentsArgs.length <= 0 ? new String[0] : componentsArgs;
		this.componentsJoined = TextUtils.join(",", this.components).intern();
	}
	
	
	public String getKey() {
		return key;
	}
	

	public int getSearchLabelRes() {
		return searchLabelRes;
	}

	
	public boolean isExclusive() {
		return exclusive;
	}

	
	public int getLabelRes() {
		return labelRes;
	}
	
	
	public int getUpperLabelRes() {
		return upperLabelRes;
	}

	
	public String getPersonalOnlyValue() {
		return personalOnlyValue;
	}
	
	
	public String getComponentsJoined() {
		return componentsJoined;
	}
	
	
	public String getComponentParamName() {
		// Exactly one component selects the singular name; the empty arrays of the other scopes
		// select "components".
		return components != null && components.length == 1 ? "component" : "components";
	}
	
	
	public static SearchScope fromKey(String key) {
		// Lowercases the key first, so "Files" finds FILES; empty or unknown keys give null.
		return TextUtils.isEmpty(key) ? null : scopesByKey.get(key.toLowerCase());
	}
	
	
	/**
	 * Tries the exact constant name first, e.g. "UPDATES", then falls back to a key lookup. So
	 * "STATUS_UPDATES" also resolves to UPDATES through its key, and null or empty input gives
	 * null.
	 */
	public static SearchScope parseScope(String value) {
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		
		try {
			return SearchScope.valueOf(value);
		} catch (IllegalArgumentException ex) {
			return fromKey(value);
		}
	}
}
