/*
 * Implements search against the server's search service. It fetches the available content scopes
 * and turns a search URI into a full request URL carrying scope, query, locale, facet and
 * constraint parameters. Scope names from the URI map to SearchScope values and default to
 * everything. Components come from the enum or, when it lists none, from the server configuration.
 * Static helpers decide from stored scopes and enabled services whether a scope can be offered and
 * which components it resolves to.
 */
package com.ibm.lotus.connections.mobile.services.search;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.pages.search.SearchUtils;
import com.ibm.lotus.connections.mobile.search.model.SearchFeed;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.ModelObject;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ContentSearchAPIHelper implements SearchHandler {

	@Override
	public void refreshScopes() {
		// Stores the entry ids as one comma-separated string, e.g. ids files and wikis become
		// "files,wikis". On a failed fetch or an empty feed, the stored scopes are left as they
		// were.
		String scopesUrl = ServerConfig.getCurrentInstance().buildServiceUrl("/atom/scopes", "search");
		
		ScopesFeed feed = new ScopesFeed();
		try {
			feed = AtomClient.getInstance().get(scopesUrl, feed);
			if ((feed != null) && (feed.getElements() != null)) {
				StringBuilder scopes = new StringBuilder();
				for (Entry entry : feed.getElements()) {
					if (scopes.length() > 0) {
						scopes.append(",");
					}
					scopes.append(entry.getId());
				}
				
				ServerConfig.getCurrentInstance().setContentScopes(scopes.toString());
			}
		} catch (IOException e) {
			AppLogger.logFine("Scopes could not be retrieved.", new Object[0]);
			AppLogger.logThrowable(e);
		}
	}


	@Override
	public String buildSearchUrl(Uri uri) {
		Bundle bundle = SearchUtils.parseSearchUri(uri);
		String scopeValue = bundle.getString("searchScope");
		String query = bundle.getString("searchQuery");
		List<String> constraints = bundle.getStringArrayList("searchConstraints");
		SearchScope scope = null;
		
		if (TextUtils.isEmpty(scopeValue)) {
			scope = SearchScope.ALL;
		} else {
			// Upper-casing lets parseScope try constant names first. "dogear" becomes "DOGEAR",
			// misses valueOf, and is found by the lowercase key lookup as BOOKMARKS. Unknown text
			// falls back to ALL.
			scopeValue = scopeValue.toUpperCase();
			scope = SearchScope.parseScope(scopeValue);
			if (scope == null) {
				scope = SearchScope.ALL;
			}
		}
		
		Uri.Builder builder = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl(getSearchPath(uri), "search")).buildUpon();
		
		// Set scope parameters
		String components = TextUtils.isEmpty(scope.getComponentsJoined()) ? ServerConfig.getCurrentInstance().resolveScopeComponents(scope) : scope.getComponentsJoined();
		// The name is "component" for a scope with exactly one component, such as
		// communities:entry for COMMUNITIES, and "components" otherwise.
		builder.appendQueryParameter(scope.getComponentParamName(), TextUtils.isEmpty(components) ? "" : components);
		
		// Set query parameter
		// Also detect if tag search was done
		if (!TextUtils.isEmpty(query) && query.charAt(0) == '#') {
			// A leading # turns the search into a tag search, so "#mobile" sends tag=mobile
			// instead of a query.
			builder.appendQueryParameter("tag", query.substring(1));
		} else {
			builder.appendQueryParameter("query", query);
		}
		
		// Set personal only parameter
		String personalOnlyValue = scope.getPersonalOnlyValue();
		if (!TextUtils.isEmpty(personalOnlyValue)) {
			builder.appendQueryParameter("personalOnly", personalOnlyValue);
		}

		
		// Set user's device language
		builder.appendQueryParameter("lang", Locale.getDefault().toString());
		builder.appendQueryParameter("queryLang", Locale.getDefault().toString());
		
		// Without the communities service, ask for parent=none
		if (!ServerConfig.getCurrentInstance().hasService("communities")) {
			builder.appendQueryParameter("parent", "none");
		}
		
		// Build facets
		builder.appendQueryParameter("facet", "{\"id\":\"Person\",\"count\":100}");
		// Both facets use the name facet, giving two repeated parameters.
		builder.appendQueryParameter("facet", "{\"id\":\"Tag\",\"count\":30}");
				
		// Set promoteStatusUpdates if needed
		if (scope == SearchScope.ALL) {
			builder.appendQueryParameter("promoteStatusUpdates", "1");
		}
		
		// Append constraints
		if (constraints != null) {
			for (String constraint : constraints) {
				builder.appendQueryParameter("constraint", constraint);
			}
		}

		return builder.build().toString();
	}
	
	
	/**
	 * Always the same path; the URI argument is ignored.
	 */
	public final String getSearchPath(Uri uri) {
		return "/atomfba/mysearch";
	}


	@Override
	public ModelObject newResultModel(Uri uri) {
		return new SearchFeed();
	}

	
	/**
	 * A scope is available when its key is both a stored content scope and a configured service.
	 * Failing that, ALL needs the allconnections scope, UPDATES needs status_updates plus the
	 * opensocial service, and any other scope is unavailable.
	 */
	public static boolean isScopeAvailable(ServerConfig config, SearchScope scope) {
		boolean available = true;
		if (!(config.getContentScopes().contains(scope.getKey()) && config.hasService(scope.getKey()))) {
			switch (scope) {
			case ALL:
				available = config.getContentScopes().contains("allconnections");
				break;							
			case UPDATES:
				available = config.getContentScopes().contains("status_updates") && config.hasService("opensocial");
				break;
			default:
				available = false;
				break;
			}
		}
		return available;
	}
	
	
	/**
	 * Returns the scope key itself when it is a stored content scope. Otherwise ALL joins the
	 * enabled search apps with commas (empty if there are none), BOOKMARKS gives
	 * communities:bookmark only in a cloud environment, and any other case returns null.
	 */
	public static String resolveScopeComponents(ServerConfig config, SearchScope scope) {
		String components = null;
		if (config.getContentScopes().contains(scope.getKey())) {
			components = scope.getKey();
		} else {
			switch (scope) {
			case ALL:
				StringBuilder componentsBuilder = new StringBuilder("");
				for (String componentKey : SearchUtils.getEnabledSearchApps(config)) {
					if (componentsBuilder.length() > 0) {
						componentsBuilder.append(",");
					}
					componentsBuilder.append(componentKey);
				}
				components = componentsBuilder.toString();
				break;
			case BOOKMARKS:
				if (config.isCloudEnvironment()) {
					components = "communities:bookmark";
				}
				break;
			}
		}
		return components;
	}
	
	
	/**
	 * Concrete feed type so the scopes response is parsed into plain Entry elements.
	 */
	private static class ScopesFeed extends Feed<Entry> {
		
		public ScopesFeed() {
			super(Entry.class);
		}
	}
}
