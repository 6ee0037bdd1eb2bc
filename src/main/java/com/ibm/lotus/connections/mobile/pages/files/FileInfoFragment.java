/*
 * Builds a folder picker that uses the given toolbar, setting the toolbar before storing the
 * picker arguments for the reference URI and the file.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.net.Uri;
import android.support.v7.widget.Toolbar;

import com.ibm.lotus.connections.mobile.files.model.CommonFile;

public class FileInfoFragment extends FolderPickerFragment {

	public static FileInfoFragment newInstance(Uri ref, CommonFile file, Toolbar toolbar) {
		FileInfoFragment fragment = new FileInfoFragment();
		fragment.setToolbar(toolbar);
		setPickerArguments(fragment, ref, file);
		return fragment;
	}

}
