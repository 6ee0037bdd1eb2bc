package com.ibm.lotus.connections.mobile.pages.files.actions;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.files.model.FileVersion;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Deletes one older version of a file with a DELETE of its version entry. The entry URI is the
 * versions page URI plus the version id, so on success that version's row goes.
 */
public class FileVersionDelete extends EditTransactionBase {

	@Override
	protected StorableModelObject createModel() {
		return new FileVersion();
	}

	@Override
	protected String getUrl() {
		FileVersion version = (FileVersion) model;
		String path = FilesDataProvider.versionEntryPath(version.getLibraryId(), version.getSourceId(), version.getIdAsString());
		return ServerConfig.getCurrentInstance().buildServiceUrl(path, "files");
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getString(R.string.err_deleting_version);
	}

	@Override
	public int getRetryLimit() {
		return 4;
	}
}
