/*
 * Shows a progress dialog for one download, named by the "downloadUri" argument, and updates its
 * bar and text from downloader progress callbacks. onStart creates a ContentObserver. onResume
 * checks the transfer's status once, then registers that observer on the URI and this fragment as
 * the downloader listener. onPause removes both, so status and progress updates only arrive while
 * the fragment is resumed. When checkTransferStatus finds the transfer gone or complete, it drops
 * the observer, dismisses the dialog and records the outcome. onDestroy then reports that outcome
 * through onTransferFinished, which subclasses may override directly or through
 * onMediaPathResolved.
 */
package com.ibm.lotus.connections.mobile.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.download.FileDownloader;
import com.ibm.lotus.connections.mobile.filetransfer.download.FileSyncCallback;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.pelrara.android.common.ui.BaseDialogFragment;

public abstract class DownloadProgressDialog extends BaseDialogFragment implements FileSyncCallback
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-S68, Copyright Acme Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

	public static final String TAG = DownloadProgressDialog.class.getSimpleName();
	/**
	 * Keys every interaction with the download: the transfer lookup, the observer registration,
	 * the listener, cancellation and the run-in-background update.
	 */
	private Uri downloadUri;
	private ContentObserver observer;
	private FileTransfer transfer;
	/**
	 * Stays false unless checkTransferStatus saw a finished transfer that was neither cancelled
	 * nor failed. Closing through cancel or run-in-background therefore reports false from
	 * onDestroy.
	 */
	private boolean completed = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The arguments bundle must be set before creation; "enableRunInBackground" is read from
		// the same bundle when the dialog is built.
		downloadUri = getArguments().getParcelable("downloadUri");

        setCancelable(true);
	}

	@Override
	public void onDetach()
	{
		if (observer != null)
		{
			getActivity().getContentResolver().unregisterContentObserver(observer);
		}
		super.onDetach();
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog dlg = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
		builder.setCancelable(true);

		View view = View.inflate(getActivity(), R.layout.download_progress_dialog, null);

        if (view != null)
        {
            // The title is looked up only once, when the dialog is built; if no transfer row is
            // found, the primary text keeps its layout default.
            FileTransfer transfer = FileTransferManager.findTransfer(getActivity(), this.downloadUri);

            if (transfer != null)
            {
                String message = String.format(getString(R.string.video_downloading), transfer.getTitle());

                TextView textView = (TextView) view.findViewById(R.id.progressDialogPrimaryText);
                if (textView != null && message != null)
                {
                    textView.setText(message);
                }
            }

            Button buttonCancel = (Button) view.findViewById(R.id.downloadProgressCancelBtn);

            if (buttonCancel != null)
            {
                buttonCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // onCancel ignores its argument, so passing null reuses the same path the
                        // back key takes, cancelling the download before the dialog closes.
                        DownloadProgressDialog.this.onCancel(null);
                        DownloadProgressDialog.this.dismiss();
                    }
                });
            }

            Button buttonRunInBackground = (Button) view.findViewById(R.id.downloadProgressRunInBackgroundBtn);

            if (buttonRunInBackground != null)
            {
                boolean runInBackgroundEnabled = getArguments().getBoolean("enableRunInBackground");
                buttonRunInBackground.setVisibility(runInBackgroundEnabled ? View.VISIBLE : View.GONE);
                buttonRunInBackground.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Rather than cancelling, this marks the download row to display a user
                        // notification and then closes the dialog.
                        ContentValues values = new ContentValues(1);
                        values.put("DISPLAYUSERNOTIFICATION", true);
                        DownloadProgressDialog.this.getActivity().getContentResolver().update(DownloadProgressDialog.this.downloadUri, values, null, null);

                        DownloadProgressDialog.this.dismiss();
                    }
                });
            }

            builder.setView(view);
            dlg = builder.create();
        }

		return dlg;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		FileDownloader.cancel(getActivity(), downloadUri);
	}

	@Override
	public void onStart()
	{
		getDialog().setCanceledOnTouchOutside(false); // Don't dismiss when clicked outside.

		// The no-argument Handler binds to the calling thread's looper, so onChange runs on the
		// thread that ran onStart.
		observer = new ContentObserver(new Handler())
		{
			@Override
			public void onChange(boolean selfChange)
			{
				// The observer is cleared once the transfer has finished.
				if (observer != null)
				{
					checkTransferStatus();
				}
			}
		};

		super.onStart();
	}

	@Override
	public void onPause()
	{
		FileDownloader.removeListener(downloadUri, this);
		if (observer != null)
		{
			getActivity().getContentResolver().unregisterContentObserver(observer);
		}
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// This first check catches a transfer that finished while paused. It may null the observer
		// and dismiss, which is why observer is tested again before registering.
		if (observer != null)
		{
			checkTransferStatus();
		}
		if (observer != null)
		{
			getActivity().getContentResolver().registerContentObserver(downloadUri, false, observer);
		}
		FileDownloader.addListener(downloadUri, this, null);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Runs on every destroy, including after cancel or run-in-background. It reports the last
		// recorded outcome; transfer stays null if no status check ever ran.
		onTransferFinished(completed, transfer);
	}

	private void checkTransferStatus()
	{
		Context context = getActivity();
		// Without an activity the fragment is detached; the transfer then counts as missing, and
		// the branch below closes the dialog.
		transfer = (context == null ? null : FileTransferManager.findTransfer(context, downloadUri));
		if (transfer == null || transfer.getIsCompleteAsBoolean())
		{
			if (context != null)
			{
				context.getContentResolver().unregisterContentObserver(observer);
			}
			observer = null;
			// The dialog is dismissed before the outcome is classified; the outcome is only
			// delivered later from onDestroy.
			dismiss();			

			if (transfer == null || transfer.getIsCancelledAsBoolean())
			{
				completed = false;
			}
			else if (transfer.getIsExceptionAsBoolean())
			{
				showErrorDialog(transfer.getErrorMessage());
				completed = false;
			}
			else
			{
				completed = true;
			}
		}
	}

	private void showErrorDialog(String message)
	{
		// Shown from the fragment manager, not for this dialog, which checkTransferStatus has
		// dismissed already.
		new ConfirmDialogBuilder<>().showDialog(getFragmentManager(), (String) null, message, false, false, true);
	}

	//Allows subclasses to use either (or both) callback.
	public void onTransferFinished(boolean success, FileTransfer transfer)
	{
		// Reduces the transfer to its local media path so subclasses can override either hook, or
		// both.
		onMediaPathResolved(success, transfer == null ? null : transfer.getLocalMediaPath());
	}

	public void onMediaPathResolved(boolean success, String path) {}

	@Override
	public void onTransferProgress(FileDownloader mDownloader, Object mNotificationData)
	{
		Dialog dialog = getDialog();
		if (dialog != null)
		{
			ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progressDialogBar);
			long transferredByteCount = mDownloader.getBytesTransferred();
			long totalContentSize = mDownloader.getTotalSize();
			// The double cast prevents integer division: 5,000,000 of 20,000,000 bytes gives 0.25
			// × 100 = 25.
			int percentage = (int) (((double) transferredByteCount / totalContentSize) * 100);
			double transferRate = mDownloader.getTransferRate();
			String transferredBytesStr = FileActions.formatFileSize(dialog.getContext(), transferredByteCount);
			String totalContentSizeStr = FileActions.formatFileSize(dialog.getContext(), totalContentSize);
			// The transfer rate is truncated to a whole number before formatting.
			String text = String.format(dialog.getContext().getString(R.string.download_in_progress_stats), transferredBytesStr, totalContentSizeStr, Integer.toString((int) transferRate));
			if (progress != null)
			{
				progress.setProgress(percentage);
			}
			if (!TextUtils.isEmpty(text))
			{
				TextView t = (TextView) dialog.findViewById(R.id.progressDialogSecondaryText);
				if (t != null)
				{
					t.setText(text);
				}
			}
		}
	}
}
