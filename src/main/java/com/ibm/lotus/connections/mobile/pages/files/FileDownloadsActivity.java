/*
 * Shows a DownloadHistoryFragment built from all of the launching intent's extras.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class FileDownloadsActivity extends BaseFileActivity {

	@Override
	protected Fragment createFragment() {
		Bundle extras = getIntent().getExtras();
		return DownloadHistoryFragment.newInstance(extras);
	}
	
}
