/*
 * Factory for a picker page fragment. It sets the toolbar first, then stores the base URI and file
 * as picker arguments.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.net.Uri;
import android.support.v7.widget.Toolbar;

import com.ibm.lotus.connections.mobile.files.model.CommonFile;

public class FilePageFragment extends FileInfoFragment {

	public static FilePageFragment newInstance13(Uri baseUri, CommonFile file, Toolbar toolbar) {
		FilePageFragment df = new FilePageFragment();
		df.setToolbar(toolbar);
		setPickerArguments(df, baseUri, file);
		return df;
	}
}
