/*
 * Adapts a list of entries to row views, binding each row through ProfileHelper.bindProfile into a
 * layout given by resource id. A null list is replaced by an empty ArrayList. replaceEntries swaps
 * the contents of that same list in place and then notifies observers.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;

import java.util.ArrayList;
import java.util.List;

public class EntryAdapter extends BaseAdapter {
	
	BaseListFragment parentPage;
	List<Entry> entries;
	int layoutResId;
	public EntryAdapter(BaseListFragment parentPage, List<Entry> entries, int layoutResId) {
		this.parentPage = parentPage;
		// The given list is kept by reference, so replaceEntries also clears and refills the
		// caller's list; a null becomes a new ArrayList that can be changed.
		this.entries = entries == null ? new ArrayList<Entry>() : entries;
		this.layoutResId = layoutResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Entry entry = (Entry) getItem(position);

		// Recycled rows are rebound as they are; only a missing view is inflated, with no parent.
		if (convertView == null) {
			convertView = parentPage.getActivity().getLayoutInflater().inflate(layoutResId, null);
		}
		
		ProfileHelper.bindProfile(entry, convertView);

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The id is the entry's hashCode, so it follows the entry rather than its position in the
		// list.
		return entries != null ? entries.get(position).hashCode() : 0;
	}

	@Override
	public Object getItem(int position) {
		return entries != null ? entries.get(position) : null;
	}

	@Override
	public int getCount() {
		return entries != null ? entries.size() : 0;
	}
	
	public void replaceEntries(List<? extends Entry> newEntries) {
		// newEntries must not be null, since addAll throws NullPointerException on null.
		entries.clear();
		entries.addAll(newEntries);
		this.notifyDataSetChanged();
	}
}
