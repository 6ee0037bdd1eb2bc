/*
 * A download progress dialog bound to one file transfer, which passes the finished result to a
 * callback. newInstance stores the transfer's local URI and the run-in-background flag as fragment
 * arguments. When the transfer ends, success exports the file to the target fragment, and failure
 * reports false straight to the listener.
 */
package com.ibm.lotus.connections.mobile.filetransfer;

import android.net.Uri;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.support.FileUtils;
import com.ibm.lotus.connections.mobile.views.DownloadProgressDialog;

public class FileTransferDialogFragment extends DownloadProgressDialog {

	/**
	 * Creates a dialog showing the progress of the given transfer.
	 */
	public static FileTransferDialogFragment newInstance(FileTransfer transfer,boolean runInBack) {
		FileTransferDialogFragment f = new FileTransferDialogFragment();
		f.setTransfer(transfer,runInBack);
		return f;
	}

	public void setTransfer(FileTransfer transfer,boolean runInBack) {
		Uri downloadUri = FileTransferProvider.getLocalTransferUri(transfer);		
		putDownloadArguments(downloadUri,runInBack);
	}
	
	public void putDownloadArguments(Uri downloadUri,boolean runInBack) {
		Bundle args = new Bundle();
		args.putParcelable("downloadUri", downloadUri);
		args.putBoolean("enableRunInBackground", runInBack);
		setArguments(args);
	}

	FileUtils.FileOpenCallback resultListener;
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	};
	
	@Override
	public void onTransferFinished(boolean success, FileTransfer transfer) {
		
		if (success) {
			FileTransferManager.exportTransfer(getTargetFragment(), transfer, null, false, resultListener);
		}
		else {
			// The failure path calls the listener with no null check. setResultListener must
			// therefore be called before a failing transfer can finish.
			resultListener.onResult(getTargetFragment(), false, null);
		}
	}
	
	public void setResultListener(FileUtils.FileOpenCallback callback){
		resultListener = callback;
	}
}
