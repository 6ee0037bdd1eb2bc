/*
 * Posts a status update with a file attached. The file is first uploaded to the user's files
 * repository, then the inherited status post is sent with extra attachment headers pointing at the
 * uploaded document. performRequest must assign uploader before calling the superclass, because
 * addMessageParams reads the finished transfer from it. The superclass recreates values before
 * calling addMessageParams, which also writes the media title and thumbnail there.
 */
package com.ibm.lotus.connections.mobile.pages.news.posting;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.filetransfer.upload.CmisUploadRequest;
import com.ibm.lotus.connections.mobile.model.AtomHttpException;
import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.Base64Encoder;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Map;

import org.apache.http.HttpStatus;

public class PostFileUpdate extends PostStatus {
	private CmisUploadRequest uploader;
	
	@Override
	protected void addMessageParams(Map<String, String> params) throws IOException {
		super.addMessageParams(params);
		
		FileTransfer transfer = uploader.getFileTransfer();

		String user = AccountManager2.getActiveAccount().getUserId();

		String attachmentId = transfer.getFileId();
		String fileName = transfer.getTitle();
		String mimeType = transfer.getMimeType();
		
		// All attachment URLs share this document path; for user u1, file id f9 and name "a
		// b.png", File_Url becomes .../document/f9/media/a%20b.png.
		String base = "/basic/anonymous/api/userlibrary/" + user + "/document/" + attachmentId;
		
		params.put("X_LConn_MV_Attachment_Id", attachmentId);
		// The title header is Base64-encoded, while File_Url below embeds the file name as an
		// encoded path segment.
		params.put("X_LConn_MV_Attachment_Title", Base64Encoder.encode(fileName));
		params.put("X_LConn_MV_Attachment_MimeType", mimeType);
		params.put("X_LConn_MV_Attachment_File_Url", base + "/media/" + Uri.encode(fileName));
		params.put("X_LConn_MV_Attachment_Preview", base + "/attachment/preview.PNG/media");
		params.put("X_LConn_MV_Attachment_Thumbnail", base + "/attachment/thumbnail.PNG/media");
		params.put("X_LConn_MV_Attachment_AlbumId", "p!" + user);
		
		EncryptedStringConverter.INSTANCE.writeEncrypted(fileName, "MEDIATITLE", values, null);
		EncryptedStringConverter.INSTANCE.writeEncrypted(base + "/attachment/thumbnail.PNG/media", "MEDIATHUMBNAIL", values, null);
	}
	
	@Override
	public void performRequest() throws IOException {
		String relativeApi = "/basic/cmis/repository/p!" + AccountManager2.getActiveAccount().getUserId() + "/mfolderc/snx:files";
		String api = ServerConfig.getCurrentInstance().buildServiceUrl(relativeApi, "files");
		
		// The transfer description comes from the extra data, is pointed at the CMIS files API and
		// is saved before the uploader is built from its local transfer URI.
		FileTransfer transfer = new FileTransfer();
		transfer.parse(getExtraData());
		transfer.setApi(api);
		
		FileTransferManager.saveTransfer(context, transfer);
		
		uploader = new CmisUploadRequest(context, FileTransferProvider.getLocalTransferUri(transfer), false,
				"abc65743-3aab-53be-a8b4-ee766f072cd7", true);
		
		uploader.upload();
		
		final int maxRetryCount = 3;
		
		// With retryCount starting at 1 and a maximum of 3, the post is tried at most three times.
		// A 404 on the first or second try waits 10 seconds and loops. A 404 on the third try, or
		// any other HTTP error, is rethrown, and success leaves through the break.
		int retryCount = 1;
		
		// the update post may return 404 right after the upload; retry a few times
		while (retryCount <= maxRetryCount) {
			try {
				super.performRequest();
			} catch (AtomHttpException e) {
				if (retryCount >= maxRetryCount || e.getStatusCode() != HttpStatus.SC_NOT_FOUND) {
					throw e;
				} else {
					AppLogger.logWarning("PostFileTransaction.callApi() received a 404 when posting update. Retrying request.");
					
					try {
						// An interrupt keeps the thread's interrupt status and ends the retries.
						Thread.sleep(10000);
					} catch (InterruptedException exc) {
						Thread.currentThread().interrupt();
						throw new InterruptedIOException("Interrupted while waiting to retry the update post.");
					}
				}
				
				retryCount++;
				continue;
			}
			
			break;
		}		
	}
}
