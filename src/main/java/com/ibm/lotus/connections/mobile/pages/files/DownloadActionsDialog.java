/*
 * Builds the action menu for a downloaded file's transfer record. onCreateDialog hides the
 * inherited dialog's status rows, progress bar, separator and auto-sync row, then fills the action
 * list from the inherited transfer. When the transfer's container type is neither 5 nor 4, the
 * list gets "download again" and, unless the caller's flag turns it off, "open". "Remove" is added
 * in every case. Each option's click handler acts on that same transfer and then dismisses the
 * dialog.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;

import java.util.ArrayList;

public class DownloadActionsDialog extends BaseFileSyncDialog
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-S68, Copyright Sample Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

	/**
	 * The flag is kept in the fragment's arguments bundle rather than in a field, so it survives
	 * the system recreating the fragment.
	 */
	public static DownloadActionsDialog newInstance(boolean includeOpenItem)
	{
		DownloadActionsDialog retVal = new DownloadActionsDialog();
		Bundle args = new Bundle();
		args.putBoolean("includeOpenDownloads", includeOpenItem);
		retVal.setArguments(args);
		return retVal;
	}

	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = createBuilder();
		hidePrimaryRow();
		hideSecondRow();
		hideThirdRow();
		hideProgress();

		hideActionsSeparator();
		hideAutoSyncRow();


		ArrayList<DialogActionItem> items = new ArrayList<DialogActionItem>();
		// Example: a transfer of container type 5 gets only the remove option. Any other type gets
		// download again, then open if it is enabled, then remove, in that order.
		if (5 != transfer.getContainerTypeAsInt() && 4 != transfer.getContainerTypeAsInt())
		{
			// Adding download again option.
			items.add(new DownloadAgainOption());
			// A missing argument counts as true, so a dialog built without newInstance still shows
			// the open item.
			if (getArguments().getBoolean("includeOpenDownloads", true))
			{
				items.add(new OpenSyncItem());
			}

		}
		items.add(new RemoveDownloadOption());
		DialogActionItem[] actionItems = new DialogActionItem[items.size()];
		items.toArray(actionItems);
		populateActions(actionItems);

		builder.setView(dialogView);
		return builder.create();
	}

	protected class RemoveDownloadOption extends DialogActionItem
	{

		public RemoveDownloadOption()
		{
			super();
			label = getString(R.string.download_remove);
			clickListener = new AdapterView.OnItemClickListener()
			{

				public void onItemClick(AdapterView<?> arg0, View disposition,
						int position, long mods)
				{
					// Deletes only this transfer's local row through the content provider; no
					// transfer is queued here.
					getActivity().getContentResolver().delete(FileTransferProvider.getLocalTransferUri(transfer), null, null);
					dismiss();
				}
				
			};
		}

	}

	protected class DownloadAgainOption extends DialogActionItem
	{

		public DownloadAgainOption()
		{
			super();
			label = getString(R.string.download_again);
			clickListener = new AdapterView.OnItemClickListener()
			{

				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3)
				{
					// Re-queues the same transfer object with the manager, passing true and false
					// as its two flags.
					FileTransferManager.queueTransfer(getActivity(), transfer, true, false);
					dismiss();
				}
				
			};
		}

	}

	protected class PlainOption extends DialogActionItem
	{
		
	}
}
