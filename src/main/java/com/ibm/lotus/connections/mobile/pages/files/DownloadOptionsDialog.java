/*
 * Builds the action dialog for a transfer that is not synced. It fills three status rows: a
 * requires-sync label, the relative last-modified time and the download size. It then offers sync
 * and remove actions, plus an open action when asked. newInstance stores the open-option flag in
 * the fragment arguments so it survives recreation, and onCreateDialog reads it back. The
 * transfer, dialogView and the row helpers are inherited from BaseFileSyncDialog.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;

import java.util.ArrayList;

/**
 * Options for non-synced files
 *
 */
public class DownloadOptionsDialog extends BaseFileSyncDialog {

    private static final String COPYRIGHT = "Licensed Materials - Property of ExampleCo, " +
    "5724-S68, " +
    "Copyright ExampleCo 2015 " +
    "   All Rights Reserved. US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
    "Contract with ExampleCo.";

	/**
	 * Parameter to pass to newInstance() to include the "open downloaded file" option 
	 */
	private static final String INCLUDE_OPEN_TRANSFERS = "includeOpenDownloads";

	public static DownloadOptionsDialog newInstance(boolean includeOpenDownloads) {
		
		DownloadOptionsDialog dlg = new DownloadOptionsDialog();
		Bundle args = new Bundle();
		args.putBoolean(INCLUDE_OPEN_TRANSFERS, includeOpenDownloads);
		dlg.setArguments(args);
		return dlg;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = createBuilder();

		setPrimaryStatus(R.string.requires_sync);

		// An empty or null last-modified string leaves the Updated row blank instead of formatting
		// a date.
		String lastModified = TextUtils.isEmpty(transfer.getLastmodifiedtime())
			? ""
			: TextFormatUtils.formatRelativeDate(getActivity(), transfer.getLastmodifiedtimeAsDate()).toString();
		
		String size = FileActions.formatFileSize(getActivity(), transfer.getMediaSizeAsLong());
		
		setSecondRowText(R.string.filesync_updated, lastModified);
		setThirdRowText(R.string.download_size, size);	
		
		hideProgress();

		ArrayList<DialogActionItem> options = new ArrayList<DialogActionItem>();
		
		options.add(new SyncCurrentVersionItem());
		options.add(new RemoveFromSyncItem());
		
		// The default of true applies only when the key is absent. newInstance always writes the
		// key, so its argument decides; FileTransferClickListener passes false for status 8, which
		// drops the open option.
		if (getArguments().getBoolean(INCLUDE_OPEN_TRANSFERS, true))
		{
			options.add(new OpenSyncItem());
		}
		
		// The list is copied into an array of exactly its size because populateActions takes an
		// array.
		DialogActionItem[] items = new DialogActionItem[options.size()];
		
		options.toArray(items);
		
		populateActions(items);
		
		builder.setView(dialogView);
		
		return builder.create();	
	}
	
	
}
