/*
 * Base upload request on top of FileUploadTask. It adds Slug and nonce headers, can turn an update
 * into an rsync delta against the last completed local copy, copies the Atom response into the
 * transfer record, and records error details. createPostRequest decides between delta and full
 * upload, may rewrite the URL, and stores the signature in mediaStream. createRequestEntity sends
 * a delta only when that signature is already set, so it depends on running after
 * createPostRequest. createNotification is shared with subclasses to abort uploads that need
 * approval.
 */
package com.ibm.lotus.connections.mobile.filetransfer.upload;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.widget.Toast;

import com.ibm.lotus.connections.delta.RsyncUtils;
import com.ibm.lotus.connections.delta.SignatureIndex;
import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.filetransfer.FileSyncProvider;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.TransferAbortedException;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.filetransfer.model.UploadError;
import com.ibm.lotus.connections.mobile.model.Category;
import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.XmlRawCapture;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.util.EntityUtils;

public class FileUploadRequest extends FileUploadTask {
	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-S68, "
			+ "Copyright Sample Vendor 2015    All Rights Reserved."
			+ " US Government Users Restricted Rights - Use, duplication or"
			+ " disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

	/** Rsync signature when updating an existing file */
	private SignatureIndex mediaStream;

	/** True if appending this as a new version of an existing file */
	private boolean updateMode;

	/**
	 * Only a true update flag makes createPostRequest consider a delta upload.
	 */
	public FileUploadRequest(Context context, Uri mediaUri, boolean chunked,
			boolean update) {
		super(context, mediaUri, chunked);
		this.updateMode = update;
	}

	@Override
	protected void prepareRequest(HttpEntityEnclosingRequest post)
			throws IOException {
		super.prepareRequest(post);
		// The title is sent as an RFC 2047 encoded-word of its UTF-8 bytes; "a.txt" becomes
		// "=?utf-8?b?YS50eHQ=?=", and NO_WRAP keeps it on one header line.
		String slug = "=?utf-8?b?"
				+ new String(Base64.encode(
						fileTransfer.getTitle().getBytes("utf-8"), Base64.NO_WRAP))
				+ "?=";
		post.addHeader("Slug", slug);
		// Every request fetches a new nonce with an extra GET before it is sent; the value is null
		// when that GET does not return 2xx.
		String nonce = finishTransfer();
		post.addHeader("X-Update-Nonce", nonce);
	}

	/**
	 * Requests the files service nonce endpoint and returns the body text for any 2xx status, or
	 * null otherwise. The entity is always consumed so the connection is released, and network
	 * failures propagate as IOException.
	 */
	protected final String finishTransfer() throws IOException {
		String confirmUrl = ServerConfig.getCurrentInstance().buildServiceUrl(
				"/basic/api/nonce",//$NON-NLS-1$
				"files"); //$NON-NLS-1$
		HttpGet req = new HttpGet(confirmUrl);

		HttpResponse resp = HttpManager.getInstance().execute(req);

		HttpEntity entity = resp.getEntity();
		try {
			int code = resp.getStatusLine().getStatusCode();
			if (code >= 200 && code <= 299) {
				String nonce = EntityUtils.toString(entity, "UTF-8"); //$NON-NLS-1$

				return nonce;
			} else {
				return null;
			}
		} finally {
			entity.consumeContent();
		}
	}

	@Override
	protected HttpEntityEnclosingRequest createPostRequest(String url)
			throws IOException {
		if (this.updateMode) {
			// When delta upload is not allowed, an update is a plain PUT with the full body, and
			// mediaStream stays null.
			if (!ServerConfig.getCurrentInstance().isDiffUploadAllowed()) {
				return (HttpEntityEnclosingRequest) new HttpPut(url);
			}
			// Look up the latest version of this file. If missing or invalid,
			// then will
			// send entire file.
			FileTransfer oldFile = FileTransferManager.findCompletedTransfer(
					context, fileTransfer.getFileId());
			// With no completed earlier transfer or no local file for it, nothing changes and the
			// full file is posted.
			if (oldFile != null) {
				File file = FileTransferManager
						.getExistingFile(oldFile.getLocalMediaPath());
				if (file != null) {
					InputStream in = null;
					try {
						in = new FileInputStream(file);
						// An encrypted local copy is decrypted while it is read, so the signature
						// covers the plaintext.
						if (oldFile.getIsEncryptedAsBoolean()) {
							final Cipher cipher = FileTransferManager
									.createCipher(oldFile, Cipher.DECRYPT_MODE);
							in = new CipherInputStream(in, cipher);
						}
						// The block size is derived from the old file's length.
						mediaStream = RsyncUtils.buildSignatureIndex(in,
								RsyncUtils.blockSizeFor(file.length()));

						// The URL must begin with the files service URL; what follows that prefix
						// becomes the diff path.
						String diffPath = url.substring(ServerConfig.getCurrentInstance()
								.getServiceUrl("files").length());//$NON-NLS-1$

						// Rewrites the target to a diff-upload URI built from the old copy's ids,
						// version and modified time, plus the new file's local size.
						url = FileSyncProvider
								.buildDiffUploadUri(oldFile.getFileId(),
										oldFile.getLibraryId(),
										oldFile.getLocalVersionId(),
										oldFile.getLocalLastmodifiedtimeAsDate(),
										diffPath, fileTransfer.getLocalMediaSizeAsLong());
					} catch (Exception e) {
						// Any problem here, and we fall back to normal upload.
						mediaStream = null;
					} finally {
						// The old file's stream is closed on success, on failure and on fallback
						// alike.
						MobileFileUtils.closeQuietly(in);
					}
				}
			}
		}
		return super.createPostRequest(url);
	}

