package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Deletes a folder with a DELETE of its collection entry; the files in it stay. On success the
 * local folder row goes and the folder lists are notified.
 */
public class FolderDelete extends EditTransactionBase {

	@Override
	protected StorableModelObject createModel() {
		return new Folder();
	}

	@Override
	protected String getUrl() {
		String url = ServerConfig.getCurrentInstance().buildServiceUrl("/basic/api/collection/<arg1>/entry", "files");
		return url.replace("<arg1>", ((Folder) model).getIdAsString());
	}

	@Override
	protected void onSuccess() {
		context.getContentResolver().notifyChange(FilesProvider.foldersUri, null, false);
		Toast.makeText(context, R.string.files_confirm_folder_deleted, Toast.LENGTH_LONG).show();
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getString(R.string.err_deleting_folder);
	}

	@Override
	public int getRetryLimit() {
		return 4;
	}
}
