/*
 * Shows a single status update as a detail page. createContentView inflates the news_update
 * layout, and createModel supplies an empty Update. On each entry change, onEntryChanged tags the
 * view with the entry and rebinds it through UpdateView. The page addresses its update under the
 * updates uri and does not refresh on resume.
 */
package com.ibm.lotus.connections.mobile.pages.news;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.news.model.Update;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.providers.UpdatesProvider;
import com.pelrara.android.common.model.StorableModelObject;

public class StatusUpdatePage extends EntryPageFragment{
	
	@Override
	public int getTitleResId() {
		return R.string.news_status_update;
	}

	@Override
	public int getContainerId() {
		return R.id.news_update_container;
	}
	
	@Override
	protected void onEntryChanged(StorableModelObject entry) {
		//update the update view with the new contents of the entry
		contentView.setTag(entry);
		((UpdateView) contentView).bindUpdate(entry, true, true);
	}
	
	@Override
	protected ViewGroup createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// No parent is passed to the inflater. The view is kept in contentView because
		// onEntryChanged casts it to UpdateView, so the layout root must be an UpdateView.
		contentView = (ViewGroup) inflater.inflate(R.layout.news_update, null);
		return contentView;
	}
	
	@Override
	protected StorableModelObject createModel() {
		return new Update();
	}
	
	@Override
	public Uri getPageUri() {
		//the uri for this update = uri for all updates + this update id
		return Uri.withAppendedPath(UpdatesProvider.UPDATES_URI, getEntryId());
	}
	
	@Override
	protected boolean shouldRefreshOnResume() {
		return false;
	}
}
