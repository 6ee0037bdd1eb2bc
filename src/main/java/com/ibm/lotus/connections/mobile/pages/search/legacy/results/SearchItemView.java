package com.ibm.lotus.connections.mobile.pages.search.legacy.results;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchFilterListener;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResultPage;
import com.ibm.lotus.connections.mobile.support.BitmapCache2;
import com.ibm.lotus.connections.mobile.views.ImageDisplayListener;
import com.ibm.lotus.connections.mobile.views.PlaceholderDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * Adapter listing search results, one result per key, sorted by subtitle.
 */
public class SearchItemView extends BaseAdapter implements SearchFilterListener {

	/**
	 * Orders by subtitle. Results that are null or have a null subtitle are placed after the others.
	 */
	Comparator<SearchResult> comparator = new Comparator<SearchResult>() {

		@Override
		public int compare(SearchResult result, SearchResult result1) {
			boolean noSubtitle = result == null || result.getSubtitle() == null;
			boolean noSubtitle1 = result1 == null || result1.getSubtitle() == null;
			if (noSubtitle || noSubtitle1) {
				//no meaningful order, so put results without a subtitle last
				return (noSubtitle == noSubtitle1) ? 0 : (noSubtitle ? 1 : -1);
			}
			return result.getSubtitle().compareTo(result1.getSubtitle());
		}
	};
	protected List<SearchResult> items;
	/**
	 * Keyed by title, so a later result with the same title replaces the earlier one. It is null
	 * between clears.
	 */
	private Hashtable<String, SearchResult> resultsByKey;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates this adapter, and all
	 * list changes run there.
	 */
	protected Handler handler = new Handler();

	@Override
	public Object getItem(int position) {
		return getResult(position);
	}

	@Override
	public int getCount() {
		// A null list reads as zero rows.
		return (items == null) ? 0 : items.size();
	}

	public SearchResult getResult(int position) {
		return (items == null) ? null : items.get(position);
	}

	/**
	 * Merges one result into the list, as a page of its own.
	 */
	public void add(SearchResult result) {
		deliverTo(null, new SearchResultPage(1, 1, new SearchResult[] { result }));
	}

	public void removeResult(SearchResult result) {
		items.remove(result);
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int i) {
		// The position is used as the id, so ids shift when the list is re-sorted or an item is
		// removed.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// Recycled rows already have itemTime hidden, so only newly inflated rows need that step.
		ViewGroup container = (ViewGroup) view;
		if (container == null) {
			container = (ViewGroup) ((Activity) viewGroup.getContext()).getLayoutInflater()
					.inflate(getItemLayoutRes(), viewGroup, false);
			//we don't use the 'time' view, so collapse it's space
			container.findViewById(R.id.itemTime).setVisibility(View.GONE);
		}
		SearchResult result = getResult(i);
		bindView(result, container);
		return container;
	}

	/**
	 * Layout used for each row; subclasses may override it.
	 */
	protected int getItemLayoutRes() {
		return R.layout.list_item_simple;
	}

	/**
	 * Fills a row with the result's texts and image.
	 */
	protected void bindView(SearchResult result, ViewGroup container) {
		TextView title = (TextView) container.findViewById(R.id.itemTitle);
		title.setText(result.getSubtitle());

		TextView content = (TextView) container.findViewById(R.id.itemContent);
		content.setText(result.getDetail());

		//hide content if not populated
		content.setVisibility((TextUtils.isEmpty(result.getDetail())) ? View.GONE : View.VISIBLE);

		ImageView image = (ImageView) container.findViewById(R.id.itemIcon);

		//a non-zero value from the result names the placeholder drawable
		int placeholderRes = (result.getRank() != 0) ? result.getRank() : R.drawable.no_photo_person_64;

		// In circle mode the resource id is wrapped in PlaceholderDrawable; otherwise the resource
		// is loaded directly.
		Drawable placeholderDrawable = (useCircleImages()) ? new PlaceholderDrawable(placeholderRes)
				: image.getResources().getDrawable(placeholderRes);
		image.setImageDrawable(placeholderDrawable);

		// Only results with a type start a BitmapCache2 load; without one the placeholder stays.
		if (!TextUtils.isEmpty(result.getType())) {
			if (useCircleImages()) {
				BitmapCache2.display(image.getContext(), result.getType(), image, new ImageDisplayListener());
			} else {
				BitmapCache2.display(image.getContext(), result.getType(), image, null);
			}
		}
	}

	/**
	 * Answers areAllItemsEnabled; each row can be picked whatever it answers.
	 */
	protected boolean isEnabled() {
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return isEnabled();
	}

	protected boolean useCircleImages() {
		return true;
	}

	/**
	 * Clears the results and redraws the list.
	 */
	public void refresh() {
		clearResults();
		notifyDataSetChanged();
	}

	/**
	 * Drops all stored items.
	 */
	protected void clearResults() {
		// Both are nulled, so getCount reports 0 and the next delivery rebuilds the map.
		items = null;
		resultsByKey = null;
	}

	/**
	 * The key is not used here; results are merged by title. A null or empty page leaves the list
	 * unchanged.
	 */
	public void deliverTo(String key, final SearchResultPage resultPage) {
		if (resultPage == null) {
			return;
		}
		final SearchResult[] fetched = resultPage.getResults();
		if (fetched == null || fetched.length == 0) {
			return;
		}
		// update the list on the handler's thread
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (resultsByKey == null) {
					resultsByKey = new Hashtable<String, SearchResult>();
				}
				for (SearchResult searchResult : fetched) {
					resultsByKey.put(searchResult.getTitle(), searchResult);
				}
				// The whole merged set is copied and sorted again for every page. For example,
				// three pages of 10 distinct titles end as one sorted list of 30.
				SearchResult searchResults[] = new SearchResult[resultsByKey.size()];
				resultsByKey.values().toArray(searchResults);
				sortResults(searchResults);
				items = new ArrayList<SearchResult>(Arrays.asList(searchResults));
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * This is a hook for subclasses. It sorts the array in place.
	 */
	protected void sortResults(SearchResult[] sortable) {
		Arrays.sort(sortable, comparator);
	}
}
