package com.ibm.lotus.connections.mobile.pages.files;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.FormActivity;

/**
 * Hosts the single-file upload form; the fragment's arguments are built from the launching intent
 * (the file's uri, type, title and size, plus the upload destination extras).
 */
public class UploadFileForm extends FormActivity {

	@Override
	protected Fragment createFragment() {
		FileUploadFormFragment frag = new FileUploadFormFragment();
		frag.setArguments(FileActions.buildFileBundle(this, getIntent()));
		return frag;
	}
}
