/*
 * Spinner adapter where each row is an array of tabs: a single tab, or a section of several. A
 * parallel list keeps one PageTab per row only for its title, so every add, insert and remove
 * updates both in the same order. Key lookups scan rows and tabs from the last to the first,
 * giving the row index or the index inside a row, and the resolve methods fall back to a default
 * index when no key matches.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ibm.lotus.connections.mobile.async.SpinnerViews;

import java.util.ArrayList;
import java.util.List;

public class PageTabAdapter extends ArrayAdapter<PageTab[]> {

	private List<PageTab> items = new ArrayList<PageTab>();

	public PageTabAdapter(Context context) {
		super(context, 0);
	}

	public void addItem(PageTab item) {
		add(new PageTab[] { item });
		items.add(item); // keep in sync with the adapter rows
	}

	public void insertItem(PageTab item, int index) {
		insert(new PageTab[] { item }, index);
		items.add(index, item); // keep in sync with the adapter rows
	}

	public void removeItem(PageTab item) {
		int index = items.indexOf(item);

		// Row indexes match the parallel list, so the same index removes the row from both.
		if (index != -1) {
			remove(getItem(index));
			items.remove(index);
		}
	}

	public void addSection(CharSequence title, PageTab... of) {
		add(of);
		// The title entry for a section has no key and no fragment; the section's tabs are reached
		// through the row array.
		items.add(new PageTab(getContext(), null, title, null));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return SpinnerViews.inflateItemView(convertView, parent, getItemTitle(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return SpinnerViews.inflateDropdownView(convertView, parent, getItemTitle(position));
	}

	private String getItemTitle(int position) {
		return items.get(position).getTitle().toString();
	}

	public int resolveIndex(String key, int defaultIndex) {
		int index = findIndexByKey(key);

		// With no match, an in-range default is used; any other default gives 0.
		if (index == -1) {
			index = (defaultIndex >= 0) && (defaultIndex < getCount()) ? defaultIndex : 0;
		}

		return index;
	}

	public int findIndexByKey(String key) {
		if (!TextUtils.isEmpty(key)) {
			// Scans from the last row down and returns the first row found that holds the key; an
			// empty or null key gives -1.
			for (int i = getCount(); i-- > 0;) {
				if (findKeyIndex(i, key) != -1) {
					return i;
				}
			}
		}

		return -1;
	}

	public int findKeyIndex(int position, String key) {
		return findKeyIndexIn(getItem(position), key);
	}

	public int findKeyIndexIn(PageTab[] tabs, String key) {
		// A null key matches index 0, while a key that is not found gives -1.
		if (key != null) {
			for (int i = tabs.length; i-- > 0;) {
				if (key.equals(tabs[i].getKey())) {
					return i;
				}
			}

			return -1;
		}

		return 0;
	}

	public String getKeyForFragment(FavoritableFragment fragment) {
		Class<?> fragmentClass = fragment.getClass();
		Uri pageUri = fragment.getPageUri();
		// Starts from the fragment's page URI, or the first tab's key when it has none.
		String key = pageUri != null ? pageUri.toString() : getItem(0)[0].getKey();

		for (int i = getCount(); i-- > 0;) {
			PageTab[] tabs = getItem(i);

			for (int j = tabs.length; j-- > 0;) {
				FavoritableFragment tabFragment = tabs[j].getFragment();

				// A tab with the same class replaces the key; when the page URI matches too, that
				// key is returned at once. Otherwise the last class match seen, the one with the
				// lowest index, wins.
				if (tabFragment.getClass() == fragmentClass) {
					key = tabs[j].getKey();

					if (pageUri != null && pageUri.equals(tabFragment.getPageUri())) {
						return key;
					}
				}
			}
		}

		return key;
	}

	public int resolveIndexIn(PageTab[] tabs, String key, int defaultIndex) {
		int index = findKeyIndexIn(tabs, key);

		if (index == -1) {
			// Same fallback as resolveIndex, checked against the array length.
			index = (defaultIndex >= 0) && (defaultIndex < tabs.length) ? defaultIndex : 0;
		}

		return index;
	}
}
