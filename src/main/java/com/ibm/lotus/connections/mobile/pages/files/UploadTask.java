/*
 * Background task that uploads a file from the upload form and then closes the form's activity.
 * doInBackground creates an upload transfer record and starts EditService with the upload details.
 * It then polls the transfer about once a second, for up to a minute, until it completes, is
 * cancelled, fails or disappears. onTaskResult then finishes the activity.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.files.model.FileUploadInfo;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.pages.files.actions.FileUpload;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.async.FragmentAsyncTask;

class UploadTask extends FragmentAsyncTask<FileUploadFormFragment, Void, Void, Boolean> {

	private final Context context;
	private final FileUploadInfo uploadInfo;
	private final String entryUri;
	private final String extraUri;
	private final String transactionUri;
	private final String videoThumbnailPath;

	public UploadTask(FileUploadFormFragment target, Context context, FileUploadInfo uploadInfo, String entryUri, String extraUri, String transactionUri, String videoThumbnailPath)
	{
		super(target);
		this.context = context;
		this.uploadInfo = uploadInfo;
		this.entryUri = entryUri;
		this.extraUri = extraUri;
		this.transactionUri = transactionUri;
		this.videoThumbnailPath = videoThumbnailPath;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		return uploadInBackground(params);
	}
	
	@Override
	protected void onTaskResult(FileUploadFormFragment target, Boolean result)
	{
		finishActivity(target, result);
	}
	

	protected Boolean uploadInBackground(Void... params){

		// If no transfer record can be created, nothing is started and the task still returns
		// true.
		FileTransfer transfer = FileTransferManager.createUploadTransfer(context, uploadInfo, entryUri, extraUri);

		if (transfer!=null) {
			
			Intent it = createEditIntent(transactionUri, extraUri, uploadInfo, videoThumbnailPath);
			context.startService(it);

			// Poll the queued transfer until it is complete, cancelled or failed
			Uri uri = FileTransferProvider.getLocalTransferUri(transfer);
			// wait may only be called while holding the monitor of the same object, so the loop
			// synchronizes on uri. Each wait returns after at most one second unless another
			// thread notifies this same Uri object.
			synchronized (uri){
				
				// The deadline is 60,000 ms ahead. Example: starting at t=0, the loop exits at the
				// first check after t=60,000 even if the transfer is still running.
				long endTimeout = System.currentTimeMillis() + 1000 * 60;
				
				FileTransfer updatedTransfer;
				do{
					try {
						uri.wait(1000);
					} catch (InterruptedException e) {
						// An interrupt is logged, the interrupt status is restored and polling
						// stops.
						e.printStackTrace();
						Thread.currentThread().interrupt();
						break;
					}
					// A null result, meaning the record is gone, ends the loop, as do the
					// complete, cancelled and exception flags.
					updatedTransfer = FileTransferManager.findTransfer(context, uri);
				} while (updatedTransfer != null && !updatedTransfer.getIsCompleteAsBoolean()
						&& !updatedTransfer.getIsCancelledAsBoolean() && !updatedTransfer.getIsExceptionAsBoolean()
						&& System.currentTimeMillis() < endTimeout);
			}
		}
		// True is returned on every path, including timeout and failure, so the result does not
		// say whether the upload succeeded.
		return true;
	}
	
	protected void finishActivity(FileUploadFormFragment target, Boolean edgeProceed){

		// Stop the Activity
		Activity activity = target.getActivity();
		// Finishing is skipped when the fragment has no activity or the activity is already
		// finishing.
		if ((activity!=null) && (!activity.isFinishing())){
			activity.finish();
		}

	}

	protected Intent createEditIntent(String transactionUri, String extraUri, FileUploadInfo uploadInfo, String videoThumbnailPath){
		Intent it = new Intent(ConnectionsApplication.getAppContext(), EditService.class);
		it.putExtra("transactionClassName",FileUpload.class.getName());
		// Photo and video types from the fragment's arguments are copied onto uploadInfo only when
		// non-empty, so existing values are otherwise kept; uploadInfo is changed in place before
		// it goes into the intent.
		if(!TextUtils.isEmpty(fragment.getArguments().getString("com.ibm.lotus.connections.mobile.PhotoType")))
			uploadInfo.setPhotoType( fragment.getArguments().getString("com.ibm.lotus.connections.mobile.PhotoType"));
		if(!TextUtils.isEmpty(fragment.getArguments().getString("com.ibm.lotus.connections.mobile.VideoType")))
			uploadInfo.setVideoType(fragment.getArguments().getString("com.ibm.lotus.connections.mobile.VideoType"));
		if (videoThumbnailPath != null)
		{
			uploadInfo.setVideoThumbnailPath(videoThumbnailPath);
		}

		// The transaction URI is sent as entry_uri; the entryUri field only feeds
		// createUploadTransfer.
		it.putExtra("entry_uri", transactionUri);
		it.putExtra("extra_uri", extraUri);
		it.putExtra("model", uploadInfo);

		return it;
	}
}
