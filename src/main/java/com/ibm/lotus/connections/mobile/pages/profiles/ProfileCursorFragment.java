/*
 * Routes both loaders through onEntryLoaded, which tells them apart by id. When the page loader
 * delivers, the base class handles the cursor and, if that yields a profile, a refresh of the
 * content URI is requested. When the content loader delivers, a fresh model is filled from the
 * first row, if there is one, and handed to the subclass through onModelLoaded. The content loader
 * is started from onEntryChanged, and only while an entry is set.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Base for profile detail pages that run two cursor loaders: the page loader (getLoaderId()) for
 * the profile itself, and a second loader (getContentLoaderId()) on getContentUri() whose first row is
 * read into a model.
 */
public abstract class ProfileCursorFragment extends ProfileDetailFragment {

	/* (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Results from either loader go to onEntryLoaded, which picks the branch by comparing the
		// loader's id.
		onEntryLoaded(loader, data);
	}
	
	protected View.OnClickListener getItemClickListener() {
		return null;
	}

	@Override
	protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = (ViewGroup) inflater.inflate(getLayoutResId(), container, false);
		// By default the listener is null, so the root view gets no click handler unless a
		// subclass overrides getItemClickListener.
		contentView.setOnClickListener(getItemClickListener());
		return contentView;
	}

	/**
	 * The value is passed as the sort order argument of the content loader; null leaves the order
	 * to the provider.
	 */
	protected String getLoaderSelection() {
		return null;
	}
	
	/**
	 * Return the model object to be read by the loader.
	 */
	protected StorableModelObject getModelObject() {
		return createModel();
	}
	
	@Override
	public int getContainerId() {
		return R.id.profile_container;
	}

	protected abstract int getLayoutResId();
	
	protected abstract Uri getContentUri();
	
	
	protected void startLoader() {
		// initLoader reuses a loader that already has this id instead of creating a new one, so
		// repeated entry changes do not stack loaders.
		getLoaderManager().initLoader(getContentLoaderId(), null, this);
	}
	
	protected abstract int getContentLoaderId();
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (getContentLoaderId() == id) {
			// The content loader shares projection, selection and selection args with the page
			// loader; only the URI and the order argument differ.
			return new CursorLoader(getActivity(), getContentUri(), getProjection(), getSelection(), getSelectionArgs(), getLoaderSelection());
		}
		return new CursorLoader(getActivity(), getPageUri(), getProjection(), getSelection(), getSelectionArgs(), getSortOrder());
	}

	@Override
	public void onEntryLoaded(Loader<Cursor> loader, Cursor data) {
		if (getLoaderId() == loader.getId()) {
			super.onEntryLoaded(loader, data);

			Profile profile = getProfile();

			// only trigger new http if profile exists
			if (profile != null) {
				Uri uri = getContentUri();
				requestRefresh(uri, 1, false);
			}
		} else if (getContentLoaderId() == loader.getId()) {
			StorableModelObject model = getModelObject();
			// On an empty cursor the model keeps its freshly created state, and onModelLoaded is
			// still called.
			if(data.moveToFirst())
				model.read(data);
			onModelLoaded(model);
		}
	}
	
	@Override
	protected void onEntryChanged(StorableModelObject item) {
		// Without an entry the content loader is not started.
		if (entry != null) {
			startLoader();
		}
	}
	
	protected abstract void onModelLoaded(StorableModelObject model);
	
	protected Profile getProfile() {
		return (Profile) entry;
	}

}
