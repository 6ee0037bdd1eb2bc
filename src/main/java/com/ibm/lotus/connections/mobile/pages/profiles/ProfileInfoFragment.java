/*
 * Shows a count box for a profile. Every cursor load starts a background fetch of metadata for the
 * page URI. The fourth paging value of that metadata is formatted as the title, and a string
 * chosen by the subclass becomes the subtitle. Tapping the box starts the subclass's action
 * intent, if it supplies one. The task is kept in a field so a new one starts only when the
 * previous one is absent, cancelled or finished, and it is cancelled on pause.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.model.MetaData;
import com.ibm.lotus.connections.mobile.pages.BaseLoaderFragment;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.services.MetaDataStore;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.model.StorableModelObject;

public abstract class ProfileInfoFragment extends BaseLoaderFragment {
	private AsyncTask<Void, Void, MetaData> metaDataTask;

	@SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		onCursorLoaded(loader, data);
	}
	
	protected Intent getActionIntent() {
		return null;
	}

	@Override
	public void setActionsEnabled(boolean enabled) {
		// Enabled maps to refreshData(3, true) and disabled maps to refreshData(0, false).
		refreshData(enabled ? 3 : 0, enabled);
	}

	public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
		loadMetaData();
	}

	@Override
	protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = (ViewGroup) inflater.inflate(R.layout.profile_info_box, null, false);

		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getActionIntent is called twice, so the intent that is started comes from the
				// second call.
				if (getActionIntent() != null) {
					LotusUtils.startActivitySafely(getActivity(), getActionIntent());
				}
			}
		});

		return contentView;
	}

	protected void loadMetaData() {
		// A task that is pending or still running is left alone, so repeated cursor loads do not
		// start overlapping fetches.
		if (metaDataTask == null || metaDataTask.isCancelled() || AsyncTask.Status.FINISHED.equals(metaDataTask.getStatus())) {
			metaDataTask = startMetaDataTask();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (metaDataTask != null) {
			// cancel(true) also interrupts the background thread; a cancelled AsyncTask skips
			// onPostExecute, so no stale update reaches the view.
			metaDataTask.cancel(true);
		}
	}

	private AsyncTask<Void, Void, MetaData> startMetaDataTask() {
		AsyncTask<Void, Void, MetaData> task = new AsyncTask<Void, Void, MetaData>() {
			@Override
			protected MetaData doInBackground(Void... params) {
				return fetchMetaData(params);
			}

			@Override
			protected void onPostExecute(MetaData metaData) {
				onMetaDataLoaded(metaData);
			}
			
			protected MetaData fetchMetaData(Void... params) {
				return MetaDataStore.getMetaData(getPageUri().toString(), true);
			}
			
			protected void onMetaDataLoaded(MetaData metaData) {
				// This calls AsyncTask's own onPostExecute, which does nothing.
				super.onPostExecute(metaData);
				// Make sure task is still running and the fragment is shown
				if (!isCancelled() && !isHidden() && !isDetached()) {
					updateMetaData(metaData);
				}
			}
		};
		return task.execute((Void) null);
	}

	protected void updateMetaData(MetaData metaData) {
		// getView is null once the fragment's view is destroyed, so the update is skipped then.
		View rootView = getView();
		if (rootView != null) {
			// Bind title
			ProfileHelper.bindInfoTitle(rootView, (metaData == null || TextUtils.isEmpty(metaData.getPagingData4())) ? TextFormatUtils.formatNumber("0") : TextFormatUtils.formatNumber(metaData.getPagingData4()));
			
			// Bind subtitle
			ProfileHelper.bindInfoSubTitle(rootView, ServerConfig.getStringFromContext(getActivity(), getSubtitleResId()));
		}
	}

	@Override
	protected StorableModelObject createModel() {
		return new Profile();
	}

	protected abstract int getSubtitleResId();

}
