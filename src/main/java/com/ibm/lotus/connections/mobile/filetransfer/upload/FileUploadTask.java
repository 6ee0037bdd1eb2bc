package com.ibm.lotus.connections.mobile.filetransfer.upload;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.filetransfer.NotificationFactory;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.ProgressInputStream;
import com.ibm.lotus.connections.mobile.filetransfer.TransferAbortedException;
import com.ibm.lotus.connections.mobile.filetransfer.TransferNotification;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.auth.AuthenticationException;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.crypto.AppCrypto;
import com.pelrara.android.common.logging.AppLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;

/**
 * Base class for uploading a single file to an HTTP server.
 * 
 */
public class FileUploadTask implements NotificationFactory{
	
	/**
	 * The upload runs in fixed order: prepareTransfer, createNotification, buildRequest, execute,
	 * then finishTransfer on every path. tempFile is non-null only while a cache copy is still
	 * wanted, and it is dropped whenever caching cannot go ahead.
	 */
	protected Context context;
	protected HttpResponse response;
	protected UploadNotification notification = null;
	protected FileTransfer fileTransfer;
	protected Uri mediaUri;
	protected File tempFile;
	protected boolean encrypted;
	protected byte[] cipherIv;
	
	/**
	 * Create a new upload task for the given media.
	 * 
	 * @param context Application context
	 * @param mediaUri Content Provider Uri for media being uploaded
	 * @param createCache whether to create a cache file of the data being uploaded
	 */
	public FileUploadTask(Context context, Uri mediaUri, boolean createCache) {
		this.context = context;
		this.mediaUri = mediaUri;
		fileTransfer = FileTransferManager.findTransfer(context, mediaUri);
		
		// Caching happens only if the caller asks for it and the source is not an account file. If
		// no unique file name can be found, tempFile stays null and the upload goes ahead without
		// a cache.
		if (createCache && !MobileFileUtils.isAccountFile(fileTransfer.getLocalMediaPath(), null)) {
			//if file is a account file, no need to cache the file
			//otherwise cache the file
			try {
				tempFile = MobileFileUtils.getUniqueFile(fileTransfer.getTitle(), 1, MobileFileUtils.getPrivateAccountDir(null));
				encrypted = ServerConfig.getCurrentInstance().isDownloadEncryptionEnabled();
				if (encrypted) {
					// Each cached file gets a fresh IV. It is saved into the transfer after a
					// successful upload so the cached copy can be decrypted later.
					cipherIv = AppCrypto.randomIv();
				}
			}
			catch (FileNotFoundException fnfex) {
				//Ignore this error.  We can recover.
			}
		}
	}

	/**
	 * Update the transfer record after completing an upload step.
	 * 
	 * @param values column values to update
	 */
	protected void updateTransferRecord(ContentValues values) {
		context.getContentResolver().update(mediaUri, values, null, null);
	}
	
	/**
	 * Can be overridden to prepare the request prior to upload.
	 * 
	 * @param request Request being posted to server
	 */
	protected void prepareRequest(HttpEntityEnclosingRequest request) throws IOException {
	}
	
	/**
	 * Creates the entity that will be posted to the server.
	 * 
	 * @return HTTP entity posted to server
	 */
	protected HttpEntity createRequestEntity() throws IOException {
		// The content length is the size that prepareTransfer stored, which always runs before the
		// request is built.
		InputStreamEntity requestEntity = new InputStreamEntity(openUploadStream(), fileTransfer.getLocalMediaSizeAsLong());
		requestEntity.setContentType(fileTransfer.getMimeType());
		return requestEntity;
	}
	
	/**
	 * Create the post request object that should be used for the upload.  Default implementation simply
	 * constructs an HttpPost object.
	 * 
	 * @param url URL that the post will be made to
	 * @return HTTP POST request object
	 * @throws IOException 
	 * @see FileUploadTask#prepareRequest(HttpEntityEnclosingRequest)
	 */
	protected HttpEntityEnclosingRequest createPostRequest(String url) throws IOException {
		return new HttpPost(url);
	}
	
	/**
	 * Get an input stream to the request data being uploaded.  By default this simply calls
	 * {@link FileUploadTask#openSourceStream()} and wraps the stream so that progress
	 * notifications can be sent out.
	 * 
	 * @return input stream to request data
	 * @throws IOException
	 * @see FileUploadTask#openSourceStream()
	 */
	protected InputStream openUploadStream() throws IOException {
		return new ProgressInputStream(context, mediaUri, this, openSourceStream());
	}

	
	/**
	 * A string that URI.create accepts unchanged as its raw path is treated as already encoded.
	 * Anything else is encoded as a whole; for example "a b.txt" fails to parse and becomes
	 * "a%20b.txt".
	 */
	private Uri parseUri(String localMediaPath) {
		//An already encoded path parses as a URI whose raw path equals the given string
		URI relativeUri = null;
	    try{
	    	relativeUri = URI.create(localMediaPath);
	    } catch(IllegalArgumentException iae){
	    	//Not a valid URI, it is encoded below
	    }
	    
	  	if (relativeUri  != null && relativeUri.getRawPath().equals(localMediaPath)){
	    	return Uri.parse(localMediaPath);
	    } else {
	    	//Assume a local path that we can encode ourselves
	    	String encodedLocalMediaPath = Uri.encode(localMediaPath);
	    	return Uri.parse(encodedLocalMediaPath);
	    }
	}
	
