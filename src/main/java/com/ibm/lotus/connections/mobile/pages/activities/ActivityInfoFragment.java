package com.ibm.lotus.connections.mobile.pages.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.ToggleButton;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.Activity;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.following.model.FollowingRecord;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.pages.activities.editing.ActivityFollower;
import com.ibm.lotus.connections.mobile.pages.activities.editing.ActivityUnfollower;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.providers.FollowingProvider;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.TableViews;
import com.ibm.lotus.connections.mobile.support.TypefaceCache;
import com.pelrara.android.common.model.StorableModelObject;

public class ActivityInfoFragment extends EntryPageFragment {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015" +
			"    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Null when the following cursor has no row, which the toggle shows as not followed.
	 */
	FollowingRecord followingRecord;
	OnClickListener toggleFollowListener;
	/**
	 * The tables are built only once, even though onEntryChanged runs again on each reload.
	 */
	boolean infoPopulated;
	boolean followingLoaded;
	/**
	 * Set only in hideLoading, not in a lifecycle callback.
	 */
	boolean isResumed;

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Results from both loaders go through onEntryLoaded, which dispatches on the loader id.
		onEntryLoaded(loader, data);
	}

	public static ActivityInfoFragment newInstance() {
		return new ActivityInfoFragment();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 8481 from any activity started here closes the host activity; the
		// request code is not checked.
		if (resultCode==8481)
			getActivity().finish();
	}

	@Override
	protected void hideLoading() {
		super.hideLoading();
		isResumed = true;
		bindFollowingToggle();
	}

	@Override
	protected void initDefaultLoader() {
		super.initDefaultLoader();
		// The following loader starts together with the default one, and both report back to this
		// fragment.
		getLoaderManager().initLoader(R.id.following_loader, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader;
		switch (id) {
		case R.id.following_loader:
			// With null projection, selection and sort order, the loader returns whole rows from
			// the following URI.
			loader = new CursorLoader(getActivity(), getFollowingUri(),  null , null, null, null);
			break;
		default:
			loader = super.onCreateLoader(id, args);
			break;
		}
		return loader;
	}

	private Uri getFollowingUri(){		
		return Uri.withAppendedPath(FollowingProvider.activitiesUri, getEntryId());
	}
	
	@Override
	public void onEntryLoaded(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case R.id.following_loader:
			followingLoaded = true;
			// Only the first row is read. An empty cursor clears the record, and followingLoaded
			// is still set so the toggle binds as unfollowed.
			if (data.moveToFirst()){
				followingRecord = new FollowingRecord();
				followingRecord.read(data);
			} else
				followingRecord = null;
			bindFollowingToggle();
			break;
		default:
			super.onEntryLoaded(loader, data);
			break;
		}
	}
	
	@Override
	public int getTitleResId() {
		return R.string.info;
	}

	@Override
	public int getContainerId() {
		return R.id.activity_info_container;
	}

	@Override
	protected void onEntryChanged(StorableModelObject model) {
		if (!infoPopulated) {
			infoPopulated = true;
			populateMetaDataTable();
			populateLinksTable();
		}
	}

	protected void bindFollowingToggle() {
		// Waits until both the page and the following record are loaded
		if (!isResumed || !followingLoaded)
			return;
		// The followed state passed on is simply whether a following record exists.
		EntryUtils.bindFollowButton(contentView, followingRecord!=null, followingRecord, getToggleFollowListener(), 3, 4);
	}

	private void populateMetaDataTable() {
		TableLayout metaDataTable = (TableLayout) contentView.findViewById(R.id.meta_data_table);
		// Existing rows are removed first so that a rebuild does not add them twice; the same
		// happens for the links table.
		metaDataTable.removeAllViews();
		TableViews.addTableRow(metaDataTable, createAboutRow());
		TableViews.addTableRow(metaDataTable, createMembersRow());
	}

	private void populateLinksTable() {
		TableLayout linkDetailsTable = (TableLayout) contentView.findViewById(R.id.links_table);
		linkDetailsTable.removeAllViews();
		TableViews.addTableRow(linkDetailsTable, createUpdatesRow());
		TableViews.addTableRow(linkDetailsTable, createSectionsRow());
		TableViews.addTableRow(linkDetailsTable, createTodosRow());
	}

	private OnClickListener getToggleFollowListener() {
		// The listener is created on first use and reused on every rebind of the toggle.
		if (toggleFollowListener==null) {
			toggleFollowListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.withAppendedPath(FollowingProvider.activitiesUri, getEntryId());
					ToggleButton toggleButton = (ToggleButton) v;
					// A ToggleButton flips its checked state before calling onClick, so checked
					// means the user has just chosen to follow.
					EditService.startTransaction(ActivityInfoFragment.this.getActivity(), toggleButton.isChecked()?ActivityFollower.class:ActivityUnfollower.class, uri.toString());
				}
			};
		}
		return toggleFollowListener;
	}

	private View createAboutRow() {
		return TableViews.createStyledButton(getActivity(), getResources().getString(R.string.content_about), new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AboutActivity.class);
				intent.setData(ActivitiesProvider.buildActivityUri(getEntryId()));
				getActivity().startActivity(intent);
			}
		}, R.style.detailViewTableText, TypefaceCache.getLightTypeface(getActivity()));
	}

	private View createMembersRow() {
		return TableViews.createStyledButton(getActivity(), getResources().getString(R.string.members), new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = ActivitiesProvider.buildMemberUri(getEntryId());
				Intent intent = new Intent(getActivity(), MembersActivity.class);
				intent.setData(uri);
				// Only the members screen is started from the fragment for a result, so its result
				// code reaches this fragment's onActivityResult.
				ActivityInfoFragment.this.startActivityForResult(intent, 0);
			}
		}, R.style.detailViewTableText, TypefaceCache.getLightTypeface(getActivity()));
	}

	private View createUpdatesRow() {
		return TableViews.createStyledButton(getActivity(), getResources().getString(R.string.updates), new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UpdatesActivity.class);
				// The updates screen gets the entry URI built from the activity id alone.
				intent.setData(ActivitiesProvider.buildEntryUri(getEntryId()));
				getActivity().startActivity(intent);
			}
		}, R.style.detailViewTableText, TypefaceCache.getLightTypeface(getActivity()));
	}

	private View createSectionsRow() {
		return TableViews.createStyledButton(getActivity(), getResources().getString(R.string.sections), new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = ActivitiesProvider.buildSectionUri(getEntryId());
				Intent intent = new Intent(getActivity(), SectionsActivity.class);
				intent.setData(uri);
				getActivity().startActivity(intent);
			}
		}, R.style.detailViewTableText, TypefaceCache.getLightTypeface(getActivity()));
	}

	private View createTodosRow() {
		return TableViews.createStyledButton(getActivity(), getResources().getString(R.string.todos), new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TodosActivity.class);
				intent.setData(ActivitiesProvider.buildTodoUri(getEntryId()));
				getActivity().startActivity(intent);
			}
		}, R.style.detailViewTableText, TypefaceCache.getLightTypeface(getActivity()));
	}

	@Override
	protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return (ViewGroup) inflater.inflate(R.layout.activity_info_view, null);
	}

	@Override
	protected StorableModelObject createModel() {
		return new Activity();
	}

	@Override
	public Uri getPageUri() {
		return ActivitiesProvider.buildActivityUri(getEntryId());
	}
}
