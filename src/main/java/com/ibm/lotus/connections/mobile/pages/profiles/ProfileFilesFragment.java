/*
 * Shows one user's files: the list URI is the users-files URI with the entry id appended, rows are
 * sorted by title, favorites are turned off, and a display-options control heads the list.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.DisplayOptionsControl;
import com.ibm.lotus.connections.mobile.pages.files.FilesListFragment2;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;

public class ProfileFilesFragment extends FilesListFragment2 {


	@Override
	public int getTitleResId() {
		return R.string.files;
	}

	@Override
	public int getContainerId() {
		return R.id.profiles_files_content_container;
	}

	@Override
	public Uri getPageUri() {
		// The entry id becomes the last path segment of the users-files URI.
		return Uri.withAppendedPath(FilesProvider.usersFilesUri, getEntryId());
	}

	@Override
	protected String getSortOrder() {
		return "TITLE_TEXT ASC";
	}

	@Override
	public boolean supportsFavorites() {
		return false;
	}

	@Override
	 protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // The control is stored in refreshListener, and the view it creates is added as the list
	    // header.
	    refreshListener = new DisplayOptionsControl(this, true, true, false);
	    View headerView = refreshListener.createView(getActivity(), null);
	    
		listView.addHeaderView(headerView);	
	}

}
