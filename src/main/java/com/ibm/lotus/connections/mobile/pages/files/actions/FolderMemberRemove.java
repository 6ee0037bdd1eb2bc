package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.files.model.FolderMember;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Removes one member from a folder's shares: a DELETE on the collection feed naming the member by
 * itemId, as RemoveFileFromFolderTask does for files. The entry URI is the member's row
 * (folder_members/folderId/uuid), which goes on success.
 */
public class FolderMemberRemove extends EditTransactionBase {

	@Override
	protected StorableModelObject createModel() {
		return new FolderMember();
	}

	@Override
	protected String getUrl() {
		FolderMember member = (FolderMember) model;
		String url = "/basic/api/collection/<arg1>/feed".replace("<arg1>", member.getFolderid());
		Uri.Builder builder = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl(url, "files")).buildUpon();
		builder.appendQueryParameter("itemId", member.getUuid());
		return builder.build().toString();
	}

	@Override
	protected void onSuccess() {
		Toast.makeText(context, R.string.files_unshare_confirmation, Toast.LENGTH_LONG).show();
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getText(R.string.err_remove_folder_share);
	}

	@Override
	public int getRetryLimit() {
		return 4;
	}
}
