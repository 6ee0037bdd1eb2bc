/*
 * Turns global search responses into SearchResult rows. A GlobalSearchTask receives the loaded
 * SearchResultSet and creates one result per entry from its id and title. It passes each result
 * through populateResult and hands the page, with the server's total, to the source.
 * populateResult reads the entry's categories to find the service it came from and whether it sits
 * in a community. It then sets the icon key, the detail text and a Bundle of decoded links, and
 * applyEntryDetails finally picks a profile photo or an icon.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.search.SearchUtils;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResultPage;
import com.ibm.lotus.connections.mobile.search.model.Category;
import com.ibm.lotus.connections.mobile.search.model.GlobalSearchEntry;
import com.ibm.lotus.connections.mobile.search.model.SearchResultSet;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.ModelObject;

import java.net.URLDecoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class GlobalSearchProvider extends AtomSearchSource implements
		SearchModelProvider {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Model the response is loaded into; onModelLoaded casts it back to SearchResultSet.
	 */
	@Override
	public ModelObject createModel() {
		return new SearchResultSet();
	}

	@Override
	public Runnable createTask(Context ctx,
			ModelSearchProvider provider, String objectType, String query,
			int page) {
		return new GlobalSearchTask(ctx, provider, objectType, query,
				page);
	}

	private class GlobalSearchTask extends ContextSearchTask {

		GlobalSearchTask(Context ctx, ModelSearchProvider source,
				String objectType, String query, int page) {
			super(ctx, source, objectType, query, page);
		}

		@Override
		protected void onModelLoaded(ModelObject mo) {
			// A null model or a null entry list delivers nothing, so the source gets no page for
			// this load.
			if (mo != null) {
				SearchResultSet feed = (SearchResultSet) mo;
				int total = feed.getTotalResultsAsInt();
				List<GlobalSearchEntry> entries = feed.getEntries();
				if (entries != null) {
					SearchResult[] results = new SearchResult[entries.size()];
					for (int i = 0; i < results.length; i++) {
						GlobalSearchEntry entry = entries.get(i);
						results[i] = new SearchResult(entry.getId(),
								entry.getTitle());
						GlobalSearchProvider.this.populateResult(entry, results[i]);
					}
					// The page carries the server's total result count, not the number of entries
					// in this page.
					this.source.deliver(new SearchResultPage(page, total,
							results));
				}
			}
		}
	}

	@Override
	public String getSearchPath() {
		return "/atom/mysearch";
	}

	@Override
	public void populateResult(Object entry, SearchResult result) {
		// The subtitle is reformatted only when present, before any category handling.
		if (!TextUtils.isEmpty(result.getSubtitle()))
			result.setSubtitle(formatSubtitle(result
					.getSubtitle()));

		if (entry instanceof GlobalSearchEntry) {
			String extraType = null;
			boolean isCommType = false;
			// Holds every colon-separated part of every category term; findIconType uses it to
			// pick the icon.
			Set<String> distinctCtxtrefs = new HashSet<String>();
			boolean isIdeationblogMember = false;
			List<Category> catList = ((GlobalSearchEntry) entry)
					.getCategories();
			for (Category category : catList) {
				String term = category.getTerm();
				// Split terms made of several parts separated by ":" and
				// collect the parts
				String[] ctxtrefs = term.split(":");
				for (int i = 0; i < ctxtrefs.length; i++) {
					distinctCtxtrefs.add(ctxtrefs[i]);
				}

				// If several service terms appear, the last one wins; a term such as
				// "communities:wikis" equals none of these and only adds its parts to the set.
				if ("activities".equals(term)
						|| "blogs".equals(term)
						|| "dogear".equals(term)
						|| "files".equals(term)
						|| "forums".equals(term)
						|| "profiles".equals(term)
						|| "wikis".equals(term)) {
					extraType = term;
				} else if ("communities".equals(term)) {
					isCommType = true;
				} else if (term.contains("ideationblogs")) {
					isIdeationblogMember = true;
				}
			}

			// find icon in extra type
			String icon = findIconType(extraType,
					distinctCtxtrefs);
			// This runs after the icon lookup, so findIconType still sees a null service for a
			// community-only entry while the bundle and detail use "communities".
			if (isCommType && TextUtils.isEmpty(extraType)) {
				extraType = "communities";
			}
			result.setExtra(icon);
			Bundle b = new Bundle();
			b.putString("componentType", extraType);

			// Example: categories "communities" and "wikis" give extraType "wikis", so a
			// non-bookmark hit gets the community string followed by the singular label for
			// "wikis" as its detail.
			if (isCommType) {
				b.putBoolean("isCommunityType", true);

				if ("bookmark".equals(icon)) {
					result.setDetail(ServerConfig
							.getStringFromContext(
									ConnectionsApplication.getAppContext(),
									R.string.community_bookmark));
				} else {
					// non-bookmark entry
					String serviceLabel = ServerConfig.getCurrentInstance()
							.getServiceLabelSingular(extraType);
					// A community-only hit keeps extraType "communities" and gets no detail here.
					if (!TextUtils.isEmpty(serviceLabel)
							&& !"communities"
									.equals(extraType)) {
						result.setDetail(ServerConfig
								.getStringFromContext(
										ConnectionsApplication.getAppContext(),
										R.string.community)
								+ " " + serviceLabel);
					}
				}
			}

			// put the dogear link into the bundle
			if (!TextUtils.isEmpty(((GlobalSearchEntry) entry).getDogearlink())) {
				// Links are stored URL-decoded; the bookmark title and id go into the bundle even
				// when no URL can be extracted.
				String globalDogearLink = URLDecoder
						.decode(((GlobalSearchEntry) entry).getDogearlink());
				b.putString("globalDogearLink", globalDogearLink);

				String url = SearchUtils.extractUrlParam(globalDogearLink);
				b.putString("com.ibm.lotus.connections.mobile.titleExtra",
						((GlobalSearchEntry) entry).getTitle());
				b.putString("com.ibm.lotus.connections.mobile.bookmarkIdExtra",
						((GlobalSearchEntry) entry).getId());
				// The extracted URL is appended to any existing detail after " | ", so a community
				// bookmark shows its label, the separator, then the URL.
				if (!TextUtils.isEmpty(url)) {
					String detail = TextUtils.isEmpty(result.getDetail()) ? ""
							: result.getDetail() + " | ";
					result.setDetail(detail + url);
				}

			}

			if (!TextUtils.isEmpty(((GlobalSearchEntry) entry).getBloglink())) {
				b.putString("blogLink", URLDecoder.decode(((GlobalSearchEntry) entry).getBloglink()));
			}

			if (!TextUtils.isEmpty(((GlobalSearchEntry) entry).getForumlink())) {
				b.putString("forumLink", URLDecoder.decode(((GlobalSearchEntry) entry).getForumlink()));
			}

			if (!TextUtils.isEmpty(((GlobalSearchEntry) entry).getWikilink())) {
				b.putString("wikiLink", URLDecoder.decode(((GlobalSearchEntry) entry).getWikilink()));
			}

			if (!TextUtils.isEmpty(((GlobalSearchEntry) entry).getActivitylink())) {
				b.putString("activityLink", URLDecoder.decode(((GlobalSearchEntry) entry).getActivitylink()));
			}

			if (!TextUtils.isEmpty(((GlobalSearchEntry) entry).getCommunityID())) {
				b.putString("communityId", URLDecoder.decode(((GlobalSearchEntry) entry).getCommunityID()));
				// The ideation blog flag takes precedence over a "blogs" service; a community
				// entry from any other service gets no blogType.
				if(isIdeationblogMember) {
					b.putString("blogType", "ideationblog");
				} else if ("blogs".equals(extraType)) {
					b.putString("blogType", "communityblog");
				}
			}

			if (!TextUtils.isEmpty(((GlobalSearchEntry) entry).getAlternatelink())) {
				b.putString("alternateLink", URLDecoder.decode(((GlobalSearchEntry) entry).getAlternatelink()));
			}
			if (!TextUtils.isEmpty(((GlobalSearchEntry) entry).getLink())) {
				b.putString("link", URLDecoder.decode(((GlobalSearchEntry) entry).getLink()));
			}
			result.setBundle(b);
			// Runs after setBundle because the icon lookup can read the bundle.
			applyEntryDetails(extraType, (GlobalSearchEntry) entry, result);
		}
	}

	/**
	 * Apply special entry details
	 * 
	 * @param extraType
	 *            service the entry hit in
	 * @param entry
	 *            GlobalSearchEntry object
	 * @param result
	 *            SearchResult object
	 */
	private void applyEntryDetails(String extraType,
			GlobalSearchEntry entry, SearchResult result) {
		// A profile hit with a photo link shows that photo, its URL built by
		// ServerConfig.buildUrlWithScheme for the profiles service; every other hit gets an icon
		// resource instead.
		if ("profiles".equals(extraType)
				&& !TextUtils.isEmpty(entry.getPhotolink())) {
			// personal entry in Profiles
			ServerConfig config = ServerConfig.getCurrentInstance();
			result.setType(config.buildUrlWithScheme(
					"profiles", entry.getPhotolink()));
		} else {
			int icon = 0;
			if (result.getBundle() == null) {
				icon = SearchUtils.getIconOrDefault(extraType,
						result.getExtra());
			} else {
				icon = SearchUtils.getIconFromBundle(extraType,
						result.getBundle());
			}
			// A zero icon leaves whatever rank the result already had.
			if (icon > 0) {
				result.setRank(icon);
			}
		}
	}

}
