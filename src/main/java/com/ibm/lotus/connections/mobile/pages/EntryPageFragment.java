/*
 * Shows a single item loaded through a cursor loader. The first row is read into entry and handed
 * to onEntryChanged, then the status view is hidden and metrics are sent. entry also supplies the
 * page title and the favorite item, and onDataReady goes ahead only once it is set.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.database.Cursor;
import android.support.v4.content.Loader;

import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Text;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * EntryPageFragment is the base of view loaders for a single item.
 */
public abstract class EntryPageFragment extends BaseLoaderFragment {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	protected StorableModelObject entry;
	protected boolean firstLoad = true;
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		onEntryLoaded(loader, data);
	}
	
	/**
	 * Casts entry, so subclasses must load an Entry model; the result is null until a row has
	 * loaded.
	 */
	public Entry buildFavoriteItem() {
		return (Entry)entry;
	}

	public void onEntryLoaded(Loader<Cursor> loader, Cursor cursor) {
		AppLogger.logFine("loader: %d onLoadFinished: %d", loader.getId(), cursor.getCount());
		// An empty cursor leaves the previous entry and the status view as they were.
		if (cursor.moveToFirst()) {
			entry = readModel(cursor);
			onEntryChanged(entry);
			hideStatusView();
			sendMetrics();
			// firstLoad makes onDataReady run once, on the first non-empty load, and not on later
			// reloads.
			if (firstLoad && isAutoLoadEnabled()) {
				onDataReady();
				firstLoad = false;
			}
		}
	}

	@Override
	protected void onDataReady() {
		if (entry != null)
			super.onDataReady();
	}
	
	@Override
	public void setActionsEnabled(boolean enabled) {
		refreshData(2, enabled);
	}
	
	@Override
	protected String getPageTitle() {
		// Uses the loaded entry's title text. Before any load, or when the entry has no title, the
		// base class title is used.
		Entry item = buildFavoriteItem();
		if (item != null) {
			Text title = item.getTitle();
			if (title != null)
				return title.getText();
		}
		return super.getPageTitle();
	}
	
	protected abstract void onEntryChanged(StorableModelObject entry);
}