	/**
	 * Open the output stream for storing a cached version of the upload data.  This is called
	 * when {@link FileUploadTask#openSourceStream()} has a cache file to write to.
	 * 
	 * @return cache output stream or null if the stream cannot be created
	 */
	protected OutputStream openCacheOutputStream() {
		// If anything fails, the partial cache file is deleted and tempFile is set to null. The
		// upload then continues uncached, and upload() marks the transfer as having differential
		// download disabled.
		FileOutputStream cacheStream = null;
		OutputStream ostream = null;
		try {
			cacheStream = new FileOutputStream(tempFile);
			if(encrypted){
				Cipher cipher = AppCrypto.getInstance().createCipher(Cipher.ENCRYPT_MODE, cipherIv);
				ostream= new CipherOutputStream(cacheStream, cipher);
			}else{
				ostream = cacheStream;
			}

		}
		catch(Exception ex) {
			ex.printStackTrace();
			MobileFileUtils.closeQuietly(cacheStream);
			tempFile.delete();
			tempFile = null;
		}
		
		return ostream;
	}
	
	/**
	 * If overriding the upload stream then this method should also be overridden.  Default implementation
	 * opens the source stream from the local media path of the transfer.
	 * 
	 * @return an input stream to the source upload data.
	 * @throws IOException
	 */
	protected InputStream openSourceStream() throws IOException {
		// Paths with a scheme are used as they are. Relative paths go through parseUri so that
		// unencoded characters can still be parsed.
		Uri mediaUri = Uri.parse(fileTransfer.getLocalMediaPath());
		if(mediaUri.isRelative()){
			mediaUri = parseUri(fileTransfer.getLocalMediaPath());
		}
		
		InputStream realStream = MobileFileUtils.openUriStream(context, mediaUri);
		//If we have a cache file then copy the data into it while it is read
		if(tempFile != null) {
			final OutputStream out = openCacheOutputStream();
			if(out != null){
				// Every byte the HTTP client reads is also written to the cache. The cache is
				// therefore complete only if the entity is read to the end. Closing the stream
				// closes the cache stream too, which lets a CipherOutputStream write its final
				// block.
				return new FilterInputStream(realStream) {
		
					@Override
					public void close() throws IOException {
						in.close();
						out.close();
					}
		
					@Override
					public int read() throws IOException {
						int nextByte = in.read();
						// -1 marks end of stream and is not written.
						if(nextByte!=-1) {
							out.write(nextByte);
						}
						return nextByte;
					}
		
					@Override
					public int read(byte[] buffer, int offset, int count) throws IOException {
						int bytesRead = in.read(buffer, offset, count);
						if(bytesRead!=-1) {
							out.write(buffer, offset, bytesRead);
						}
						return bytesRead;
					}
					
				};
			}
		}
		return realStream;
	}
	
	/**
	 * Returns the size of the media that will be uploaded.  This default implementation reads it from the
	 * local media path of the transfer.
	 * 
	 * @return size in bytes of media being uploaded
	 * @exception IOException if the size cannot be determined
	 */
	protected long getMediaSize() throws IOException {
		return MobileFileUtils.getUriSize(context, Uri.parse(fileTransfer.getLocalMediaPath()));
	}
	
	/**
	 * Process the response following a successful upload.
	 * 
	 * @param response Server's response to upload
	 * @exception IOException if the response cannot be handled for any reason
	 */
	protected void handleResponse(HttpResponse response) throws IOException {
	}
	
