/*
 * Keeps local file transfer records, read and written through FileTransferProvider URIs, and
 * drives downloads, uploads, sync status, opening of the local copy and sync notifications. The
 * static methods build SQL selections, read rows into FileTransfer objects and hand work to the
 * FileDownloader, FileSyncListTask or sync services through intents. queueTransfer always inserts
 * the row first, then reads it back by file id and local version id, and uses the status code from
 * computeSyncStatus to decide whether to start a download. Local copies may be encrypted, so
 * opening and exporting go through createCipher and the decrypt helpers. The static notification
 * ids, auto-sync count and pending id list are state shared by the show, cancel and reset methods.
 */
package com.ibm.lotus.connections.mobile.filetransfer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.communities.model.Community;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.args.EditorIntents;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.files.model.FileUploadInfo;
import com.ibm.lotus.connections.mobile.files.model.FileVersion;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransferBase;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransferFeed;
import com.ibm.lotus.connections.mobile.filetransfer.download.FileDownloader;
import com.ibm.lotus.connections.mobile.filetransfer.download.FileSyncListTask;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.pages.files.FileDetailsFragment;
import com.ibm.lotus.connections.mobile.pages.filetransfer.Downloads;
import com.ibm.lotus.connections.mobile.pages.filetransfer.FileSync;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.push.PushNotifier;
import com.ibm.lotus.connections.mobile.services.CommunityIntentResolver;
import com.ibm.lotus.connections.mobile.services.FilePruningService;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.FileUtils;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.ShareParams;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.ibm.lotus.connections.mobile.views.ProgressDialogFragment;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.crypto.AppCrypto;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;

public class FileTransferManager {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, "
        + "Copyright Example Corp. 2015    All Rights Reserved. "
        + "US Government Users Restricted Rights - "
        + "Use, duplication or disclosure restricted by GSA ADP Schedule "
        + "Contract with Example Corp.";
    
    /**
     * Zero means no manual-sync notification id is assigned yet; showManualSyncNotification takes
     * a new id from LotusUtils.nextId only then, and cancelManualNotification sets it back to
     * zero.
     */
    public static int manualSyncNotificationId = 0;
    /**
     * Zero means no auto-sync notification id is assigned; showAutoSyncNotification assigns one on
     * first use and reuses it so later calls replace the same notification.
     */
    public static int autoSyncNotificationId = 0;
    /**
     * Count shown in the auto-sync notification text: showAutoSyncNotification increments it
     * before formatting, and cancelAutoNotification and resetNotificationIds set it back to zero.
     */
    public static int autoSyncCount = 0;
    
    /**
     * File ids added by addPendingId and checked by isPendingId; duplicates are kept because add
     * is unconditional, and the list is emptied only by cancelAutoNotification when an auto
     * notification id is set.
     */
    public static ArrayList<String> pendingFileIds = new ArrayList<String>();
    
    /**
     * Builds the same sync-service intent as startSyncService, wrapped as a service PendingIntent
     * with request code 0 and no flags; cancelSync depends on this matching the intent the alarm
     * was set with, since AlarmManager.cancel matches by Intent.filterEquals.
     */
    private static PendingIntent getSyncPendingIntent(Context context) {
        
        Intent intent = ServiceRegistry.getService(IntentBuilder.class).createIntent(context, FileTransferProvider.TRANSFER_URI, 3,
                true);
        return PendingIntent.getService(context, 0, intent, 0);
    }
    

    /**
     * Starts the sync service right away with the caller's context; no alarm is involved.
     */
    public static void startSyncService(Context context) {
        Intent intent = ServiceRegistry.getService(IntentBuilder.class).createIntent(context, FileTransferProvider.TRANSFER_URI, 3,
                true);
        context.startService(intent);
    }
    
    /**
     * Same as the context overload but uses the application context, so it can be called where no
     * Activity or Service is at hand.
     */
    public static void startSyncService() {
    	Context context = ConnectionsApplication.getAppContext();
        Intent intent = ServiceRegistry.getService(IntentBuilder.class).createIntent(context, FileTransferProvider.TRANSFER_URI, 3,
                true);
        context.startService(intent);
    }

    /**
     * Removes only pending alarms whose PendingIntent matches getSyncPendingIntent; a sync service
     * that is already running is not stopped.
     */
    public static void cancelSync(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(FileTransferManager.getSyncPendingIntent(context));
    }
    
    /**
     * True on Wi-Fi whatever the setting, and on any other connection only when cellular auto sync
     * is allowed by the server configuration.
     */
    public static boolean isSyncEnabled(Context context) {        
        return ServerConfig.getCurrentInstance().isAutoSyncCellular() || LotusUtils.isWifiConnected(context);
    }
    
