/*
 * Table of basic or form-authenticated service paths and the OAuth paths that replace them. It is
 * exposed as a map from source path to target path, built on first use, for UriMappingInterceptor.
 * The map keeps declaration order, and the interceptor takes the first entry whose path segments
 * prefix the request, so declaration order decides which rule wins.
 */
package com.pelrara.android.common.d.auth.request;

import java.util.LinkedHashMap;
import java.util.Map;

public enum OAuthApiMappings {

	// Note that these need to be in order from specific to general. For example:
	// /forums/service/atom/groupMessages should be before /forums/service/atom
	// Getting the mappings uses a linked hash map to enforce the ordering. 
	ACTIVITIES("/activities/service", "/activities/oauth"),
	ACTIVITIES_FOLLOW("/activities/follow/atom", "/activities/oauth/follow/atom"),
	ACTIVITY_INFO("/mobile/activities", "/mobile/activities/oauth"),
	/**
	 * A single segment, so any /blogs/... path matches: /blogs/home becomes /blogs/oauth/home.
	 * /blogs/oauth/home is left as is, because the target is a prefix of the request but not of
	 * /blogs.
	 */
	BLOGS("/blogs", "/blogs/oauth"),
	BOOKMARKS("/mobile/bookmarks", "/mobile/bookmarks/oauth"),
	CALENDAR("/communities/calendar/atom/follow", "/communities/calendar/oauth/atom/follow"),
	/**
	 * The form and non-form calendar paths share one target.
	 */
	CALENDAR_FORM("/communities/calendar/atom_form/follow", "/communities/calendar/oauth/atom/follow"),
	COMMUNITIES_FOLLOW("/communities/follow/atom", "/communities/oauth/follow/atom"),
	COMMUNITIES_OPENSOCIAL("/communities/service/opensocial", "/communities/service/opensocial/oauth"),
	COMMUNITIES_SERVICE_ATOM("/communities/service/atom", "/communities/service/atom/oauth"),
	COMMUNITIES_SERVICE_HTML("/communities/service/html", "/communities/service/html/oauth"),
	COMMUNITIES_SERVICE_JSON("/communities/service/json", "/communities/service/json/oauth"),
	CONFIGURATION("/mobile/homepage/Configuration", "/mobile/oauth/homepage/Configuration"),
	DOGEAR("/dogear", "/dogear/oauth"),
	FILEDIFF("/connections/filediff", "/connections/filediff/oauth"),
	FILES("/files/basic", "/files/oauth"),
	/**
	 * The source is already an OAuth path. /files/oauth/anonymous/x matches here; the target
	 * /files/oauth is a prefix of both the request and this source, so it is not skipped, and the
	 * request becomes /files/oauth/x.
	 */
	FILES_ANON("/files/oauth/anonymous", "/files/oauth"),
	FILESYNC("/connections/filesync", "/connections/filesync/oauth"),
	FORUMS("/forums", "/forums/oauth"),
	ITM("/itm", "/itm/oauth"),
	LIBRARY("/dm/atom/library", "/dm/atom/oauth/library"),
	METRICS("/metrics/service", "/metricssc/service/oauth"),
	MOBILEADMIN("/mobileAdmin", "/mobileAdmin/oauth"),
	MOBILE_CONFIGURATION("/mobile/homepage/MobileConfiguration", "/mobile/oauth/homepage/MobileConfiguration"),
	MOBILE_PUSH("/mobile/push", "/mobile/oauth/push"),
	OPENSOCIAL("/connections/opensocial/basic", "/connections/opensocial/oauth"),
	OPENSOCIAL_REST("/connections/opensocial/rest", "/connections/opensocial/oauth/rest"),
	PROFILES("/profiles", "/profiles/oauth"),
	SEARCH_ATOM("/search/atom", "/search/oauth/atom"),
	SEARCH_ATOMFBA("/search/atomfba/mysearch", "/search/oauth/atom/mysearch"),
	SEARCH_BASIC("/search/basic", "/search/oauth"),
	SEARCH_PEOPLE_FBA("/search/fba/people/typeahead", "/search/oauth/people/typeahead"),
	SEARCH_TYPEAHEAD_FBA("/search/fba/quickresults/typeahead", "/search/oauth/quickresults/typeahead"),
	/**
	 * The target is a hyphenated segment, not a nested one: /surveys/x becomes /surveys-oauth/x,
	 * which no longer matches /surveys.
	 */
	SURVEYS("/surveys", "/surveys-oauth"),
	WIKIS("/wikis/basic", "/wikis/oauth");
	;

	private static Map<String, String> cache;
	private OAuthApiMappings(String thePath, String theOauthPath) {
		this.formPath = thePath;
		this.oauthPath = theOauthPath;
	}

	private String formPath;
	private String oauthPath;

	public static Map<String, String> getMappings() {
		if (cache == null || cache.isEmpty()) {
			cache = buildMappings();
		}
		return cache;
	}

	private static Map<String, String> buildMappings() {
		// LinkedHashMap keeps insertion order, which the interceptor's first-match loop relies on;
		// an unordered map could let a general rule win over a specific one.
		Map<String, String> theMappings = new LinkedHashMap<String, String>(values().length);
		for (OAuthApiMappings mapping : values()) {
			theMappings.put(mapping.formPath, mapping.oauthPath);
		}
		return theMappings;
	}

}
