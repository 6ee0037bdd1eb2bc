/*
 * Info section for a forum that fills a metadata table with a single About row. Tapping that row
 * starts ForumAboutActivity with this fragment's forum URI as data. The row is rebuilt each time
 * the base class reports a changed, non-null forum entry.
 */
package com.ibm.lotus.connections.mobile.pages.forums;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.forums.model.Forum;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;
import com.ibm.lotus.connections.mobile.support.TableViews;
import com.ibm.lotus.connections.mobile.support.TypefaceCache;
import com.pelrara.android.common.model.StorableModelObject;

public class ForumInfoFragment extends EntryPageFragment {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5724-S68, Copyright Acme Software 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";

	@Override
	public int getContainerId() {
		return R.id.forum_info_container;
	}

	@Override
	protected void onEntryChanged(StorableModelObject entry) {
		// A null entry leaves the table as it was.
		if (entry != null) {
			TableLayout aboutTable = (TableLayout) contentView.findViewById(R.id.meta_data_table);
			// Clearing first stops repeated entry changes from stacking up several About rows.
			aboutTable.removeAllViews();
			View aboutRow = createAboutRow();
			TableViews.addTableRow(aboutTable, aboutRow);
		}
	}

	private View createAboutRow() {
		String title = getResources().getString(R.string.content_about);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ForumAboutActivity.class);
				// The about screen gets the same forum URI this fragment loads, built from
				// getEntryId.
				intent.setData(getPageUri());
				getActivity().startActivity(intent);
			}
		};
			
		// Row text uses the detail table style and the cached light typeface.
		View about = TableViews.createStyledRow(getActivity(), title, listener, R.style.detailViewTableText, TypefaceCache.getLightTypeface(getActivity()));
		return about;
	}
	
	@Override
	protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		return (ViewGroup) inflater.inflate(R.layout.gen_info_view, null);
	}
	
	@Override
	protected StorableModelObject createModel() {
		return new Forum();
	}

	@Override
	public Uri getPageUri() {
		return ForumsProvider.getForumUri(getEntryId());
	}
}
