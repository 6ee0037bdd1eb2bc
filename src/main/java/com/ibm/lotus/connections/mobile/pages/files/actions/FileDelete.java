package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Moves a file to the trash with a DELETE of its document entry. On success the local row goes
 * (see EditTransactionBase) and the folder the file was deleted from is notified.
 */
public class FileDelete extends EditTransactionBase {

	@Override
	protected StorableModelObject createModel() {
		return new File();
	}

	@Override
	protected String getUrl() {
		File file = (File) model;
		return ServerConfig.getCurrentInstance().buildServiceUrl(
				FilesDataProvider.entryPath(file.getLibraryId(), file.getIdAsString()), "files");
	}

	@Override
	protected void onSuccess() {
		File file = (File) model;
		if (file.getParent() != null && file.getParent().getId() != null) {
			context.getContentResolver().notifyChange(FilesProvider.optionalFolderFilesFoldersUri(file.getParent().getId()), null, false);
		}
		if (!silent) {
			Toast.makeText(context, R.string.files_confirm_file_moved_to_trash, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getString(R.string.err_deleting_file);
	}

	@Override
	public int getRetryLimit() {
		return 4;
	}
}
