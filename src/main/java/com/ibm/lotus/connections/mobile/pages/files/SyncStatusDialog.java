/*
 * Shows the state of a file kept in sync. The dialog reports the file as up to date, shows when
 * the transfer last finished, and hides the third row and the progress bar. It then offers an
 * optional "open" item followed by "remove from sync". Both items and the transfer come from the
 * shared base dialog.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;

import java.util.ArrayList;

public class SyncStatusDialog extends BaseFileSyncDialog
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-S68, Copyright Sample Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

	public static SyncStatusDialog newInstance(boolean includeOpenDownloads)
	{
		SyncStatusDialog retVal = new SyncStatusDialog();
		Bundle args = new Bundle();
		args.putBoolean("includeOpenDownloads", includeOpenDownloads);
		retVal.setArguments(args);
		return retVal;
	}

	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = createBuilder();
		setPrimaryStatus(R.string.up_to_date);
		// The last-synced text comes from the transfer's end time, formatted relative to now.
		setSecondRowText(R.string.last_synced, TextFormatUtils.formatRelativeDate(getActivity(), transfer.getTimeEndAsLong()).toString());
		hideThirdRow();
		hideProgress();

		ArrayList<DialogActionItem> items = new ArrayList<DialogActionItem>();
		// A missing argument counts as true, the same rule DownloadActionsDialog uses.
		if (getArguments().getBoolean("includeOpenDownloads", true))
		{
			items.add(new OpenSyncItem());
		}
		items.add(new RemoveFromSyncItem());
		DialogActionItem[] actionItems = new DialogActionItem[items.size()];
		items.toArray(actionItems);
		populateActions(actionItems);

		builder.setView(dialogView);
		return builder.create();
	}
}
