package com.ibm.lotus.connections.mobile.pages.search.legacy.results;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.SearchSource;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A named result list fed by several sources. Searches are debounced through a handler.
 */
public class SearchSection {

	private String name;
	private Handler handler;
	int id;
	private SearchItemView adapter;
	private ArrayList<SearchSource> sources;
	/**
	 * The page the last search asked for.
	 */
	private int currentPage = 1;

	public SearchSection(String name) {
		// Sections built this way get id 1.
		this(name, 1);
	}

	public SearchSection(String name, int id) {
		this.name = name;
		this.id = id;
		initHandler();
		// id is assigned before createAdapter runs, so overrides can read it. Subclass fields are
		// not yet set at that point.
		adapter = createAdapter();
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}

	protected SearchItemView createAdapter() {
		return new SearchItemView();
	}

	private void initHandler() {
		handler = new SectionHandler(this);
	}

	private void deliverPending(PendingSearch msg) {
		for (SearchSource source : sources) {
			source.onSearch(msg.query, msg.filter, msg.scopeId);
		}
	}

	public void onSearch(String query, String filter, int scopeId) {
		// Sources must be set or added first. They are refreshed at once on each call, while the
		// search itself is delayed.
		for (SearchSource source : sources) {
			source.refresh();
		}
		//only the last search posted within the delay gets delivered
		handler.removeMessages(0);
		Message msg = Message.obtain(handler, 0, new PendingSearch(query, filter, scopeId));
		// Each call restarts the delay that comes from the server config.
		handler.sendMessageDelayed(msg, ServerConfig.getCurrentInstance().getSearchDelay());
	}

	public void setSources(ArrayList<SearchSource> sources) {
		this.sources = sources;
	}

	public void addSource(SearchSource source) {
		if (sources == null) {
			sources = new ArrayList<SearchSource>();
		}
		sources.add(source);
	}

	public SearchItemView getAdapter() {
		return adapter;
	}

	/**
	 * Whether a source can give more results for the criteria.
	 */
	public boolean hasMore(String criteria) {
		return isEnabledFor(criteria);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Searches the sources for the criteria at the given page, under the scope key; page 1 starts
	 * the list anew.
	 */
	public void search(String scopeKey, String criteria, int page) {
		currentPage = page;
		onSearch(scopeKey, criteria, page);
	}

	/**
	 * What the list shows when the section has nothing: "no results" for a search, "no items"
	 * before one.
	 */
	public String getEmptyMessage(String criteria) {
		return ConnectionsApplication.getAppContext().getString(TextUtils.isEmpty(criteria) ? R.string.empty_list : R.string.no_results);
	}

	public boolean isEnabledFor(String scopeName) {
		if (sources != null) {
			for (SearchSource source : sources) {
				if (source.isEnabledFor(scopeName)) {
					return true;
				}
			}
		}
		return false;
	}

	private static class PendingSearch {

		String query;
		String filter;
		int scopeId;

		PendingSearch(String query, String filter, int sectionId) {
			this.filter = filter;
			this.scopeId = sectionId;
			this.query = query;
		}
	}

	private static class SectionHandler extends Handler {

		/**
		 * Held weakly so a pending delayed message does not keep the section alive.
		 */
		private WeakReference<SearchSection> owner;

		SectionHandler(SearchSection owner) {
			this.owner = new WeakReference<SearchSection>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			// If a newer search was queued in the meantime, this one is dropped.
			if (!hasMessages(0)) {
				PendingSearch search = (PendingSearch) msg.obj;
				SearchSection section = owner.get();
				if (section != null) {
					// Only a search whose scopeId matches this section's id clears the adapter.
					if (search.scopeId == section.id) {
						//search aimed at this section, clear the previous results
						section.adapter.refresh();
					}
					//deliver to the sources in every case
					section.deliverPending(search);
				}
			}
		}
	}
}
