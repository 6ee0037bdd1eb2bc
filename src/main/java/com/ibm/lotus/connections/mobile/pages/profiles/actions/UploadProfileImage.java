/*
 * Uploads a local image as the active user's profile photo with an HTTP PUT and broadcasts its
 * progress. performRequest resolves the file from the extra URI, which also records the file's
 * size. It then builds a PUT whose file entity writes through UploadProgressStream and runs it
 * through HttpManager. While the request runs, a registered CancelReceiver can set the cancelled
 * flag, and the next write then throws TransferAbortedException. result ends as 0 for a 2xx
 * status, -2 for an abort and -1 otherwise, and persist evicts the cached photo only on success.
 */
package com.ibm.lotus.connections.mobile.pages.profiles.actions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.PackageNames;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.filetransfer.TransferAbortedException;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.support.BitmapCache2;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.FileEntity;

public class UploadProfileImage extends EditTransaction {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    "
			+ "All Rights Reserved. US Government Users Restricted Rights - Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	/**
	 * Broadcasting this action while an upload runs makes CancelReceiver set the cancelled flag.
	 */
	public static final String CANCEL_ACTION = PackageNames.basePackage + ".profiles.transactions.cancel";
	public static final String LOG_TAG = UploadProfileImage.class.getCanonicalName();
	
	/**
	 * Set by resolveFile before the PUT is built, so every progress broadcast reports the real
	 * file length.
	 */
	private long totalSize;
	/**
	 * Volatile because onReceive sets it while the writer thread reads it on each write.
	 */
	private volatile boolean cancelled;
	
	@Override
	protected StorableModelObject createModel() {
		return createEntry();
	}
	
	@Override
	protected String getUrl() {
		return ProfileHelper.getPhotoUrlForUser(AccountManager2.getActiveAccount().getUserId());
	}
	
	@Override
	public String getClassName() {
		return LOG_TAG;
	}
	
	@Override
	protected Uri getTargetUri() {
		return Uri.withAppendedPath(ProfilesProvider.profilesUri, AccountManager2.getActiveAccount().getUserId());
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getText(R.string.err_updating_profile_image);
	}
	
	@Override
	protected void perform() throws IOException {
		// Starts at -1 so that any failure before a 2xx status, including a thrown IOException,
		// leaves the failure code in place.
		result = -1;

		performRequest();
		
	}
	
	@Override
	protected void performRequest() throws IOException {
		// The receiver is registered before the file is resolved, so a cancel can arrive at any
		// point during the upload.
		CancelReceiver cancelReceiver = new CancelReceiver();
		context.registerReceiver(cancelReceiver, new IntentFilter(CANCEL_ACTION));
		
		try {
			String uriString = getExtraUri().toString();
			File file = resolveFile(uriString);
			HttpPut put = buildPut(uriString, file);
			HttpResponse response = HttpManager.getInstance().execute(put);
			
			int code = response.getStatusLine().getStatusCode();
			// A status outside 200–299 throws nothing and leaves result at -1; the response body
			// is still passed to consumeEntity.
			if (code >= 200 && code < 300) {
				// successful
				result = 0;
			}
			MobileFileUtils.consumeEntity(response.getEntity());
		}
		catch (TransferAbortedException e) {
			// The abort code is recorded and the exception is then rethrown, so the caller still
			// sees the abort.
			result = -2;
			throw e;
		}
		finally {
			// Unregistering in finally removes the receiver on success, on failure and on abort
			// alike.
			context.unregisterReceiver(cancelReceiver);
		}
	}

	class CancelReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			cancelled = true;
		}
		
	}

	protected File resolveFile(String uriString) throws FileNotFoundException {
		File file = LotusUtils.resolveFile(uriString);
		
		// A missing file fails here, before any request is built.
		if (!file.exists()) {
			throw new FileNotFoundException();
		}
		
		totalSize = file.length();
		return file;
	}

	protected HttpPut buildPut(String uriString, File file) {
		HttpPut put = new HttpPut(getUrl());

		String contentType = LotusUtils.getMimeTypeOrDefault(uriString);

		// The anonymous subclass routes every byte of the body through UploadProgressStream, which
		// gives both the progress reports and the cancel check.
		FileEntity entity = new FileEntity(file, contentType) {
			@Override
			public void writeTo(OutputStream output) throws IOException {		
				super.writeTo(new UploadProgressStream(output));
			}
		};
		
		entity.setContentType(contentType);
		put.setEntity(entity);
		return put;
	}

	class UploadProgressStream extends FilterOutputStream {
		
		private long bytesWritten;
		private long lastReportedBytes;
		private long lastReportTime = System.currentTimeMillis();
		
		public UploadProgressStream(OutputStream out) {
			super(out);
		}
		
		@Override
		public void write(byte[] buffer, int offset, int count) throws IOException {
			out.write(buffer, offset, count);
			bytesWritten += count;			
			reportProgress();
		}

		@Override
		public void write(byte[] buffer) throws IOException {
			// Writes straight to out, because FilterOutputStream's version would route through
			// write(buffer, offset, count) and count the bytes twice.
			out.write(buffer);
			bytesWritten += buffer.length;
			reportProgress();
		}

		@Override
		public void write(int oneByte) throws IOException {
			super.write(oneByte);
			bytesWritten++;
			reportProgress();
		}
		
		private void reportProgress() throws IOException {
			// The cancel check runs after each write, so the chunk in progress is sent before the
			// abort.
			if (cancelled) {
				throw new TransferAbortedException();
			}
			
			long currentTime = System.currentTimeMillis();
			// Reports when more than 4096 bytes or more than 500 ms have passed since the last
			// report. For example, with 1024-byte writes the fifth write (5120 bytes) triggers a
			// report unless the time limit triggers one first.
			if (bytesWritten - lastReportedBytes > 4096L || currentTime - lastReportTime > 500L) {
				Intent intent = new Intent();
				intent.setData(getBroadcastUri());
				intent.putExtra("transactionState", 2);
				intent.putExtra("bytesUploaded", bytesWritten);
				intent.putExtra("totalMediaSize", totalSize);
				context.sendBroadcast(intent);
				
				lastReportTime = System.currentTimeMillis();
				lastReportedBytes = bytesWritten;
			}
		}

	}

	@Override
	public boolean shouldNotifyOnFailure() {
		return true;
	}

	@Override
	public void persist() {
		if (isSuccess()) {
			// Drops the cached bitmap under the photo URL so the old image is not shown.
			BitmapCache2.evict(context, getUrl());
		}
	}

	/**
	 * Supplies no model; createModel passes this null on.
	 */
	protected Entry createEntry() {
		return null;
	}
}