	/**
	 * Uploads the media to the server.
	 */
	public void upload() throws IOException {
		// Size and start time are recorded before anything is sent. Low disk space here can also
		// cancel caching.
		prepareTransfer();
		createNotification();
		try {

			// Create request
			HttpEntityEnclosingRequest request = buildRequest();
			
			// Execute
			boolean executed = false;
			try {
				response = HttpManager.getInstance().execute((HttpUriRequest)request);
				executed = true;
			}
			finally {
				if (!executed) {
					//No response, so consume the content entity here to close its streams
					MobileFileUtils.consumeEntity(request.getEntity());
				}
			}
			// Only 200 and 201 count as success. Any other status goes to handleErrorResponse,
			// which throws by default.
			int responseStatusCode = response.getStatusLine().getStatusCode();
			try {
				if (!(responseStatusCode == 201 || responseStatusCode == 200)) {
					handleErrorResponse(response, responseStatusCode);
				}
				else {
					//Process the response
					handleResponse(response);
				}
			}
			finally {
				//Make sure we consume the content entity
				MobileFileUtils.consumeEntity(request.getEntity());
				// Both entities are consumed even when handling throws, so the connection is
				// released.
				MobileFileUtils.consumeEntity(response.getEntity());
			}

			// After a successful upload, the transfer points to the cached copy along with its
			// encryption flag and IV. tempFile is cleared so that the finally block does not
			// delete it.
			if (tempFile != null) {
				//update the fileTransfer with the tempFile that was cached so far.
				fileTransfer.setLocalMediaPath(tempFile.getAbsolutePath());
				fileTransfer.setIsEncrypted(encrypted);
				fileTransfer.setIvAsbyteArray(cipherIv);
				tempFile = null;
			}
			else {
				//No cached copy, so disable differential download in the transfer record
				fileTransfer.setIsDiffDisabledAsBoolean(true);
			}
			if (notification != null) {
				notification.showTitledMessage(context, fileTransfer);
			}
		}
		catch (TransferAbortedException taex) {
			fileTransfer.setIsCancelled(true);
			if (notification != null) {
				notification.cancel(context);
			}
			throw taex;
		}
		catch (IOException ioex) {
			// Only the first failure sets the message. An AuthenticationException anywhere in the
			// cause chain replaces the generic text.
			if (!fileTransfer.getIsExceptionAsBoolean()) {
				fileTransfer.setIsException(true);
				fileTransfer.setErrorMessage(context.getString(R.string.err_file_upload_failed));
				Throwable exRef = ioex;
				while (exRef != null) {
					if (exRef instanceof AuthenticationException) {
						fileTransfer.setErrorMessage(context.getString(R.string.not_logged_in));
					}					
					exRef = exRef.getCause();
				}
			}
			if (notification != null) {
				notification.cancel(context);
			}
			throw ioex;
		}
		finally {
			// Reaching here with tempFile set means the upload failed or was aborted, so the
			// partial cache is removed.
			if(tempFile!=null){
				tempFile.delete();
			}
			// This runs on success, failure and cancel alike, so the record is always marked
			// complete.
			finishTransfer();
		}
	}

	@Override
	public TransferNotification createNotification(FileTransfer fileTransfer, long bytesSent, double bytesPerMilli) {
		// The transfer passed in replaces the task's own. The notification returned is null when
		// user notifications are off.
		this.fileTransfer = fileTransfer;
		return notification;
	}
	
	/**
	 * Returns the file transfer information that defines what is being uploaded.
	 * 
	 * @return a {@link FileTransfer} object for the upload
	 */
	public FileTransfer getFileTransfer() {
		return fileTransfer;
	}
	
	private void finishTransfer() {
		fileTransfer.setTimeEnd(System.currentTimeMillis());
		fileTransfer.setIsComplete(true);
		// Bytes transferred is set to the full size whatever the outcome.
		fileTransfer.setBytesTransferred(fileTransfer.getLocalMediaSize());
		updateTransferRecord(fileTransfer.getContentValues());
	}
	
	/**
	 * Called when an error response is received.  This implementation will throw back
	 * an IOException with the status message that was returned.
	 * 
	 * @param error HTTP error response returned
	 * @param responseCode Reponse code from the server
	 * @exception IOException in all cases
	 */
	protected void handleErrorResponse(HttpResponse error, int responseCode) throws IOException {
		String errorMessage = error.getStatusLine().getReasonPhrase();
				
		AppLogger.logWarningResource(R.string.err_file_upload_failed_with_reason, errorMessage);
		
		// 409 is shown with a localized message, while the log still keeps the server's reason
		// phrase.
		if (responseCode == HttpStatus.SC_CONFLICT) { // Server replied "already exists"
			errorMessage = context.getString(R.string.err_file_already_exists_short);
		}
		throw new IOException(errorMessage);
	}
	
	private void createNotification() {
		if(fileTransfer.getDisplayUserNotificationAsBoolean()) {
			notification = new UploadNotification(context, fileTransfer);
		}
	}
	
	private void prepareTransfer() throws IOException {
		fileTransfer.setLocalMediaSize(getMediaSize());
		fileTransfer.setIsComplete(false);
		fileTransfer.setIsCancelled(false);
		fileTransfer.setTimeStart(System.currentTimeMillis());
		updateTransferRecord(fileTransfer.getContentValues());
		
		if(tempFile!=null) {
			//Check to see if we have enough space left on the disk, with 16 extra bytes.
			long storageSpaceLeft = LotusUtils.queryStorageByPath(tempFile.getParent());
			// For example, a 1000-byte file needs at least 1016 bytes free. Below that, caching is
			// dropped but the upload still runs.
			if(storageSpaceLeft < fileTransfer.getLocalMediaSizeAsLong() + 16L) {
				tempFile = null;
			}
		}
	}
	
	private HttpEntityEnclosingRequest buildRequest() throws IOException {
		// The hook runs before the entity is set. Opening the entity opens the source and the
		// cache file, so that happens last.
		HttpEntityEnclosingRequest request = createPostRequest(fileTransfer.getApi());
		prepareRequest(request);
		request.setEntity(createRequestEntity());
		return request;
	}
}
