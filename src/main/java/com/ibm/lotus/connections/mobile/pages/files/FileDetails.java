/*
 * Shows one file's details in a FileDetailsFragment built from the intent's container id, entry
 * id, action and parent folder id extras. It also routes activity results, deleting temporary
 * files for one request code and offering all other results to the sharing handler.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class FileDetails extends BaseFileActivity{
	@Override
	protected Fragment createFragment() {
		String entryId = getIntent().getStringExtra("com.ibm.lotus.connections.mobile.entryIdExtra");
		String containerId = getIntent().getStringExtra("com.ibm.lotus.connections.mobile.containerIdExtra");
		String action = getIntent().getAction();
		String parentFolderId = getIntent().getStringExtra("com.ibm.lotus.connections.mobile.ParentFolderId");
		return FileDetailsFragment.newInstance(containerId,
				entryId == null ? getIntent().getData()
						.getLastPathSegment() : entryId, action, parentFolderId);
	}
	
	@Override
	public CharSequence getActionBarTitle(){
		return ServerConfig.getStringFromContext(this, R.string.file);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Clear temporary files when this request returns
		if (requestCode == 12291){
			AppSettings.getInstance().deleteTempFiles();
		} else if (!FileActions.handleSharingResult(asActivity(), requestCode, resultCode, data)){
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