    /**
     * Returns at once when auto sync is off; otherwise each selected row is queued as an auto-sync
     * download, checking the network rule again for every row.
     */
    public static void autoSyncFiles(Context context) {
        if(!ServerConfig.getCurrentInstance().isAutoSyncEnabled()) return;
        /*
         * Only automatically sync files whose local version is lower than the server version or a local
         * only file. Checking the local last modified timestamp is required when sync drafts is enabled.
         */
        String syncQuery = ServerConfig.getCurrentInstance().isSyncDraftsEnabled() ? 
                "(ISLOCAL IS NULL OR CAST(VERSIONLABEL AS INTEGER) > " +
                    "COALESCE(CAST(LOCALVERSIONLABEL AS INTEGER), 0)" +
                " OR LASTMODIFIEDTIME > " +
                    "COALESCE(LOCALLASTMODIFIEDTIME, 0)" : 
                "(ISLOCAL IS NULL OR CAST(VERSIONLABEL AS INTEGER) > " +
                    "COALESCE(CAST(LOCALVERSIONLABEL AS INTEGER), 0)" ;
        // Both branches open a parenthesis that is closed here, so the auto-sync flag and this
        // device's filter apply to the whole OR group; for example VERSIONLABEL 3 with a null
        // LOCALVERSIONLABEL compares 3 > 0 and is selected.
        syncQuery += ") AND ISAUTOSYNC > 0 AND " + FileTransferProvider.getDeviceIdFilter();
        // MANAGED_URI is queried here, not LOCAL_URI, so the rows read are the managed sync list.
        Cursor cursor = context.getContentResolver().query(FileTransferProvider.MANAGED_URI, null, syncQuery, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    FileTransferBase fileTransfer = new FileTransferBase();
                    fileTransfer.read(cursor);
                    // Checked inside the loop, so if the connection drops part way through, the
                    // remaining rows are read but not queued.
                    if (FileTransferManager.isSyncEnabled(context)) {
                    	AppLogger.logFine("Auto sync has been called for file with id " + fileTransfer.getFileId(), new Object[]{});
                        // Queued as auto sync with no forced reload; queueTransfer then uses the
                        // server version id and marks the row managed.
                        FileTransferManager.queueTransfer(context, fileTransfer, false, true);
                    }
                }
            } finally {
                // The cursor is closed even when queueing a row throws.
                cursor.close();
            }
        }
    }
    
    /**
     * Finds a transfer by looking up the associated media path
     * @return the first transfer associated with the media path, or null
     */
    public static FileTransfer findByLocalMediaPath(Context context, String localMediaPath) {
        // The path is quoted and escaped by sqlEscapeString; there is no sort order, so with
        // several matches the provider decides which row comes first.
        Cursor cursor = context.getContentResolver().query(FileTransferProvider.LOCAL_URI, null,
                "LOCALMEDIAPATH = " + DatabaseUtils.sqlEscapeString(localMediaPath), null, null);
        return readFirstTransfer(context, cursor);
    }

    /**
     * The URI alone picks the row; returns null when the cursor is null or empty.
     */
    public static FileTransfer findTransfer(Context context, Uri fileTransferUri) {
        Cursor cursor = context.getContentResolver().query(fileTransferUri, null, null, null, null);
        return readFirstTransfer(context, cursor);
    }
    
    /**
     * Orders by local version label as an integer, then by newest local modified time, so labels
     * 10 and 2 put 10 first, unlike text order, which would put "2" first.
     */
    public static FileTransfer findCompletedTransfer(Context context, String fileId) {
        Uri fileTransferUri = FileTransferProvider.getLocalUri(fileId);
        Cursor cursor = context.getContentResolver().query(fileTransferUri, null, "ISCOMPLETE > 0", null, "CAST(LOCALVERSIONLABEL AS INTEGER) DESC, CAST(LOCALLASTMODIFIEDTIME AS INTEGER) DESC");
        return readFirstTransfer(context, cursor);
    }
    
    /**
     * Like findCompletedTransfer but limited to completed rows whose OPERATION is '1', with labels
     * compared as floats.
     */
    public static FileTransfer findLatestUpload(Context context, String fileId) {
        Uri fileTransferUri = FileTransferProvider.getLocalUri(fileId);
        Cursor cursor = context.getContentResolver().query(fileTransferUri, null, "ISCOMPLETE > 0 AND OPERATION= '1'", 
                null, "CAST(LOCALVERSIONLABEL AS FLOAT) DESC, CAST(LOCALLASTMODIFIEDTIME AS FLOAT) DESC");
        return readFirstTransfer(context, cursor);
    }

    /**
     * Closes the cursor in every case, including when it is empty, so callers must not use it
     * afterwards; only the first row is read.
     */
    public static FileTransfer readFirstTransfer(Context context, Cursor cursor) {
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    FileTransfer transfer = new FileTransfer();
                    transfer.read(cursor);
                    return transfer;
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }
    
    /**
     * A null managed flag counts as unmanaged; a managed row is on this device only if its device
     * id list names this device.
     */
    public static boolean isManagedOnDevice(FileTransfer transfer) {
        if (!Boolean.TRUE.equals(transfer.getIsManagedAsBoolean())) {
            return false;
        }
         return isDeviceIdCurrent(transfer.getDeviceIds());
    }
    
    /**
     * The device id is matched with its double quotes, so a stored list such as ["abc","def"]
     * matches "def" but not "de"; a null or empty list never matches.
     */
    public static boolean isDeviceIdCurrent(String deviceIds) {
        return (!TextUtils.isEmpty(deviceIds) && 
                (deviceIds.contains('"' + AppSettings.getInstance().getDeviceId() + '"')));
    }
    
    /**
     * Determine if a file has been downloaded successfully and is locally available on the device
     * @return true if the locally available file exists, otherwise false.
     */
    public static boolean isLocallyAvailable(FileTransfer transfer) {
        // The flags are checked before the file, so the disk is touched only when the row says the
        // download completed cleanly.
        boolean isAvailable = transfer.getIsCompleteAsBoolean() && !transfer.getIsCancelledAsBoolean() &&
            !transfer.getIsExceptionAsBoolean() && getExistingFile(transfer.getLocalMediaPath()) != null;
        return isAvailable;
    }
    
    /**
     * Immediately persist a file transfer without flagging it for queuing. This method does
     * not shortcut a download. It merely inserts a file transfer into the local download queue.
     */
    public static boolean saveTransfer(Context context, FileTransfer transfer) {
        // bulkInsert returns the number of rows inserted; one or more counts as saved.
        return context.getContentResolver().bulkInsert(FileTransferProvider.LOCAL_URI, new ContentValues[] { transfer.getContentValues() }) > 0;
    }
    
    /**
     * Queues with performSync and async both true.
     */
    public static FileTransfer queueTransfer(Context context, FileTransferBase transfer, boolean forceReload, boolean isAutoSync) {
        return queueTransfer(context, transfer, forceReload, isAutoSync, true);
    }
    
    /**
     * Queues asynchronously.
     */
    public static FileTransfer queueTransfer(Context context, FileTransferBase transfer, boolean forceReload, boolean isAutoSync, boolean performSync) {
        return queueTransfer(context, transfer, forceReload, isAutoSync, performSync, true);
    }
    
    /**
     * Auto sync looks the row up by the server version id and forces ISMANAGED; otherwise the
     * transfer must be a FileTransfer, since it is cast, and its local version id is used. Returns
     * the row read back after the insert, or null when none is found.
     */
    public static FileTransfer queueTransfer(Context context, FileTransferBase transfer, boolean forceReload, boolean isAutoSync, boolean performSync, boolean async) {
        String localVersionId;
        ContentValues transferCv = transfer.getContentValues();
        if (isAutoSync) {
            // downloading the server version
            localVersionId = transfer.getVersionId();
            transferCv.put("ISMANAGED", true);            
        } else {
            // saving a local version 
            localVersionId = ((FileTransfer)transfer).getLocalVersionId();
        }
        // The insert always runs first, so the lookup below sees this transfer's row whatever the
        // outcome.
        context.getContentResolver().bulkInsert(FileTransferProvider.LOCAL_URI, new ContentValues[] { transferCv });
        Uri uri = FileTransferProvider.getLocalVersionUri(transfer.getFileId(), localVersionId);
        FileTransfer localTransfer = findTransfer(context, uri);
        if (localTransfer != null) {
            // Status codes: 1 syncing, 2 downloaded but unmanaged, 4 synced, 8 managed but out of
            // date, 0 otherwise.
            int status = computeStatus(localTransfer);
            // already syncing
            if (status == 1) return async ? localTransfer : FileDownloader.getTransfer(uri);
            // Status 0 or 8 forces a reload even when the caller passed false; for example a
            // managed row on this device with local label 2 and server label 3 gives 8 and is
            // downloaded again.
            boolean judgmentCall = status == 0 || status == 8;
            forceReload |= judgmentCall;

            // A row with no local path, or one outside the account directory, is reloaded, because
            // the local copy cannot be used.
            if (TextUtils.isEmpty(localTransfer.getLocalMediaPath()) || !MobileFileUtils.isAccountFile(localTransfer.getLocalMediaPath(), null)) {
                //file was deleted from disk , go ahead and redownload
                forceReload = true;
            }
            
            // Auto sync with performSync always starts the downloader service with an extra "true"
            // argument, whatever forceReload is, and never runs synchronously; this branch comes
            // before the forceReload check.
            if (isAutoSync && performSync) {
                AppLogger.logFine("File already downloaded. Perform sync and decrementbadge count.", new Object[]{});
                Intent intent = EditService.buildIntent(context, FileDownloader.class, uri.toString(), null, "true");
                context.startService(intent);//perform transfer
            } else if (forceReload) {
                Intent intent = EditService.createIntentForUri(context, FileDownloader.class, uri, null);
                // Async hands the download to the service; otherwise the downloader runs on the
                // calling thread and its updated transfer replaces the returned row.
                if (async) {
                    context.startService(intent);
                } else {
                    FileDownloader dl = (FileDownloader) EditTransaction.fromIntent(context, intent);
                    dl.execute(1);
                    localTransfer = dl.getFileTransfer();
                }
            }
        }
        return localTransfer;
    }
    
    /**
     * Builds the record with newTransfer and queues it as a local version, so the lookup uses the
     * given versionId.
     */
    public static FileTransfer createAndQueueTransfer(Context context, String fileId, String libraryId, String versionId, float versionLabel, 
            Date updated, long mediaSize, String url, String fileName, String containerId, int containerType, String containerLabel, boolean displayNotification, boolean forceReload, boolean isTransient) {
        FileTransfer transfer = newTransfer(fileId, libraryId, versionId, versionLabel, updated, mediaSize, url, fileName, containerId, containerType, containerLabel, displayNotification, isTransient);
        return queueTransfer(context, transfer, forceReload, false);
	}

    /**
     * Builds the transfer from file metadata so local and server versions start equal, then queues
     * it as a non-auto-sync download.
     */
    public static FileTransfer queueCommonFile(Context context, CommonFile file, boolean displayNotification, boolean forceDownload, boolean isTransient) {
        FileTransfer transfer = transferFromFile(context, file);
        transfer.setDisplayUserNotification(displayNotification);
        transfer.setIsTransientAsBoolean(isTransient);
        return queueTransfer(context, transfer, forceDownload, false);
    }

    /**
     * Same as queueCommonFile but for a single file version, whose id is used as both the local
     * and server version id.
     */
    public static FileTransfer queueFileVersion(Context context, FileVersion version, boolean displayNotification, boolean forceDownload, boolean isTransient) {
        FileTransfer transfer = transferFromVersion(context, version);
        transfer.setDisplayUserNotification(displayNotification);
        transfer.setIsTransientAsBoolean(isTransient);
        return queueTransfer(context, transfer, forceDownload, false);
    }

    /**
     * Looks for a row with local version id 0 and the same API URL, passing the URL as a selection
     * argument; such a row is reused and always reloaded.
     */
    public static FileTransfer queueUrl(Context context, String url, boolean displayNotification) {
        // Reuse existing record when possible.
        FileTransfer existingRow = FileTransferManager.readFirstTransfer(context,
                context.getContentResolver().query(FileTransferProvider.LOCAL_URI, null, "LOCALVERSIONID = 0 AND API = ?", new String[] { url }, null));
        if (existingRow != null) {
            return queueTransfer(context, existingRow, true, false);
        }
        String fileId = null;
        String libraryId = null;
        Uri uri = Uri.parse(url);
        String serviceName = ServerConfig.getCurrentInstance().getServiceNameForUrl(url);
        // For URLs of the files service, the segments after "library" and "document" give the ids;
        // for /files/basic/api/library/L1/document/D1/media that gives library L1 and file D1.
        if ("files".equals(serviceName)) {
            List<String> segments = uri.getPathSegments();
            // The loop stops one short of the end, so the ++i read of the following segment stays
            // inside the list.
            for (int i = 0; i < segments.size() - 1; i++) {
                String segment = segments.get(i);
                if ("library".equals(segment)) {
                    libraryId = segments.get(++i);
                } else if ("document".equals(segment)) {
                    fileId = segments.get(++i);
                }
            }
        }
        // With no document segment a random id is used, so each new URL gets its own row.
        if (fileId == null) {
            fileId = UUID.randomUUID().toString();
        }
        // Version id "0" matches the LOCALVERSIONID = 0 lookup above, so a later call with the
        // same URL finds this row; it is marked transient and named after the last path segment.
        return createAndQueueTransfer(context, fileId, libraryId, "0", 0, null, 0, url, Uri.parse(url).getLastPathSegment(), null, 0, null, displayNotification, false, true);
    }

	/**
	 * Open a file if it exists in the local cache.  Otherwise, download it.  Will
	 * attempt to open it in the document editor if available.
	 *
	 * @param fragment the hosting fragment for the progress dialog.
	 * @param transfer the file transfer information for the file.
	 * @return <code>true</code> if a download was started.
	 */
	public static boolean openTransfer(Fragment fragment, FileTransfer transfer) {
		// The document editor is used only when it is installed and the server configuration
		// allows exporting a file with this title and MIME type.
		boolean useDocumentEditor = EditorIntents.isEditorInstalled() && ServerConfig.getCurrentInstance().isFileExportAllowed(transfer.getTitle(), transfer.getMimeType(), true, false);
		return openTransfer(fragment, transfer, useDocumentEditor);
	}

	/**
	 * Open a file if it exists in the local cache.  Otherwise, download it.
	 *
	 * @param fragment the hosting fragment for the progress dialog.
	 * @param transfer the file transfer information for the file.
	 * @param useDocumentEditor whether to use the document editor to open the file.
	 * @return <code>true</code> if a download was started.
	 */
	public static boolean openTransfer(Fragment fragment, final FileTransfer transfer,  boolean useDocumentEditor) {
		return openTransfer(fragment, transfer, useDocumentEditor, false);
	}

	/**
	 * Open a file if it exists in the local cache.  Otherwise, download it.
	 *
	 * @param fragment the hosting fragment for the progress dialog.
	 * @param transfer the file transfer information for the file.
	 * @param useDocumentEditor whether to use the document editor to open the file.
	 * @param finishActivity passed on when the file is opened.
	 * @return <code>true</code> if a download was started.
	 */
	public static boolean openTransfer(Fragment fragment, final FileTransfer transfer,  boolean useDocumentEditor, final boolean finishActivity) {
		return openTransfer(fragment, transfer, useDocumentEditor, finishActivity, null);
	}

	/**
	 * Open a file if it exists in the local cache.  Otherwise, download it.
	 *
	 * @param fragment the hosting fragment for the progress dialog.
	 * @param transfer the file transfer information for the file.
	 * @param useDocumentEditor whether to use the document editor to open the file.
	 * @param finishActivity passed on when the file is opened.
	 * @param permissionsString permissions used to override the file permissions.
	 * @return <code>true</code> if a download was started.
	 */
	public static boolean openTransfer(final Fragment fragment, final FileTransfer transfer,  boolean useDocumentEditor, final boolean finishActivity, String permissionsString) {
		// Builds the share parameters, works out edit permission from the cached file metadata,
		// then opens or downloads through openTransferWithCallback with a callback that decides
		// how the file is shown.
		Uri transferUri = FileTransferProvider.getLocalTransferUri(transfer);
		
		// details of the file to be opened
		final ShareParams shareParams = buildFileDetails(transfer, useDocumentEditor);
		
		// all the meta-data of the file
        File fileData = FileActions.findFile(fragment.getActivity(), transfer.getFileId());
        // An explicit permissions string wins; otherwise it comes from the cached file, and stays
        // null when nothing is cached.
        if (permissionsString == null && fileData != null) {
        	permissionsString = FileActions.getPermissionsString(fileData);
        }
        
        // Without cached file metadata editing is refused, even when a permissions string was
        // passed in.
        boolean canEdit = fileData == null ? false : FileActions.canEdit(permissionsString);

		// The pending flag records whether the editor was requested; shouldOpen reads it back.
		shareParams.setPending(useDocumentEditor);
		shareParams.setEdit(canEdit);
        shareParams.setAccountLabel(transfer.getTitle());
        
        // Footer and summary are filled only when the host is a FileDetailsFragment.
        if (fragment instanceof FileDetailsFragment) {
        	shareParams.setFooter(((FileDetailsFragment) fragment).getContentUrl());
        	shareParams.setSummary(((FileDetailsFragment) fragment).getSharingSummary());
        }

		final Uri uri = transferUri;
		return openTransferWithCallback(fragment, transfer, new FileUtils.FileOpenCallback() {
			@Override
			public boolean shouldOpen(Fragment target) {
				// Re-reads the row by URI so the check sees its state after any download, not the
				// captured transfer.
				FileTransfer transfer = findTransfer(target.getActivity(), uri);
					
				// When all five conditions hold, the encrypted file is handed to an activity by
				// its encrypted URI and false is returned so no decrypted copy is opened;
				// otherwise true lets the normal decrypt-and-open path go on.
				if (transfer.getIsEncryptedAsBoolean() && AppSettings.getInstance().isDecryptInFlight() &&
						shareParams.getPending() && EditorIntents.isEditorVersionSupported() && MobileFileUtils.isAccountFile(transfer.getLocalMediaPath(), null)) {

					//display an encrypted file in a feeder file using intent
					Intent in = new Intent();
					Uri encryptedUri = FileTransferProvider.getEncryptedUri(transfer);
					in.setDataAndType(encryptedUri,transfer.getMimeType()); 
					Intent feederintent = FileUtils.createOpenIntent(fragment.getActivity(), in, shareParams);

					LotusUtils.startActivitySafely(target.getContext(), feederintent);
					return false;
				} else {
					return true;
				}
			}

			@Override
			public void onResult(Fragment fragment, boolean success, String outdir) {
				// Only a successful decrypt opens the output file; a failure does nothing here.
				if (success) {
					FileUtils.openFile(fragment, new java.io.File(outdir), shareParams, finishActivity);
				}
			}
		});
	}
	
	/**
	 * Tries the local copy first; exportTransfer returns false when the file is missing. Otherwise
	 * it shows a network message when offline, or a download dialog, and returns true only when
	 * the dialog was shown.
	 */
	public static boolean openTransferWithCallback(Fragment fragment, FileTransfer transfer, FileUtils.FileOpenCallback callback) {
		boolean downloading = false;
		if (!isLocallyAvailable(transfer) || !exportTransfer(fragment, transfer, null, false, callback)) {     		
    		//if the file isn't already downloaded start the downloadprogress, which on succcess will do the export, and open the editor

    		if (!LotusUtils.isNetworkConnected(fragment.getActivity())) {
    			new ConfirmDialogBuilder<>().show(fragment, -1, fragment.getString(R.string.connect_to_network), false, false);
    		} else {
    			FileTransferDialogFragment confirm = FileTransferDialogFragment.newInstance(transfer, false);
    			confirm.setResultListener(callback);
    			confirm.setTargetFragment(fragment, 0);
    			confirm.show(fragment.getActivity().getSupportFragmentManager(), FileTransferDialogFragment.TAG);
    			downloading = true;
    		}
		}
		return downloading;
	}

    /**
     * Records the access time before returning the file, so pruning by the ACCESSED column sees it
     * as recently used; throws FileNotFoundException when the local path does not exist.
     */
    public static java.io.File getLocalFile(Context context, FileTransfer transfer) throws FileNotFoundException {
        java.io.File mediaPath = getExistingFile(transfer.getLocalMediaPath());
        if (mediaPath == null) {
            throw new FileNotFoundException();
        }
        updateAccessTime(context, transfer, System.currentTimeMillis());
        return mediaPath;
    }
    
    /**
     * createCipher returns null for unencrypted transfers, so decryptStream then gets a null
     * cipher.
     */
    public static void writeTransferTo(Context context, FileTransfer transfer, OutputStream os) throws IOException {
        FileUtils.decryptStream(getLocalFile(context, transfer), os, FileTransferManager.createCipher(transfer, Cipher.DECRYPT_MODE), null);
    }
    
    /**
     * Export or copy a transfer to a specific folder.
     * 
     * @param fragment - the calling fragment - used for a dialog.
     * @param outdir - the output directory.
     * @param useTitle - whether to rename the file to the transfer title.
     * @param from - the source transfer.
     */
    public static boolean exportTransfer(Fragment fragment, FileTransfer from, java.io.File outdir, boolean useTitle, FileUtils.FileOpenCallback callback) {
        // Returns false with no side effects when the local copy is missing; otherwise the access
        // time is updated and pruning is scheduled before decrypting.
        java.io.File src = getExistingFile(from.getLocalMediaPath());
        if (src == null) {
            return false;
        }
        updateAccessTime(fragment.getActivity(), from, System.currentTimeMillis());
        FilePruningService.schedulePruning(fragment.getActivity());
        // The transfer title names the output only when useTitle is set; otherwise null is passed.
        FileUtils.decryptAndOpen(src, outdir, createCipher(from, Cipher.DECRYPT_MODE), useTitle ? from.getTitle() : null, fragment.getActivity().getSupportFragmentManager(), fragment, callback);
        return true;
    }
    
    /**
     * Get the file if it exists.
     * 
     * @param filePath - local media path
     * @return the file object or null if it doesn't exist
     */
    public static java.io.File getExistingFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            if (filePath.startsWith("file://")) filePath = Uri.decode(filePath.substring("file://".length()));
            java.io.File file = new java.io.File(filePath);
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    /**
     * Delete a cached file if it resides in the account directory. The corresponding
     * public/private file will be removed.
     * 
     * @param cached - See {@link FileTransfer#getLocalMediaPath()}
     */
    public static void deleteCachedFile(String cached) {
        // Only paths that textually start with the private account directory are touched; the
        // private file and a public file of the same name are deleted, and any exception is logged
        // and dropped.
        try {
            if (cached != null && cached.startsWith(MobileFileUtils.getPrivateAccountDir(null).getAbsolutePath())) {
                java.io.File privateFile = new java.io.File(cached);
                if (privateFile.exists()) {
                    privateFile.delete();
                }
                java.io.File publicFile = new java.io.File(MobileFileUtils.getPublicAccountDir(null), privateFile.getName());
                if (publicFile.exists()) {
                    publicFile.delete();
                }
            }
        } catch (Exception e) {
            AppLogger.logWarningWithCause(e, R.string.err_generic_error, (Object)(e.getClass().getCanonicalName()), e.getLocalizedMessage());
        }
    }
    
    /**
     * Writes only the ACCESSED column of the row addressed by the transfer's local URI.
     */
    public static void updateAccessTime(Context context, FileTransfer transfer, long time) {
        ContentValues cv = new ContentValues(1);
        cv.put("ACCESSED", time);
        context.getContentResolver().update(FileTransferProvider.getLocalTransferUri(transfer), cv, null, null);
    }

    /**
     * Account -1 means the active account, and 0 means no access-time cutoff.
     */
    public static void deleteTransientTransfers(Context context) {
        purgeTransientTransfers(context, -1, 0);
    }

    /**
     * Does nothing when no account can be resolved or the account no longer exists; the delete
     * goes through LOCAL_URI with the account id as a query parameter.
     */
    public static void purgeTransientTransfers(Context context, long accountId, long accessedBefore) {
        if (accountId == -1 && AccountManager2.getActiveAccount() != null) {
            accountId = AccountManager2.getActiveAccount().getIdAsLong();
        }
        if (accountId == -1 || AccountManager2.findAccountById(accountId) == null) return;
        Uri transientTransfersUri = FileTransferProvider.LOCAL_URI.buildUpon()
            .appendQueryParameter("account", Long.toString(accountId)).build();
        String completedTransferTable = FileTransferProvider.getAccountTableName("filetransfers", accountId);
        StringBuilder whereClause = new StringBuilder();
        // Selects completed transient rows whose file id has no incomplete row for this device in
        // the account's transfer table, so a file still being transferred keeps its transient
        // copies.
        whereClause.append("ISTRANSIENT")
            .append(" NOT NULL AND ")
            .append("ISCOMPLETE")
            .append(" > 0 AND ")
            .append("FILEID").append(" NOT IN " + 
                    "(SELECT ").append("FILEID")
                .append(" FROM ").append(completedTransferTable)
                .append(" WHERE ").append(FileTransferProvider.getDeviceIdFilter())
                .append(" AND ").append("ISCOMPLETE").append(" = 0)");
        // A positive cutoff also keeps rows accessed at or after that time; zero or negative
        // disables the cutoff.
        if (accessedBefore > 0) {
            whereClause.append(" AND ").append("ACCESSED").append(" < ")
                .append(accessedBefore);
        }
        context.getContentResolver().delete(transientTransfersUri, whereClause.toString(), null);
    }

    /**
     * Does nothing when the local file is missing; encrypted files are first decrypted under their
     * title and the output path is scanned, and plain files are scanned directly.
     */
    public static void openMediaFile(Fragment fragment, final Activity activity, final FileTransfer transfer) {
        java.io.File media = getExistingFile(transfer.getLocalMediaPath());
        if (media == null) return;

        if (transfer.getIsEncryptedAsBoolean()) {
            FileUtils.decryptAndOpen(media, null, createCipher(transfer, Cipher.DECRYPT_MODE), transfer.getTitle(), fragment.getFragmentManager(),
                    fragment, new FileUtils.FileOpenCallback() {
                        @Override
                        public void onResult(Fragment parent, boolean success, String outpath) {
                            if (success) {
                                scanAndShowMedia(parent, activity, new java.io.File(outpath), transfer.getTitle(), transfer.getMimeType());
                            }
                        }
            });
        } else {
            scanAndShowMedia(fragment, activity, media, transfer.getTitle(), transfer.getMimeType());
        }
    }

    /**
     * The file is copied out of the secure container first; if the scanner returns no URI the copy
     * is deleted and an error toast is shown, otherwise a success toast names the title or, when
     * the title is empty, the copied file name.
     */
    public static void scanAndShowMedia(final Fragment fragment, final Activity activity,
            java.io.File encrypted, final String title, String mimeType) {
        final java.io.File mediaPath = MDM.instance().copyMdmFileFromSecureContainer(encrypted.getAbsolutePath());
        MediaScannerConnection.scanFile(activity, new String[] { mediaPath.getAbsolutePath() },
                                        new String[] { mimeType }, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                final String message;
                if (uri == null) {
                    mediaPath.delete();
                    message = activity.getString(R.string.err_couldnt_scan_media);
                } else {
                    message = String.format(activity.getString(R.string.success_scan_media),
                        TextUtils.isEmpty(title) ? ConnectionsApplication.getUiConfig().formatFileName(mediaPath.getName()) : ConnectionsApplication.getUiConfig().formatFileName(title));
                }
                // The toast is posted to the UI thread because the scan callback is not guaranteed
                // to run there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Fills only the local version fields and the display data; the server version id and label
     * are left unset, so queueing looks the row up by local version id.
     */
    public static FileTransfer newTransfer(String fileId, String libraryId, String versionId, float versionLabel,
            Date updated, long mediaSize, String url, String fileName, String containerId, int containerType, String containerLabel, boolean displayNotification, boolean isTransient) {
        FileTransfer transfer = new FileTransfer();
        transfer.setFileId(fileId);
        transfer.setLibraryId(libraryId);
        transfer.setLocalVersionId(versionId);
        transfer.setLocalVersionLabelAsFloat(versionLabel);
        transfer.setLocalLastmodifiedtimeAsDate(updated);
        transfer.setLocalMediaSize(mediaSize);
        transfer.setTitle(fileName);
        transfer.setApi(url);
        transfer.setIsTransientAsBoolean(isTransient);
        transfer.setDisplayUserNotification(displayNotification);
        transfer.setContainerId(containerId);
        transfer.setContainerlabel(containerLabel);
        transfer.setContainerType(containerType);
        return transfer;
    }
    
    /**
     * Server and local versions are both taken from the same file, so the new record starts out
     * matching the server.
     */
    public static FileTransfer transferFromFile(Context context, CommonFile file) {
        FileTransfer transfer = new FileTransfer();
        transfer.setFileId(file.getId());
        transfer.setLibraryId(file.getLibraryId());
        transfer.setTitle(FileActions.getHandler(file).getDisplayTitle(file));
        transfer.setVersionId(file.getVersionId());
        transfer.setVersionLabelAsFloat(file.getVersionLabelAsFloat());
        transfer.setLocalVersionId(file.getVersionId());
        transfer.setLocalVersionLabelAsFloat(file.getVersionLabelAsFloat());
        transfer.setLocalLastmodifiedtimeAsDate(file.getModifiedAsDate());
        transfer.setLocalMediaSize(file.getSize());
        // Container id, label and kind come from FileSourceInfo.resolveSource, not from the file
        // object itself.
        FileSourceInfo sinfo = FileSourceInfo.resolveSource(context, file);
        transfer.setContainerId(sinfo.getCommunityId());
        transfer.setContainerlabel(sinfo.getName());
        transfer.setContainerType(sinfo.getKind());
        // A null size gives 0; a size string that is not a number makes Long.parseLong throw
        // NumberFormatException.
        transfer.setMediaSize(file.getSize() != null ? Long.parseLong(file.getSize()) : 0L);
        transfer.setLastmodifiedtime(DateConverter.INSTANCE.format(file.getModifiedAsDate()));
    	return transfer;
    }
    
    /**
     * The version's source id is the file id, and the version id is used for both the server and
     * local version ids.
     */
    public static FileTransfer transferFromVersion(Context context, FileVersion version) {
        FileTransfer transfer = new FileTransfer();
        transfer.setFileId(version.getSourceId());
        transfer.setLibraryId(version.getLibraryId());
        transfer.setTitle(version.getLabel());
        transfer.setVersionId(version.getIdAsString());
        transfer.setVersionLabel(version.getVersionLabel());
        transfer.setLocalVersionId(version.getIdAsString());
        transfer.setLocalVersionLabel(version.getVersionLabel());
        transfer.setLocalLastmodifiedtimeAsDate(version.getModifiedAsDate());
        transfer.setLocalMediaSize(version.getSize());
        transfer.setMediaSize(version.getSize() != null ? Long.parseLong(version.getSize()) : 0L);
        transfer.setLastmodifiedtimeAsDate(version.getModifiedAsDate());
    	return transfer;
    }

    /**
     * @return the sync page if available otherwise the downloads page.
     */
    public static Class<?> getSyncActivityClass() {
        // Picks the sync page only when the server configuration lists the "filesync" service.
        ServerConfig cfg = ServerConfig.getCurrentInstance();
        return cfg.hasService("filesync") ? FileSync.class : Downloads.class;
    }
    
    /**
     * @return An SQL query for checking if a non-transient copy of the transient file
     * is already being tracked for managed sync.
     */
    public static String buildTransientFileQuery(File transientFile) {
        // Matches rows for this file id whose ISTRANSIENT is null, meaning non-transient copies;
        // the id is quoted and escaped.
        return "FILEID = " + DatabaseUtils.sqlEscapeString(String.valueOf(transientFile.getId())) + " AND ISTRANSIENT IS NULL ";
    }

    /**
     * Same selection as buildTransientFileQuery.
     */
    public static String buildSelection(File file) {
        return buildTransientFileQuery(file);
    }
    
    public static void showManualSyncNotification() {
        // Counts manual-sync rows modified after the configured last-view threshold that are
        // managed and list this device id in quotes, as isDeviceIdCurrent does.
        String queryString = "ISAUTOSYNC=0 AND LASTMODIFIEDTIME > " + ServerConfig.getCurrentInstance().getSyncRequiresLastView() +
            " AND ISMANAGED IS NOT NULL  AND DEVICEIDS LIKE '%\""+AppSettings.getInstance().getDeviceId()+"\"%'";
        Cursor c = ConnectionsApplication.getAppContext().getContentResolver().query(FileTransferProvider.MANAGED_URI, null, queryString, null, null);
        
        int notificationSize = c.getCount();
        c.close();
		AppLogger.logFine("Number of rows in the cursor returned in generateAppNotification " + notificationSize, new Object[]{});

        // With no matching rows nothing is shown, and a notification already on screen is left as
        // it is.
        if (notificationSize > 0) {
            String notificationDesc = ConnectionsApplication.getAppContext().getString(R.string.manual_filesync_message, notificationSize);
            Intent intent = new Intent(ConnectionsApplication.getAppContext(), FileSync.class);
			intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", "fileSync.requires_sync");     		

            PendingIntent pendingIntent = PendingIntent.getActivity(ConnectionsApplication.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            
            AppLogger.logFine("Manual Sync Notification id is " + manualSyncNotificationId, new Object[]{});
    		
            // An id is assigned once and reused, so repeated calls update one notification instead
            // of adding new ones.
            if(manualSyncNotificationId == 0){
            	manualSyncNotificationId = LotusUtils.nextId();
            }            
            PushNotifier.showNotificationWithTitleAndWhen(null, notificationDesc, pendingIntent, null, manualSyncNotificationId, 0);
        }
    }
    
    /**
     * Every call increments the counter before formatting, so the third call before a cancel shows
     * 3; the delete intent broadcasts to the push notification receiver when the user dismisses
     * it.
     */
    public static void showAutoSyncNotification() {
        autoSyncCount++;
        String notificationString = ConnectionsApplication.getAppContext().getString(R.string.auto_filesync_message, autoSyncCount);
        Intent intent = new Intent(ConnectionsApplication.getAppContext(), FileSync.class);
        intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", "fileSync.this_device");
        PendingIntent pendingIntent = PendingIntent.getActivity(ConnectionsApplication.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent deleteIntent = new Intent("com.ibm.lotus.connections.mobile.PushNotificationReceiver");
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(ConnectionsApplication.getAppContext(), 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AppLogger.logFine("Auto Sync Notification id is " + autoSyncNotificationId, new Object[]{});

		if(autoSyncNotificationId == 0){
        	autoSyncNotificationId = LotusUtils.nextId();
        }
        PushNotifier.showNotificationWithDeleteIntent(null, notificationString, pendingIntent, deletePendingIntent, null, autoSyncNotificationId, 0);

    }
    
    /**
     * Cancels only when an id was assigned, then clears it so the next notification gets a new id.
     */
    public static void cancelManualNotification() {
    	if(manualSyncNotificationId != 0) {
    	PushNotifier.cancelNotification(manualSyncNotificationId); 
    	manualSyncNotificationId = 0;
    	}
    }
    
    /**
     * Besides cancelling, resets the counter and the pending id list, but only when an auto
     * notification id was assigned.
     */
    public static void cancelAutoNotification() {
    	if(autoSyncNotificationId != 0) {
    	PushNotifier.cancelNotification(autoSyncNotificationId);
    	autoSyncNotificationId = 0;
    	autoSyncCount = 0;
    	pendingFileIds.clear();
    	}
    }
    
    /**
     * Clears ids and the counter without cancelling any notification on screen; pendingFileIds is
     * not cleared.
     */
    public static void resetNotificationIds()
    {
    	manualSyncNotificationId = 0;
    	autoSyncNotificationId = 0;
    	autoSyncCount = 0;
    }
    
    /**
     * Returns the drawable for the file's status, or 0 when no icon applies.
     */
    public static int statusOf(CommonFile fileItem) {
        return iconForStatus(computeStatus(fileItem));
    }
    
    /**
     * The server label is the larger of the transfer and file labels, so transfer 3 and file 4
     * compare the local label against 4.
     */
    public static int computeStatus(CommonFile fileItem) {
        return computeSyncStatus(
                Boolean.TRUE.equals(fileItem.getIsManagedAsBoolean()),
                fileItem.getLocalMediaPath(),
                fileItem.getLocalVersionLabelAsFloat(),
                Math.max(fileItem.getTransferVersionLabelAsFloat(), fileItem.getVersionLabelAsFloat()),
                fileItem.getLocalLastmodifiedtimeAsDate(),
                fileItem.getModifiedAsDate(),
                fileItem.getDeviceIds(),
                fileItem.getTransferTransactionStateAsLong(),
                fileItem.getIsExceptionAsBoolean(),
                fileItem.getIsCancelledAsBoolean(), 
                fileItem.getIsCompleteAsBoolean());
    }
    
    /**
     * Icon resource for the transfer's status, or 0.
     */
    public static int statusOf(FileTransfer fileItem) {
        return iconForStatus(computeStatus(fileItem));
    }

    /**
     * Same result as statusOf.
     */
    public static int statusIconOf(FileTransfer fileItem) {
        return statusOf(fileItem);
    }
    
    /**
     * A null transfer gives status 0; otherwise the server dates and labels come from the
     * transfer's own columns.
     */
    public static int computeStatus(FileTransfer fileItem) {
    	return fileItem == null ? 0 : computeSyncStatus(
                Boolean.TRUE.equals(fileItem.getIsManagedAsBoolean()),
                fileItem.getLocalMediaPath(),
                fileItem.getLocalVersionLabelAsFloat(),
                fileItem.getVersionLabelAsFloat(),
                fileItem.getLocalLastmodifiedtimeAsDate(),
                fileItem.getLastmodifiedtimeAsDate(),
                fileItem.getDeviceIds(),
                fileItem.getTransactionStateAsLong(),
                fileItem.getIsExceptionAsBoolean(),
                fileItem.getIsCancelledAsBoolean(),
                fileItem.getIsCompleteAsBoolean());
    }

    /**
     * Unknown codes, including 0, map to 0, which means no icon.
     */
    public static int iconForStatus(int status) {
        int icon;
        switch (status) {
        case 1:     icon = R.drawable.ic_status_syncing; break;
        case 2:     icon = R.drawable.ic_status_download; break;
        case 4:     icon = R.drawable.ic_status_synced; break; 
        case 8:     icon = R.drawable.ic_status_resync; break;
        default:    icon = 0;
        }
        return icon;
    }

    /**
     * @return 1 while syncing, 2 for a downloaded unmanaged file, 4 when synced,
     * 8 when not synced and 0 otherwise.
     */
    public static int computeSyncStatus(
            boolean isManaged, 
            String localMediaPath,
            float localVersionLabel,
            float serverVersionLabel,
            Date localLastModified,
            Date serverLastModified,
            String deviceIds,
            long transactionState, 
            boolean isException,
            boolean isCancelled,
            boolean isComplete) {
        // try ordering the conditional checks so we don't have to call isDeviceIdCurrent
        // (which allocates memory).
        if(TransactionStateBits.hasState(transactionState, 1) && !isException && !isCancelled) {
            // The syncing bit wins over every other state unless the transfer failed or was
            // cancelled.
            return 1;
        } else if (!isManaged) {
            // Unmanaged files give 2 only for a clean completed download with a local path;
            // otherwise 0.
            if (isComplete && !isCancelled && !isException && !TextUtils.isEmpty(localMediaPath)) {
                return 2;
            } 
            return 0;
        } else if (isDeviceIdCurrent(deviceIds)) {
                // Managed and listed for this device: compare local and server state.
                long serverDate = 0;
                long localDate = 0;
                // Dates count only when sync drafts is enabled; otherwise both stay 0 and the date
                // test always passes.
                if (ServerConfig.getCurrentInstance().isSyncDraftsEnabled()) {
                    serverDate = serverLastModified != null ? serverLastModified.getTime() : 0;
                    localDate = localLastModified != null ? localLastModified.getTime() : 0;
                }

                // Local label 3 against server 3 on a clean complete transfer gives 4; local 2
                // against server 3 gives 8, as does any failed, cancelled or incomplete transfer.
                if (localVersionLabel >= serverVersionLabel && localDate >= serverDate  &&
                        !(isException || isCancelled) && isComplete) {
                    return 4;
                }
                return 8;
            
        }
        // Managed rows listed for other devices only give 0.
        return 0;
    }
    
    /**
     * Does nothing when either argument is null; the server version is raised only when the file's
     * label is larger, never lowered.
     */
    public static void updateVersionFromFile(FileTransfer fileTransferVersion, CommonFile selectedFile) {
        if (selectedFile == null || fileTransferVersion == null) {
            return;
        }
        
        if (selectedFile.getVersionLabelAsFloat() > fileTransferVersion.getVersionLabelAsFloat()) {
            fileTransferVersion.setVersionLabelAsFloat(selectedFile.getVersionLabelAsFloat());
            fileTransferVersion.setVersionId(selectedFile.getVersionId());
            fileTransferVersion.setLastmodifiedtimeAsDate(selectedFile.getModifiedAsDate());
        }
        
        // set the modified time if it doesn't exist yet
        if (TextUtils.isEmpty(fileTransferVersion.getLastmodifiedtime())) {
            fileTransferVersion.setLastmodifiedtimeAsDate(selectedFile.getModifiedAsDate());
        }
    }
    
    
    /**
     * Appends without checking, so the same id can be listed more than once.
     */
    public static void addPendingId(String fileId) {
    	pendingFileIds.add(fileId);
    }
    
    /**
     * Linear search of the shared list.
     */
    public static boolean isPendingId(String fileId) {
    	return pendingFileIds.contains(fileId);
    }
    
    /**
     * Detect existing local file transfers of a migrated account and seed the manual sync queue.
     */
    public static void migrateLegacyTransfers(Account account) {
        // Runs only when file sync is available and the account's migrated-from version passes
        // both checks; local rows that are neither managed nor transient are marked manual sync
        // and sent to FileSyncListTask as one feed. Any Throwable is swallowed.
        try {
            ServerConfig cfg = ServerConfig.getCurrentInstance();
            if (cfg != null && cfg.hasService("filesync") &&
                    account.getMigFromVersionAsInt() < 8 && account.getMigFromVersionAsInt() != 6061) {
                ContentResolver cr = ConnectionsApplication.getAppContext().getContentResolver();
                Cursor cursor = null;
                try {
                    cursor = cr.query(FileTransferProvider.TRANSFER_URI, null,
                            buildManagedLocalQuery(), null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        FileTransferFeed feed = new FileTransferFeed();
                        do {
                            FileTransfer entry = new FileTransfer();
                            entry.read(cursor);
                            entry.setIsAutoSync(false);
                            feed.addEntries(entry);
                        } while (cursor.moveToNext());
                        // The task is started only when at least one row was read.
                        if (!feed.getEntries().isEmpty()) {
                            EditService.startTransactionService(ConnectionsApplication.getAppContext(), FileSyncListTask.class, null, feed);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Throwable t) {
            // an error here shouldn't affect anything else
        }
    }
    
    /**
     * True when at least one local row that is neither managed nor transient exists; false when
     * there is no configuration or active account, or on any error.
     */
    public static boolean hasTransfers() {
        try {
            if (ServerConfig.getCurrentInstance() != null && AccountManager2.getActiveAccount() != null) {
                ContentResolver cr = ConnectionsApplication.getAppContext().getContentResolver();
                Cursor cursor = null;
                try {
                    cursor = cr.query(FileTransferProvider.TRANSFER_URI, null,
                            buildManagedLocalQuery(), null, null);
                    return cursor != null && cursor.moveToFirst();
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        } catch (Throwable t) {
            // an error here shouldn't affect anything else
        }
        return false;
    }

    /**
     * Selects rows whose ISLOCAL is set and true, with ISMANAGED and ISTRANSIENT both null.
     */
    public static String buildManagedLocalQuery() {
        StringBuilder query = new StringBuilder();
        query.append("ISLOCAL")
            .append(" NOT NULL ")
            .append(" AND ")
            .append("ISLOCAL")
            .append(" AND ")
            .append("ISMANAGED")
            .append(" IS NULL ")
            .append(" AND ")
            .append("ISTRANSIENT")
            .append(" IS NULL ");
        return query.toString();
    }

    /**
     * Only community containers with an id but no stored label are looked up: first in the local
     * communities cache, then over the network; otherwise, or when both lookups fail, the stored
     * label is returned.
     */
    public static String resolveContainerLabel(Context context, FileTransferBase transfer) {
        // container type 2 is a community
        if (2 == transfer.getContainerTypeAsInt() && TextUtils.isEmpty(transfer.getContainerlabel()) && !TextUtils.isEmpty(transfer.getContainerId())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(CommunitiesProvider.getCommunityUri(transfer.getContainerId()), null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        Community community = new Community();
                        community.read(cursor);
                        if (community.getTitle() != null) {
                            return community.getTitle().getText();
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Reached only when the cache gave no title; the network fetch runs on the calling
            // thread and its exceptions are printed and ignored.
            try {
                String url = CommunityIntentResolver.instanceUrl(transfer.getContainerId());
                url = ServerConfig.getCurrentInstance().buildServiceUrl(url, "communities");
                Community community = AtomClient.getInstance().get(url, new Community());
                if (community != null && community.getTitle() != null) { 
                    return community.getTitle().getText();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return transfer.getContainerlabel();
    }
    
    /**
     * Lists the files in the account's private directory, clears each entry that some row's
     * LOCALMEDIAPATH names, and deletes the rest; account -1 means the active account, and an
     * IOException ends the pass quietly.
     */
    public static void deleteOrphanedFiles(Context context, long accountId) {
        Cursor c = null;
        if (accountId == -1 && AccountManager2.getActiveAccount() != null) {
            accountId = AccountManager2.getActiveAccount().getIdAsLong();
        }
        if (accountId == -1) return;
        Account account = AccountManager2.findAccountById(accountId);
        if (account != null) {
            try {
                java.io.File accountDir = MobileFileUtils.getPrivateAccountDir(account);
                java.io.File[] files = LotusUtils.listFilesSafely(accountDir);
                Uri localUri = FileTransferProvider.LOCAL_URI.buildUpon()
                    .appendQueryParameter("account", Long.toString(accountId)).build();
                String from = accountDir.getAbsolutePath();
                // The account directory path is used as a LIKE prefix, so rows for files anywhere
                // under it are read.
                String query = "LOCALMEDIAPATH LIKE '" + from + "%'";
                c = context.getContentResolver().query(localUri,
                        new String[] { "LOCALMEDIAPATH" }, query, null, null);
                if (c != null && c.moveToFirst()) {
                    do {
                        String filePath = c.getString(0);
                        if (!TextUtils.isEmpty(filePath)) {
                            // Each stored path is compared against every remaining file, so the
                            // work grows with rows times files.
                            for (int idx = 0; idx < files.length; idx++) {
                                java.io.File f = files[idx];
                                if (f == null) continue;
                                if (f.getAbsolutePath().equals(filePath)) {
                                    files[idx] = null;
                                }
                            }
                        }
                    } while (c.moveToNext());
                }
                // delete remaining files, no longer being tracked
                for (java.io.File f : files) {
                    if (f != null) {
                        f.delete();
                    }
                }
            } catch (IOException e) {
                // intentionally skip logging the error
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }
    
    /**
     * Lower-cases the URL, requires its host to equal the active account's host, gathers the path
     * segments that name UrlPathSegment constants, and returns true when any one of the six
     * required sets is present, whatever the order of the segments.
     */
    public static boolean isFileSyncUrl(String url) {
        Uri uri = Uri.parse(url.toLowerCase(Locale.ENGLISH));
        Uri accountUri = null;
        Account account = AccountManager2.getActiveAccount();
        if (account != null) accountUri = Uri.parse(account.getUrl());
        if (accountUri == null || uri.getHost() == null || !uri.getHost().equals(accountUri.getHost())) return false;
        EnumSet<FileTransferManager.UrlPathSegment> seen = EnumSet.noneOf(FileTransferManager.UrlPathSegment.class);
        List<String> paths = uri.getPathSegments();
        if (paths == null) return false;
        // collect known path segments, ignore others
        for (String segment : paths) {
            try {
                // valueOf throws IllegalArgumentException for any segment that is not a constant,
                // and that exception is ignored, so ids and file names are skipped.
                FileTransferManager.UrlPathSegment pathSegment = FileTransferManager.UrlPathSegment.valueOf(segment);
                seen.add(pathSegment);
            } catch (IllegalArgumentException e) {
            }
        }

        // This is a highly opinioned view of the files api.
        // cmis: https://host.example:port/files/form/cmis/repository/eb11e43e-b78e-4643-95d5-d684dae6a5f9/entry/485690ed-0dcc-4715-be39-3a54f42036ad
        // opensocial: https://host.example:port/files/anonymous/api/library/eb11e43e-b78e-4643-95d5-d684dae6a5f9/document/485690ed-0dcc-4715-be39-3a54f42036ad/media
        // extension: https://host.example:port/files/form/api/wiki/eb11e43e-b78e-4643-95d5-d684dae6a5f9/page/PAGE_NAME/attachment/IMAGE_FILE.jpg/media
        return seen.containsAll(EnumSet.of(UrlPathSegment.basic, UrlPathSegment.api, UrlPathSegment.library, UrlPathSegment.document, UrlPathSegment.media)) ||
                seen.containsAll(EnumSet.of(UrlPathSegment.anonymous, UrlPathSegment.api, UrlPathSegment.library, UrlPathSegment.document, UrlPathSegment.media)) ||
                seen.containsAll(EnumSet.of(UrlPathSegment.basic, UrlPathSegment.cmis, UrlPathSegment.repository)) ||
                seen.containsAll(EnumSet.of(UrlPathSegment.activities, UrlPathSegment.service, UrlPathSegment.download)) || 
                seen.containsAll(EnumSet.of(UrlPathSegment.files, UrlPathSegment.form, UrlPathSegment.cmis, UrlPathSegment.repository)) ||
                seen.containsAll(EnumSet.of(UrlPathSegment.form, UrlPathSegment.api, UrlPathSegment.wiki, UrlPathSegment.attachment, UrlPathSegment.media));
    }
    
    /**
     * Constant names must equal the lower-cased path segments exactly, because they are matched
     * with valueOf.
     */
    private enum UrlPathSegment {
        basic, api, cmis, myuserlibrary, library, userlibrary, document, media, repository, anonymous,
        activities, service, download, files, form, wiki, attachment
    }
 
    /**
     * Shows a user notification by default.
     */
    public static FileTransfer createUploadTransfer(Context context, FileUploadInfo fileInfo, String zipName, String zipPath) {
        return createUploadTransfer(context, fileInfo, zipName, zipPath, true);
    }
    
    /**
     * The zip name is used as the file id and the zip path as the local media path; the record is
     * saved at once, without queueing, as a transient history entry, and null is returned when the
     * insert fails.
     */
    public static FileTransfer createUploadTransfer(Context context, FileUploadInfo fileInfo, String zipName, String zipPath, boolean displayNotification) {
        File file = fileInfo.getFile();
        FileTransfer transfer = new FileTransfer();
        transfer.setFileId(zipName);
        transfer.setLocalVersionId("UPLOAD");
        transfer.setLocalVersionLabelAsFloat(Integer.MAX_VALUE);
        transfer.setLastmodifiedtimeAsDate(new Date(System.currentTimeMillis()));
        transfer.setLocalMediaPath(zipPath);
        transfer.setApi(buildUploadUrl(fileInfo));
        transfer.setMimeType(file.getType());
        transfer.setDisplayInHistory(true);
        transfer.setDisplayUserNotification(displayNotification);
        transfer.setTitle(file.getTitle().getText());
        transfer.setOperationAsInteger(2);
        transfer.setIsTransientAsBoolean(true);
        FileSourceInfo sinfo = FileSourceInfo.resolveSource(context, file);
        transfer.setContainerId(sinfo.getCommunityId());
        transfer.setContainerlabel(sinfo.getName());
        transfer.setContainerType(sinfo.getKind());
        return (!FileTransferManager.saveTransfer(context, transfer)) ? null : transfer;
    }

    /**
     * Updates target the file's entry path with replace=true and a createVersion flag. New uploads
     * go to the community library feed, to the gallery CMIS folder when a gallery id is set, to
     * the library feed when a library id exists, or else to the user's own library feed; the path
     * is resolved against the files service URL.
     */
    public static String buildUploadUrl(FileUploadInfo fileInfo) {
        String fileId = fileInfo.getFile().getIdAsString();
        String libraryId = fileInfo.getFile().getLibraryId();
        String libraryType = fileInfo.getFile().getLibraryType();
        boolean isUpdate = fileInfo.getUploadNewVersionAsBoolean();
        boolean isCommunity = "communityFiles".equals(libraryType);
        boolean createVersion = fileInfo.getCreateNewVersionAsBoolean();
        String uploadUrl = isUpdate ? FilesDataProvider.entryPath(libraryId, fileId) : isCommunity 
                            ? (TextUtils.isEmpty(fileInfo.getGalleryId()) 
                                    ? "/basic/api/communitylibrary/<arg1>/feed"
                                    .replace("<arg1>", fileInfo.getFile().getCommunityId()) 
                                    : buildGalleryUploadPath(fileInfo))
                            : (!TextUtils.isEmpty(libraryId)
                                    ? "/basic/api/library/<arg1>/feed".replace("<arg1>", libraryId) 
                                    : "/basic/api/myuserlibrary/feed");
        Uri.Builder builder = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl(uploadUrl, "files")).buildUpon();
        if (isUpdate) {
            builder.appendQueryParameter("replace", "true");
            builder.appendQueryParameter("createVersion", createVersion ? "true" : "false");
        } else {
            // Visibility and external sharing apply only to new non-community uploads; encryption
            // is requested only for new uploads.
            if (!isCommunity) {
                builder.appendQueryParameter("visibility", fileInfo.getVisibility());
                if (fileInfo.getAllowExternalSharing() != null) { 
                    builder.appendQueryParameter("isExternal", fileInfo.getAllowExternalSharing());
                }
            }
            if (fileInfo.getEncryptAsBoolean()) {
                builder.appendQueryParameter("encrypt", fileInfo.getEncrypt());
            }
        }
        // Tags and description are sent only when there is no gallery id; each tag becomes its own
        // "tag" parameter.
        if (TextUtils.isEmpty(fileInfo.getGalleryId())) {
            if (!TextUtils.isEmpty(fileInfo.getTags())) {
                String[] tags = EntryUtils.splitTags(fileInfo.getTags());
                for (String tag : tags) {
                    builder.appendQueryParameter("tag", tag);
                }
            }
            if (!TextUtils.isEmpty(fileInfo.getDescription())) {
                builder.appendQueryParameter("description", fileInfo.getDescription());
            }
        }
        // A parent folder id is sent as both the collection to add to and the primary collection.
        if (fileInfo.getParentFolderId() != null) {
            builder.appendQueryParameter("addToCollection", fileInfo.getParentFolderId());
            builder.appendQueryParameter("primaryCollection", fileInfo.getParentFolderId());
        }
        return builder.toString();
    }
    
    /**
     * The gallery id is inserted into the CMIS folder path as given.
     */
    public static String buildGalleryUploadPath(FileUploadInfo fileInfo) {
        String gid= fileInfo.getGalleryId();
        return "/basic/cmis/repository/" + gid + "/mfolderc/snx:files";
    }
    
    /**
     * Title, local version and file id come from the transfer, and the remaining fields come from
     * the cached file metadata when it exists. The detail fields are filled only when
     * includeDetails is set, and the account user falls back to the user id when the username is
     * empty.
     */
    public static ShareParams buildFileDetails(FileTransfer transfer, boolean includeDetails) {
		ShareParams shareParams = new ShareParams();
		shareParams.setTitle(transfer.getTitle());
		shareParams.setVersion(transfer.getLocalVersionLabelAsFloat());
		shareParams.setFileId(transfer.getFileId());
		
        File fileData = FileActions.findFile(ConnectionsApplication.getAppContext(), transfer.getFileId());
        if (fileData != null) {
        	if (!TextUtils.isEmpty(fileData.getCommunityId())) {
        		shareParams.setCommunityId(fileData.getCommunityId());
        	}
        	
        	if (includeDetails) {
                shareParams.setReadOnly(ServerConfig.getCurrentInstance().hasCapability(0)
                        && FileActions.getHandler(fileData).isReadOnly((CommonFile) fileData));
                shareParams.setMimeType(fileData.getModifier().getName());
                shareParams.setFileName(fileData.getAuthor().getName());
                shareParams.setCreatedDate(fileData.getCreatedAsDate());
                EncryptedText summary = fileData.getSummary();
                shareParams.setServerUrl(summary != null ? summary.getText() : "");
                shareParams.setOwnerId(FileActions.getCategoryLabels(fileData));
                shareParams.setSourceUrl(fileData.getSize());
                shareParams.setContentType(fileData.getDownloads());
                shareParams.setSubjectLine(fileData.getRecommendations());
        	}
        }
        
		shareParams.setLastModifiedDate(transfer.getLocalLastmodifiedtimeAsDate());
		Account account = AccountManager2.getActiveAccount();
		if (account != null) {
            shareParams.setAccountServer(account.getUrl());
            String username = account.getUsername();
            shareParams.setAccountUser(TextUtils.isEmpty(username) ? account.getUserId() : username);
		}
		
		return shareParams;
    }
    
    /**
     * Returns null for unencrypted transfers; otherwise builds a cipher from the transfer's stored
     * IV, and any exception is rethrown as an unchecked RuntimeException.
     */
    public static final Cipher createCipher(FileTransfer transfer, int opmode) {
        if (!transfer.getIsEncryptedAsBoolean()) {
            return null;
        }
        try {
            byte[] iv = transfer.getIvAsbyteArray();
            return AppCrypto.getInstance().createCipher(opmode, iv);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
