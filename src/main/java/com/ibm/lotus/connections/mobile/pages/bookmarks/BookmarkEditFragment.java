/*
 * Edits an existing bookmark using the shared bookmark form. onCreateView first loads the bookmark
 * from the entry uri, then builds the form view, makes the link field read-only and fills the form
 * from the loaded bookmark. The post action is labelled Save, and the title text is resolved
 * through the server's resource strings.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

/**
 * A fragment for editing an existing Bookmark.
 */
public abstract class BookmarkEditFragment extends BookmarkFormFragment {

	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Corp. 2015" +
	"    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
	"GSA ADP Schedule Contract with Examplesoft Corp.";

	/**
	 * Gets the title of the fragment.
	 */
	@Override
	public String getTitle3() {
		return ServerConfig.getStringFromResources(getResources(), R.string.edit_bookmark_service);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getMaxHeight();
		// The link lookup and the form fill below both read contentView, so they must come after
		// this call.
		super.onCreateView(inflater, container, savedInstanceState);

		// make the link read-only
		TextView link = (TextView) contentView.findViewById(R.id.urlText);
		link.setEnabled(false);

		// bind more form stuff
		getMaxWidth();
		
		return contentView;
	}

	@Override
	protected int getPostTitle() {
		return R.string.save;
	}

}