	@Override
	protected HttpEntity createRequestEntity() throws IOException {
		// No signature means a normal full-file body from the parent.
		if (mediaStream == null) {
			return super.createRequestEntity();
		}

		// The delta body is repeatable, has unknown length (-1), and offers no getContent. Each
		// writeTo opens a fresh upload stream and writes the rsync delta against the stored
		// signature.
		return new AbstractHttpEntity() {

			public boolean isRepeatable() {
				return true;
			}

			public long getContentLength() {
				return -1;
			}

			public InputStream getContent() throws IOException,
					IllegalStateException {
				return null;
			}

			public void writeTo(OutputStream out) throws IOException {
				RsyncUtils.generateDeltaStream(openUploadStream(), mediaStream,
						out);
			}

			public boolean isStreaming() {
				return false;
			}
		};
	}

	@Override
	protected void handleErrorResponse(HttpResponse response, int statusCode)
			throws IOException {
		String exceptionClassName = null;
		final String rawReason = response.getStatusLine().getReasonPhrase();
		// Starts from a localized message built around the HTTP reason phrase, which the cases
		// below may replace.
		String errMessage = context.getString(
				R.string.err_file_upload_failed_with_reason, rawReason);
		AppLogger.logWarning(errMessage);

		switch (statusCode) {
		// For 403, the error body is parsed for a server code and message; if parsing fails, the
		// exception's class name and message are used instead.
		case 403:
			HttpEntity errEntity = response == null ? null : response
					.getEntity();
			if (errEntity != null) {
				UploadError e = new UploadError();
				try {
					XmlRawCapture.parse(e, errEntity.getContent());
					exceptionClassName = e.getErrorCode();
					errMessage = e.getErrorMessage();
				} catch (Exception ex) {
					final String excName = ex.getClass().getCanonicalName();
					final String excMsg = ex.getLocalizedMessage();
					AppLogger.logSevereResourceWithCause(ex,
							R.string.err_generic_error, excName, excMsg);

					exceptionClassName = ex.getClass().getSimpleName();
					errMessage = ex.getLocalizedMessage();
				}
			} else {
				exceptionClassName = errMessage;
			}
			break;
		case 409:
			// For 409, a localized "already exists" text serves as both code and message.
			errMessage = context
					.getString(R.string.err_file_already_exists_short);
			exceptionClassName = errMessage;
			break;
		default:
			exceptionClassName = errMessage;
			break;
		}

		// Every status ends the same way: the error is stored on the transfer, the record is
		// persisted, and an IOException carrying the code is thrown.
		fileTransfer.setIsException(true);
		fileTransfer.setExceptionClassName(exceptionClassName);
		fileTransfer.setExceptionLocalizedMessage(errMessage);
		fileTransfer.setErrorMessage(errMessage);

		updateTransferRecord(fileTransfer.getContentValues());

		throw new IOException(exceptionClassName);
	}

	@Override
	protected void handleResponse(HttpResponse response) throws IOException {

		HttpEntity entity = response.getEntity();

		com.ibm.lotus.connections.mobile.files.model.File newItem = new com.ibm.lotus.connections.mobile.files.model.File();
		try {
			// Parses the Atom response into a files-model File; a failure becomes an IOException.
			XmlRawCapture.parse(newItem, entity.getContent());
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}

		// a file in pending state aborts the upload with an approval notice
		List<Category> categories = newItem.getCategories();
		// The first category whose term is "pending" aborts the transfer, because
		// createNotification throws.
		if (categories != null) {
			for (Category category : categories) {
				if ("pending".equals(category
						.getTermAsString())) {// pending file
					createNotification();
				}
			}

		}

		fileTransfer.setFileId(newItem.getId());
		fileTransfer.setLibraryId(newItem.getLibraryId());
		fileTransfer.setLocalVersionLabelAsFloat(newItem.getVersionLabelAsFloat());
		fileTransfer.setLocalVersionId(newItem.getVersionId());
		fileTransfer.setLocalLastmodifiedtimeAsDate(newItem.getModifiedAsDate());
		fileTransfer.setMimeType(newItem.getType());
		fileTransfer.setTitle(newItem.getTitle().getText());

		// Managed transfers also take the server version and size, not just the local version
		// fields.
		if (Boolean.TRUE.equals(fileTransfer.getIsManagedAsBoolean())) {
			fileTransfer.setVersionId(newItem.getVersionId());
			fileTransfer.setVersionLabelAsFloat(newItem.getVersionLabelAsFloat());
			fileTransfer.setMediaSize(newItem.getSize());
		}

		Uri uri = DataProvider
				.forceUri(FileTransferProvider.getLocalVersionUri(newItem.getId(),
						newItem.getVersionId()));

		// Removes the local version row recorded under the new file id and version.
		context.getContentResolver().delete(uri, null, null);
	}

	/**
	 * Tells the user the file awaits approval and aborts the transfer.
	 */
	protected void createNotification() throws IOException {
		final String errorMessage = context.getString(
				R.string.err_submit_for_approval, ConnectionsApplication
						.getUiConfig().formatTitle(fileTransfer.getTitle()));
		// The toast is posted to the main looper because this may run on a background thread; the
		// throw below does not wait for the toast.
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context,
						errorMessage,
						Toast.LENGTH_SHORT).show();
				
			}
		});

		// Always throws, so no caller continues past this point.
		throw new TransferAbortedException(errorMessage);
	}

}
