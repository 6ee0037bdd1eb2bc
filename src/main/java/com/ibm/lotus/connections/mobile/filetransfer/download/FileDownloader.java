/*
 * Downloads the file behind one stored transfer record over HTTP GET into a private local file,
 * encrypting it when the server config asks for that. When a completed earlier copy of the same
 * file is on disk within the configured size limits, it requests only a delta and rebuilds the new
 * version with RsyncUtils against the old copy. prepare resets the record. performRequest picks
 * the diff base and registers the downloader in a static map under two or three URIs, then runs
 * the superclass request. onResponse writes the body, and persist finishes or reports the outcome.
 * Progress from the output stream comes back through createNotification and reaches weakly held
 * listeners on the main thread.
 */
package com.ibm.lotus.connections.mobile.filetransfer.download;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ibm.lotus.connections.delta.ChecksumMismatchException;
import com.ibm.lotus.connections.delta.RsyncUtils;
import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.editing.HttpEditTransaction;
import com.ibm.lotus.connections.mobile.filetransfer.FileSyncProvider;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.NotificationFactory;
import com.ibm.lotus.connections.mobile.filetransfer.ProgressOutputStream;
import com.ibm.lotus.connections.mobile.filetransfer.TransferAbortedException;
import com.ibm.lotus.connections.mobile.filetransfer.TransferNotification;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransferBase;
import com.ibm.lotus.connections.mobile.filetransfer.notification.FileDownloadNotification;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.pages.filetransfer.FileSync;
import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;
import com.ibm.lotus.connections.mobile.services.FilePruningService;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.support.BitmapCache2;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.push.BadgeCountManager;
import com.ibm.lotus.connections.mobile.push.PushNotifier;
import com.pelrara.android.common.GenericException;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.TaskExecutor;
import com.pelrara.android.common.crypto.AppCrypto;
import com.pelrara.android.common.crypto.EncryptedRandomAccessFile;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads a file
 * The download will display a notification in the notification bar
 */
