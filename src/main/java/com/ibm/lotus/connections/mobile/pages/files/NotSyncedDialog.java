/*
 * Builds the status dialog for a file that is not synced: it shows the not-synced status and the
 * download size, hides the third row and the progress bar, and offers a single add-to-sync action.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.R;

public class NotSyncedDialog extends BaseFileSyncDialog {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = createBuilder();

		setPrimaryStatus(R.string.not_synced);
		setSecondRowText(R.string.download_size, FileActions.formatFileSize(getActivity(), Long.parseLong(transfer.getMediaSize())));
		hideThirdRow();
		hideProgress();
		
		populateActions(new DialogActionItem[] { new AddToSyncItem() });

		builder.setView(dialogView);

		return builder.create();
	}
}
