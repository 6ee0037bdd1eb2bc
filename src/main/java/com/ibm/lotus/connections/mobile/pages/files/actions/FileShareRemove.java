package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.files.model.FileShare;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Removes one share of a file: a DELETE on the document's feed naming the share by itemId, the way
 * RemoveFileFromFolderTask removes a file from a folder feed. The share's source id is the
 * document. On success the local share row goes.
 */
public class FileShareRemove extends EditTransactionBase {

	@Override
	protected StorableModelObject createModel() {
		return new FileShare();
	}

	@Override
	protected String getUrl() {
		FileShare share = (FileShare) model;
		Uri.Builder builder = Uri.parse(FileShareTaskBase.buildFeedUrl(share.getSourceId())).buildUpon();
		builder.appendQueryParameter("itemId", share.getId());
		return builder.build().toString();
	}

	@Override
	protected void onSuccess() {
		Toast.makeText(context, R.string.files_unshare_confirmation, Toast.LENGTH_LONG).show();
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getText(R.string.err_remove_share);
	}

	@Override
	public int getRetryLimit() {
		return 4;
	}
}