public class FileDownloader extends HttpEditTransaction implements NotificationFactory
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Northwind Labs, 5724-S68, Copyright Northwind Labs 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Labs.";
	
	/**
	 * Progress figures copied from the latest createNotification update; bytesTransferred is also
	 * set to the final count at the end of a successful write in onResponse.
	 */
	private long bytesTransferred = 0;
	private long totalSize = 0;
    private double transferRate = 0;

	private FileTransfer transfer;
	private FileDownloadNotification notification;
	/**
	 * Set only for non-200 responses; persist passes it to finishTransfer, where 403 also deletes
	 * the file's entry, while 0 means no HTTP status applies.
	 */
	private int statusCode;
	/**
	 * Local, transfer and, for managed items, managed URIs of this download; null until
	 * performRequest runs, so createNotification notifies no listeners before then.
	 */
	private Uri[] uris;

	/**
	 * Diff base for the download. previousTransfer can stay set with previousFile null when the
	 * old record's size is out of bounds or diff is disabled for it, so getUrl and onResponse test
	 * previousFile, not previousTransfer.
	 */
	private File previousFile;
	private FileTransfer previousTransfer;
	
	/**
	 * Created lazily on first notify, bound to the main looper so listener callbacks run on the UI
	 * thread.
	 */
	private static Handler mainHandler;
	
	/**
	 * Each list entry is a pair: a weak callback and either a weak extraInfo or null when none was
	 * given. Weak references let registered listeners be collected; dead entries are pruned in
	 * removeListener and notifyListeners.
	 */
	private static Map<Uri, List<WeakReference<Object>[]>> listenersByUri = new HashMap<Uri, List<WeakReference<Object>[]>>();
	/**
	 * A URI being present means a downloader is currently inside performRequest for it; entries
	 * are added before the request and removed in its finally block.
	 */
	private static Map<Uri, FileDownloader> activeDownloads = Collections.synchronizedMap(new HashMap<Uri, FileDownloader>());

	/**
	 * Registers a callback for a URI and, if a download is already running there, reports its
	 * current progress at once so a new listener need not wait for the next update.
	 */
	public static void addListener(Uri forUri, FileSyncCallback callback, Object extraInfo)
	{
		List<WeakReference<Object>[]> listeners = listenersByUri.get(forUri);
		
		if (listeners == null)
		{
			listeners = new ArrayList<WeakReference<Object>[]>();
			listenersByUri.put(forUri, listeners);
		}
		
		// A null extraInfo is stored as a null slot rather than a weak reference to null, so
		// notifyListeners can tell "none given" apart from "given but collected".
		listeners.add(new WeakReference[]{new WeakReference(callback), extraInfo == null ? null : new WeakReference<Object>(extraInfo)});
		
		FileDownloader downloader = activeDownloads.get(forUri);
		if (downloader != null)
		{
			callback.onTransferProgress(downloader, extraInfo);
		}
	}

	/**
	 * Unregisters a listener to be informed when progress on a download changes.
	 * Listeners that have already been garbage collected are removed as well.
	 * @param forUri
	 * @param callback - the callback to remove
	 * @return true if one or more listeners were removed.
	 */
	public static boolean removeListener(Uri forUri, FileSyncCallback callback)
	{
		List<WeakReference<Object>[]> listeners = listenersByUri.get(forUri);

		if (listeners != null)
		{
			int count = listeners.size();
			boolean found = false;
			
			// Walks backwards so removing by index does not shift entries that are still to be
			// checked.
			while (count-->0)
			{
				WeakReference<Object>[] listener = listeners.get(count);
				FileSyncCallback checkCallback = (FileSyncCallback) listener[0].get();
				
				if (checkCallback == null || checkCallback == callback)
				{
					found = true;
					listeners.remove(count);
				}
			}
			
			// Empty lists are dropped so the map does not keep URIs with no listeners.
			if (listeners.size() == 0)
			{
				listenersByUri.remove(forUri);
			}
			
			return found;
		}
		
		return false;
	}
	
	/**
	 * Returns null when no downloader is registered for the URI; otherwise calls waitWhileRunning
	 * on it before reading its transfer.
	 */
	public static FileTransfer getTransfer(Uri uri)
	{
		FileTransfer transfer = null;
			
		FileDownloader downloader = activeDownloads.get(uri);
		
		if (downloader != null)
		{
			downloader.waitWhileRunning();
			transfer = downloader.getFileTransfer();
		}
		
		return transfer;
	}
	
	public static void notifyListeners(final Uri uri, final FileDownloader downloader)
	{
		if (mainHandler == null)
		{
			mainHandler = new Handler(Looper.getMainLooper());
		}
		
		// Reading and pruning the listener lists happens inside the posted runnable, on the main
		// thread.
		mainHandler.post(new Runnable()
		{
			public void run()
			{
				List<WeakReference<Object>[]> listeners = listenersByUri.get(uri);
				
				if (listeners != null)
				{
					int count = listeners.size();
					
					while (count-->0)
					{
						WeakReference<Object>[] listener = listeners.get(count);
						FileSyncCallback callback = (FileSyncCallback) listener[0].get();
						Object extraInfo = listener[1] == null ? null : listener[1].get();
						// An entry is dropped when its callback was collected, or when extraInfo
						// was supplied and has since been collected; an entry whose extraInfo slot
						// is null stays and gets null.
						if (callback == null || (listener[1] != null && extraInfo == null))
						{
							listeners.remove(count);
						}
						else
						{
							callback.onTransferProgress(downloader, extraInfo);
						}
					}
					
					if (listeners.size() == 0)
					{
						listenersByUri.remove(uri);
					}
				}
			}
		});
	}
	
	
	
    /**
     * Defaults to the transfer's own API URL. Library transfers instead get a full version media
     * URL, or, when a previous local copy was found, a diff URL built from the old version id and
     * modified time plus the new version id.
     */
    @Override
	protected String getUrl() 
	{
    	String api = transfer.getApi();
    	
    	if (transfer.getLibraryId() != null)
    	{
    		String libraryId = transfer.getLibraryId();
    		String fileId = transfer.getFileId();
    		String versionId = transfer.getLocalVersionId();
    		
    		if (previousFile == null)
    		{
    			api = resolveLibraryUrl(libraryId, fileId, versionId);
    		}
    	    else
        	{
        		// We're downloading a new version of an existing file, so only the diff is requested
        		api = FileSyncProvider.buildDiffDownloadUri(fileId, libraryId, previousTransfer.getLocalVersionId(), previousTransfer.getLocalLastmodifiedtimeAsDate(), versionId);
        	}
    	}
    	
    	return(api);
	}

    private String resolveLibraryUrl(String libraryId, String fileId, String versionId)
    {
        // Library ids containing ';' are resolved through the document library
        if (libraryId != null && libraryId.indexOf(';') != -1)
        {
			return(DocLibraryUtils.buildUrlFromLibrary(context, libraryId, DocLibraryDataService.versionMediaPath(libraryId, fileId, versionId)));
        }
        else
        {
    	    // Ids without ';' use the files media path, turned into a full URL for the "files"
    	    // service of the current server config.
    	    String localUri = FilesDataProvider.mediaPath(libraryId, fileId, versionId);
    		return(ServerConfig.getCurrentInstance().buildServiceUrl(localUri, "files"));
        }
	}

	/**
	 * Completed transfers are left alone. The cancelled flag set here is what onResponse checks
	 * after the body is written, turning it into a TransferAbortedException.
	 */
	public synchronized void cancel()
    {
    	if (transfer != null && !transfer.getIsCompleteAsBoolean())
    	{
    		transfer.setIsCancelled(true);
        	super.cancel();
    	}
    }

    /**
     * Cancels both a transfer that is already running or that has not yet been scheduled
     * @param context
     * @param uri
     */
    public static void cancel(final Context context, final Uri uri)
    {
    	// Runs in the background because both paths may query and update the content resolver.
    	TaskExecutor.runInBackground(new Runnable()
    	{
			public void run() 
			{
				FileDownloader downloader = activeDownloads.get(uri);
				if (downloader != null)
				{
					// If downloader != null, then it's running so we can cancel it
					downloader.cancel();
				}
				else
				{
					FileTransfer transfer = FileTransferManager.findTransfer(context, uri);
					
					if (transfer != null)
					{	
						// No downloader is running for this transfer, so mark it as cancelled directly
						transfer.setIsCancelled(true);
						
						// Reset the transaction state of this transfer
						ContentValues values = new ContentValues(1);
						values.put("TRANSACTIONSTATE", Integer.valueOf(0));
						context.getContentResolver().update(uri, values, null, null);
						
						// Status 0 keeps finishTransfer from treating the item as forbidden, so
						// only the transfer row is deleted and the latest upload's flags are
						// updated.
						finishTransfer(context, uri, transfer, 0);
					}
				}
			}
    	});
    }
    
    /**
     * Loading succeeds only when the base load succeeds and isResumable agrees, so a cancelled
     * record or one already being downloaded is not started again.
     */
    @Override
    public boolean loadFromIntent(Context context, Intent intent)
    {
    	boolean loaded = super.loadFromIntent(context, intent);
    	
    	if (loaded)
    	{
			loaded = isResumable(context);
    	}

    	return(loaded);
    }
    
    @Override
    public boolean loadFromCursor(Context context, Cursor cursor)
    {
    	boolean loaded = super.loadFromCursor(context, cursor);
    	
    	if (loaded)
    	{
			loaded = isResumable(context);
    	}

    	return(loaded);
    }

    /**
     * True only when the stored record exists, is not cancelled and no downloader is registered
     * under the entry URI.
     */
    private boolean isResumable(Context context)
    {
    	boolean resumable = false;
    	
    	FileTransfer transfer = FileTransferManager.findTransfer(context, getEntryUri());
    	
    	if (transfer != null && !transfer.getIsCancelledAsBoolean())
    	{
        	FileDownloader downloader = activeDownloads.get(getEntryUri());

        	if (downloader == null)
        	{
        		resumable = true;
        	}	
    	}

    	return(resumable);
    }
    
	/**
	 * Clears every outcome field from an earlier attempt and saves them, so a retried record
	 * starts from a clean state.
	 */
	@Override
	public void prepare()
	{
		transfer = FileTransferManager.findTransfer(context, getEntryUri());
		
		if (transfer != null)
		{
			// If this is not the first attempt at completing this transfer, then reset the flags so we can try again.
			transfer.setIsComplete(false);
			transfer.setIsCancelled(false);
			transfer.setIsException(false);
			transfer.setErrorMessage(null);
			transfer.setExceptionClassName(null);
			transfer.setBytesTransferred(0);
			transfer.setTransferRate(0);
			transfer.setTimeStart(0);
			transfer.setTimeEnd(0);
			saveTransfer(transfer.getContentValues());		
		}
	}
    
	@Override
	protected void performRequest() throws IOException 
	{
		transfer = FileTransferManager.findTransfer(context, getEntryUri());
		
		if (transfer != null)
		{
			// Three slots for managed downloads, because they also report progress under the
			// managed URI.
			uris = new Uri[isManaged() ? 3 : 2];
						
			uris[0] = FileTransferProvider.getLocalUri(transfer.getFileId());
			uris[1] = FileTransferProvider.getLocalTransferUri(transfer);
			
			if (isManaged())
			{
				uris[2] = FileTransferProvider.getManagedUri(transfer.getFileId());
				
				// Store the thumbnail for this item
				BitmapCache2.display(context, FilesDataProvider.thumbnailUrl(transfer.getLibraryId(), transfer.getFileId(), transfer.getLocalLastmodifiedtimeAsDate()), null, null);
			}
			
			// -- If diff is enabled, then see if we already have a file to apply the diff to
			if (transfer.getLibraryId() != null && ServerConfig.getCurrentInstance().isDiffDownloadAllowed())
			{
				long fileSize = transfer.getLocalMediaSizeAsLong();
				long maxFileSize = ServerConfig.getCurrentInstance().getMaximumFileSize();
				long minFileSize = ServerConfig.getCurrentInstance().getMinimumFileSize();
				
				// -- Check if file size is in bounds
				if (fileSize <= maxFileSize && fileSize >= minFileSize)
				{
					previousTransfer = FileTransferManager.findCompletedTransfer(context, transfer.getFileId());
					
					// A previous record flagged ISDIFFDISABLED, which happens after a checksum
					// mismatch in onResponse, is never used as a diff base again.
					if (previousTransfer != null && !Boolean.TRUE.equals(previousTransfer.getIsDiffDisabledAsBoolean()))
					{
						// -- Check if file size is in bounds
						fileSize = previousTransfer.getLocalMediaSizeAsLong();
						
						if (fileSize <= maxFileSize && fileSize >= minFileSize)
						{
							previousFile = FileTransferManager.getExistingFile(previousTransfer.getLocalMediaPath());
							
							if (previousFile != null)
							{
								// Mark this file as being used 
								FileTransferManager.updateAccessTime(context, previousTransfer, System.currentTimeMillis());
							}
							else
							{
								previousTransfer = null;
							}
						}
					}
				}
			}

			// Registration happens before the request so isResumable refuses a second start and
			// static cancel finds this downloader while it runs.
			for (Uri uri : uris)
			{
				activeDownloads.put(uri, this);
			}
			
			try
			{
	    		super.performRequest();		
			}
			catch (Exception e)
			{
				// Errors from the request itself are reported without a response, so handleError
				// cannot map them to a status-specific message.
				handleError(e, null);
			}
			finally
			{
				for (Uri uri : uris)
				{
					activeDownloads.remove(uri);
				}
				
				// Mark this transfer as complete
				transfer.setIsComplete(true);
				transfer.setTimeEnd(System.currentTimeMillis());
				transfer.setAccessedAsDate(new Date(System.currentTimeMillis()));
				saveTransfer(transfer.getContentValues());
			}
		}
	}
	
	@Override
	protected Uri getTargetUri() 
	{
		return(getTransactionUri());
	}

	@Override
	public int getRetryLimit() 
	{
		// Only one attempt is allowed for a download.
		return 1;
	}

	@Override
	public CharSequence getNotificationTitle() 
	{
		return null;
	}

	@Override
	protected StorableModelObject createModel() 
	{
		return null;
	}
	
	@Override
	public boolean shouldNotifyOnFailure() 
	{
		return true;
	}
	
	/**
	 * On 200, picks a unique local file, records size, path, MIME type, operation and a fresh IV,
	 * and checks free space. It then streams the body, or applies a delta to the old copy, through
	 * an optionally encrypting, progress-counting stream and verifies the byte count. Other
	 * statuses throw HttpException after cleanup. Failures go to handleError; cancellation only
	 * cancels the notification and aborts the request.
	 */
	@Override
	protected void onResponse(HttpGet get, HttpResponse response)
	{
		AppLogger.logFine("Starting to download file %s, id %s, version %s", transfer.getApi(), transfer.getFileId(), transfer.getLocalVersionId());
		
		// Show a notification
		createNotification();
		
        OutputStream output = null;
        HttpEntity entity = null;
    	File downloadFile = null;
    	RandomAccessFile fileToDiff = null;
		try
		{			
			AppLogger.logFine("Response from downloading file: %d: %s", response.getStatusLine().getStatusCode(), response.getStatusLine().toString());
			
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	        {
		        // Get a file name and make sure the file doesn't already exist
		        File localDir = MobileFileUtils.getPrivateAccountDir((Account)null);
		        String fileTitle = transfer.getTitle();
		        // With no stored title, the last path segment of the API URL becomes the title and
		        // is saved with the record.
		        if (fileTitle == null)
		        {
		        	Uri uri = Uri.parse(transfer.getApi());
		        	fileTitle = uri.getLastPathSegment();
		        	transfer.setTitle(fileTitle);
		        }
                // The version label takes part in the file name, so different versions of one
                // title can sit side by side in the private directory.
                downloadFile = MobileFileUtils.getUniqueFile(fileTitle, transfer.getLocalVersionLabelAsFloat(), localDir);
				entity = response.getEntity();
    			long downloadSize = 0;
    			
				// Prep for downloading file
    			Header contentLengthHeader = response.getFirstHeader("X-Content-Length");
    			if (contentLengthHeader == null)
    			{
    				downloadSize = entity.getContentLength();
    			}
    			else
    			{
    				downloadSize = Long.parseLong(contentLengthHeader.getValue());
    			}
    			
    			// -1 is what HttpEntity reports for an unknown length; the size already stored on
    			// the record is used instead.
    			if (downloadSize == -1)
    			{
    				downloadSize = transfer.getLocalMediaSizeAsLong();
    			}
				
    			// Assume we're going to get it all
    			transfer.setLocalMediaSize(downloadSize);
    			transfer.setLocalMediaPath(downloadFile.toString());
    			transfer.setMimeType(LotusUtils.getMimeTypeOrDefault(downloadFile.toString()));
    			transfer.setTimeStart(System.currentTimeMillis());
    			// Transient downloads are stored with operation 3 and others with 1;
    			// finishTransfer only updates related records for operation 1.
    			transfer.setOperationAsInteger(Boolean.TRUE.equals(transfer.getIsTransientAsBoolean()) ? 3 : 1);
    			transfer.setDisplayInHistory(true);
    			transfer.setIsComplete(false);
    			transfer.setIsEncrypted(ServerConfig.getCurrentInstance().isDownloadEncryptionEnabled());
    			// A new IV for every download, stored on the record so the file can be decrypted
    			// later, as the diff path does with the old record's IV.
    			transfer.setIvAsbyteArray(AppCrypto.generateIv());
    			transfer.setContainerlabel(FileTransferManager.resolveContainerLabel(context, (FileTransferBase) transfer));
    			saveTransfer(transfer.getContentValues());
    			AppLogger.logFine("Total file size of download: %d", Long.valueOf(downloadSize));
				
				// A GenericException is thrown here only for lack of space, and handleError maps
				// it to the not-enough-space message.
				if (LotusUtils.getFreeSpace(localDir.getAbsolutePath()) < downloadSize)
				{
			        // Consume the entity to end the request
					MobileFileUtils.consumeEntity(entity);
					
					throw new GenericException();
				}
				
				// Download the file
				output = new FileOutputStream(downloadFile);
		        
		        if (transfer.getIsEncryptedAsBoolean())
		        {
		        	Cipher cipher = AppCrypto.getInstance().createCipher(Cipher.ENCRYPT_MODE, transfer.getIvAsbyteArray());
		        	output = new CipherOutputStream(output, cipher);
		        }
		        else
		        {
		        	// Only the plain branch adds a 16 KB buffer; the encrypted branch writes
		        	// through the cipher stream directly.
		        	output = new BufferedOutputStream(output, 16384);
		        }
		        
		        // The progress stream is outermost, so it counts the bytes handed to it before
		        // encryption, and it is given this downloader as its NotificationFactory.
		        ProgressOutputStream progressOutput = new ProgressOutputStream(context, getEntryUri(), this, output);
		        output = progressOutput;
		        
				// A delta is applied only when an old copy exists and the server sent
				// X-Content-Length; otherwise the body is written as a whole file.
				if (previousFile != null && response.containsHeader("X-Content-Length"))
				{
					
				    // -- Download diffs and apply them to the previous file
					if (previousTransfer.getIsEncryptedAsBoolean())
					{
						// An encrypted old copy is read through a decrypting random access file
						// using the old record's IV and a block size derived from its length.
						fileToDiff = new EncryptedRandomAccessFile(previousFile, previousTransfer.getIvAsbyteArray(), RsyncUtils.blockSizeFor(previousFile.length()));
					}
					else
				    {
				        fileToDiff = new RandomAccessFile(previousFile, "r");
				    }
				    
				    RsyncUtils.applyDelta(entity.getContent(), fileToDiff, progressOutput);
				}
				else
				{
					// Download the whole file
			        entity.writeTo(progressOutput);
				}
				
				long bytesWritten = progressOutput.getBytesWritten();
				
				// The cancel flag is checked after the write finishes, and the resulting
				// TransferAbortedException is handled separately from errors.
				if (transfer.getIsCancelledAsBoolean())
				{
					throw new TransferAbortedException();
				}

				if (notification != null)
				{
					notification.showTitledMessage(context, transfer);
				}

				bytesTransferred = bytesWritten;

				// A known size must match exactly: with 2,048,000 expected and 1,500,000 written,
				// the download fails as incomplete. A stored size of 0 or less skips the check.
				if (transfer.getLocalMediaSizeAsLong() > 0 && bytesWritten != transfer.getLocalMediaSizeAsLong())
				{
					throw new IOException("Download incomplete");
				}
				
    			// Set media size to actual bytes transferred
    			transfer.setLocalMediaSize(bytesWritten);

				if (Boolean.TRUE.equals(transfer.getIsManagedAsBoolean()))
				{
					if (!FileTransferManager.isPendingId(transfer.getFileId())) 
					{
						FileTransferManager.addPendingId(transfer.getFileId());
					}
					
					// Update the badge on the App Icon
					if (getExtraData() != null) {
						BadgeCountManager.decrementBadgeCount("0", transfer.getFileId(), "1");
					}
				}
				
				if (Boolean.TRUE.equals(transfer.getIsManagedAsBoolean()) && Boolean.TRUE.equals(transfer.getIsAutoSyncAsBoolean()))
				{
					AppLogger.logFine("Generating Auto Sync Notification for file id "+transfer.getFileId());
					FileTransferManager.showAutoSyncNotification();
				}
	        }
			else
			{
				MobileFileUtils.consumeEntity(response.getEntity());
				
				statusCode = response.getStatusLine().getStatusCode();

				if (statusCode == HttpStatus.SC_NOT_FOUND)
				{
					// The file is gone from the server, so delete the item from the local DB
					int containerType = transfer.getContainerTypeAsInt();
					String fileId = transfer.getFileId();
					String versionId = transfer.getVersionId();
					
					// The local file row for that version is deleted only when both ids are
					// non-empty and the container type is 1, 2 or 3.
					if (!TextUtils.isEmpty(fileId) && !TextUtils.isEmpty(versionId) && 
						(
							containerType == 2
							||
							containerType == 1
							||
							containerType == 3
						)
					  )
					{
						Uri entryUri = DataProvider.forceUri(FilesProvider.fileUri(transfer.getFileId()));
						context.getContentResolver().delete(entryUri, "VERSIONID = ?", new String[]{transfer.getVersionId()}); 
					}
				}
				
				// Both branches throw, so every non-200 response reaches the catch below and is
				// reported with the response in hand.
				if (statusCode == HttpStatus.SC_FORBIDDEN)
				{
				    throw new HttpException(context.getString(R.string.err_no_permission));
				}
				else
				{
				    throw new HttpException(String.format(context.getString(R.string.err_generic_error), Integer.toString(statusCode), response.getStatusLine().toString()));
				}
			}        
		}
		catch (TransferAbortedException tae)
		{
			if (notification != null)
			{
				notification.cancel(context);
			}

			transfer.setIsCancelled(true);
		
			// The request is aborted rather than drained, so the entity is cleared to keep the
			// finally block from consuming it.
			get.abort();

			// The aborted request's entity is not consumed
			entity = null;
		}
		catch (Exception e)
		{
			// After a checksum mismatch on a delta, the old record is flagged ISDIFFDISABLED so
			// the next attempt downloads the whole file.
			if (e instanceof ChecksumMismatchException && previousTransfer != null)
			{
				// If there was a checksum error and we had a previous transfer, do NOT retry the diff again.  Just download the whole file.
				ContentValues values = new ContentValues(1);
				values.put("ISDIFFDISABLED", true);
				context.getContentResolver().update(FileTransferProvider.getLocalTransferUri(previousTransfer), values, null, null);
			}
			
			handleError(e, response);
		}
		finally
		{
	        // Closing the outer output stream also flushes the buffer or cipher stream beneath it.
	        MobileFileUtils.closeQuietly(fileToDiff);
	        MobileFileUtils.closeQuietly(output);
            MobileFileUtils.consumeEntity(entity);
		}
	}

	@Override
	protected void onRequestCreated(HttpGet request) 
	{
	}

	@Override
	public synchronized void persist()
	{
		if (transfer != null)
		{
			if (transfer.getIsCancelledAsBoolean() || transfer.getIsExceptionAsBoolean())
			{
				finishTransfer(context, getTransactionUri(), transfer, statusCode);
			}
			else
			{
				// Show a completion notification
				createNotification(transfer, bytesTransferred, transferRate);
			}
		}

		// Prune old files when the download completes
		FilePruningService.schedulePruning(context);
	}

	/**
	 * Deletes the transfer row at entryUri. For operation 1, clears ISTRANSIENT on the latest
	 * upload of the same file and, for managed items, sets ISMANAGED there and deletes the managed
	 * progress entry. A 403 status also deletes the file's entry from the files provider.
	 */
	private static void finishTransfer(Context context, Uri entryUri, FileTransfer transfer, int statusCode)
	{
		ContentResolver resolver = context.getContentResolver();
		
		// Delete our transfer so we don't have orphaned downloads lying around in the FileTransfer table
		resolver.delete(entryUri, null, null);

		if (transfer.getOperationAsInteger() == 1)
		{
			String fileId = transfer.getFileId();
			
			FileTransfer latestTransfer = FileTransferManager.findLatestUpload(context, fileId);
			
			if (latestTransfer != null)
			{
				// Clear the transient flag of the latest transfer
				ContentValues values = new ContentValues(1);
				values.putNull("ISTRANSIENT");
				
				if (Boolean.TRUE.equals(transfer.getIsManagedAsBoolean()))
				{
					// Mark the latest transfer as managed
					values.put("ISMANAGED", true);
					
					// Delete our progress entry so a new one can be inserted
					resolver.delete(FileTransferProvider.getManagedUri(fileId), null, null);
				}
				
				resolver.update(FileTransferProvider.getLocalTransferUri(latestTransfer), values, null, null);
			}
			
			// If access to the file was forbidden, then delete it from DataProvider
			if (statusCode == HttpStatus.SC_FORBIDDEN)
			{
				Uri entryDataProviderUri = FilesProvider.fileUri(fileId);
				resolver.delete(DataProvider.forceUri(entryDataProviderUri), null, null);
			}
		}
	}
	
	private void saveTransfer(ContentValues values)
	{
		ContentResolver resolver = context.getContentResolver();
		resolver.update(getEntryUri(), values, null, null);
	}
	
	/**
	 * Chooses a message by exception type: HttpException with a response (403 and 404 only),
	 * missing file, no space, unknown host or SSL. Anything else, including "Download incomplete",
	 * gets the generic download error with the title. A cancelled transfer only loses its
	 * notification. Otherwise the exception flags are set on the in-memory record, which the
	 * finally block in performRequest saves.
	 */
	private void handleError(Exception e, HttpResponse response)
	{
		int errorMessage = 0;
		
		if (e instanceof HttpException && response != null)
		{
			AppLogger.logSevereResourceWithCause(e, R.string.err_generic_error, e.getClass().getCanonicalName(), e.getLocalizedMessage());
			
			int statusCode = response.getStatusLine().getStatusCode();

			if (HttpStatus.SC_FORBIDDEN == statusCode)
			{
				errorMessage = R.string.err_no_permission;
			}
			else if (HttpStatus.SC_NOT_FOUND == statusCode)
			{
				errorMessage = R.string.err_item_not_found;
			}
		}
		else if (e instanceof FileNotFoundException)
		{
			AppLogger.logSevereResourceWithCause(e, R.string.err_could_not_create_download_file, (Object[]) null);
			errorMessage = R.string.err_could_not_create_download_file;
		}
		else if (e instanceof GenericException)
		{
			AppLogger.logSevereResourceWithCause(e, R.string.err_not_enough_space, (Object[]) null);
			errorMessage = R.string.err_not_enough_space;
		}
		else if (e instanceof UnknownHostException)
		{
			AppLogger.logSevereResourceWithCause(e, R.string.connect_to_network, (Object[]) null);
			errorMessage = R.string.connect_to_network;
		}
		else if (e instanceof SSLException)
		{
		    AppLogger.logSevereResourceWithCause(e, R.string.connect_to_network, (Object[]) null);
		    errorMessage = R.string.connect_to_network;
		}
		
		String errorText = null;
		
		if (errorMessage != 0)
		{
			errorText = context.getString(errorMessage);
		}
		else
		{
			AppLogger.logSevereResourceWithCause(e, R.string.err_generic_error, e.getClass().getCanonicalName(), e.getLocalizedMessage());
			errorText = context.getString(R.string.err_download, transfer.getTitle());
		}

		if (transfer.getIsCancelledAsBoolean())
        {
            if (notification != null)
			{
            	notification.cancel(context);
			}
        }
        else
        {   
			if (notification != null)
			{
				notification.showMessage(context, transfer, errorText);
			}
			
			// Managed downloads that never showed a progress notification still report failure
			// through a push notification.
			if (notification == null && Boolean.TRUE.equals(transfer.getIsManagedAsBoolean()))
			{
				showFailureNotification();
			}
			
			transfer.setIsException(true);
			transfer.setExceptionClassName(e.getClass().getSimpleName());
			transfer.setExceptionLocalizedMessage(e.getLocalizedMessage());
            transfer.setErrorMessage(errorText);
        }
	}
	
	@Override 
	protected void showError(CharSequence contentTitle, CharSequence contentText)
	{
	    showFailureNotification();
	}
	
	private void showFailureNotification()
	{
		AppLogger.logFine("Generating failure notification for download failure for "+transfer.getTitle());
		// Create a "sync failed" message
        String missionTitle = context.getString(R.string.sync_failure_message, ConnectionsApplication.getUiConfig().formatTitle(transfer.getTitle()));

        Intent intent = null;
        // The intent opens the sync page only when the server offers the "filesync" service;
        // otherwise an empty intent is used.
        boolean serverSupportsSync = ServerConfig.getCurrentInstance().hasService("filesync");
        if (serverSupportsSync) {
            //show the Files Sync page
             intent = new Intent (context, FileSync.class);
             intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", "fileSync.requires_sync");
        } else {
        	// use an empty intent to open the home screen
        	intent = new Intent();
        }
        
        // the content text should be empty
        PushNotifier.showNotificationWithTitle(missionTitle, "", PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT), null);
	}
	
	/**
	 * Creates the progress notification at most once, and only when the record asks for a user
	 * notification.
	 */
	private void createNotification()
	{
		if (notification == null && transfer.getDisplayUserNotificationAsBoolean())
		{
			notification = new FileDownloadNotification(context, transfer);
		}
	}
	
	@Override
	public synchronized TransferNotification createNotification(FileTransfer trans, long bytesWritten, double transferRate) 
	{
        // Updates are ignored once the current transfer is cancelled; otherwise the passed record
        // replaces this.transfer, which keeps the downloader's view in step with the progress
        // stream.
        if (transfer == null || !transfer.getIsCancelledAsBoolean())
        {       
    		this.transfer = trans;
    		this.bytesTransferred = bytesWritten;
    		this.transferRate = transferRate;
    		this.totalSize = trans.getLocalMediaSizeAsLong();
    		
    		if (this.uris != null)
    		{
    			// As soon as we get an update, let all listeners know that it happened
    			for (Uri uri : uris)
    			{
    				FileDownloader.notifyListeners(uri, this);
    			}
    		}
    		
    		// Show a notification
    		createNotification();
    		
    		return(notification);
        }
        else
        {
            return(null);
        }
	}
	
	/**
	 * 
	 * @return true if this is a managed bookmark download.  Returns false if this is just a transient or open in other app type download.
	 */
	public boolean isManaged()
	{
		// Reads the current transfer, so this is false before prepare, performRequest or canStart
		// loads one.
		return(transfer != null && Boolean.TRUE.equals(transfer.getIsManagedAsBoolean()));
	}
	
	/**
	 * 
	 * @return true if this is a transient download.  Returns false if this is any other type of download.
	 */
	public boolean isTransient()
	{
		return(transfer != null && Boolean.TRUE.equals(transfer.getIsTransientAsBoolean()));
	}
	
	public double getTransferRate()
	{
		return (transferRate);
	}
	
	public long getBytesTransferred()
	{
		return(bytesTransferred);
	}
	
	public long getTotalSize()
	{
		return(totalSize);
	}
	
	public FileTransfer getFileTransfer()
	{
		return transfer;
	}
	
	// -- Marks the transfer as failed and returns false so the transfer doesn't occur
	@Override
	protected boolean canStart()
	{
		// When the record exists, it is flagged both as an exception and as complete, and only
		// those two columns and the error message naming the formatted title are written; the
		// method returns false whether or not a record was found.
		transfer = FileTransferManager.findTransfer(context, getEntryUri());
		
		if (transfer != null)
		{
			transfer.setIsException(true);
			transfer.setIsComplete(true);
			
			ContentValues values = new ContentValues(3);
			values.put("ISEXCEPTION", true);
			values.put("ISCOMPLETE", true);
			values.put("ERRORMESSAGE", context.getString(R.string.err_download, ConnectionsApplication.getUiConfig().formatTitle(transfer.getTitle())));
			saveTransfer(values);
		}
		
			
		return(false);
	}
}
