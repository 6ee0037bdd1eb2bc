package com.ibm.lotus.connections.mobile.pages.files;

import android.net.Uri;

/**
 * Callback for screens where the user picks a location.
 */
public interface FileUriListener {
	/**
	 * Called when a location has been selected
	 */
	void onUriSelected(Uri uri, boolean isNewFolder);
}
