/*
 * Connects a document provider's open, create and delete requests to the files back end, using a
 * per-account cache directory and a per-account metadata table. Reads resolve the file, reuse a
 * cached copy that is not older than the server's, or else download it through a transfer and
 * stream it out of a pipe. Writes return the write end of a pipe, and a background task copies
 * what arrives into a cache file, checks quota and size limits, then uploads it. The upload times
 * stored in the table decide whether a write counts as stale, and that chooses the version flags
 * for the upload. Failures reach the user as toasts through the provider and reach the caller as
 * FileNotFoundException.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.NetworkOnMainThreadException;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.db.LocalStoreHelper;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.files.model.FileUploadInfo;
import com.ibm.lotus.connections.mobile.files.model.FilesProviderData;
import com.ibm.lotus.connections.mobile.files.model.Library;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.pages.files.actions.FileDelete;
import com.ibm.lotus.connections.mobile.pages.files.actions.FileUpload;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.TaskExecutor;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.UUID;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class FilesDocumentProviderStore {

    /**
     * Owning provider, used here only to show toast messages to the user.
     */
    private FilesDocumentProvider provider;

    public FilesDocumentProviderStore(FilesDocumentProvider provider) {
        this.provider = provider;
    }

    /**
     * Cached copies live in the account's "saf" directory, keyed by file id, so one id maps to one
     * cache file per account.
     */
    @VisibleForTesting
    protected File getCachedFile(Account account, String cacheKey) throws FileNotFoundException {
        File accountDir = MobileFileUtils.getAccountDir("saf", account);
        return new File(accountDir, cacheKey);
    }

    /**
     * Prefers a fresh server copy when the device is online and falls back to the local database,
     * throwing FileNotFoundException when neither source yields a file.
     */
    @VisibleForTesting
    protected com.ibm.lotus.connections.mobile.files.model.File resolveFile(Context context, String fileId) throws FileNotFoundException {
        com.ibm.lotus.connections.mobile.files.model.File file = null;

        // if we are online attempt to get the latest copy from the back-end, otherwise
        // fall back to the copy from the local database...
        if (LotusUtils.isNetworkConnected(context)) {
            try {
                file = FileActions.fetchFileById(null, fileId);
            } catch (NetworkOnMainThreadException e) {
                AppLogger.logFiner("FilesDocumentProviderStore.getFile: %s, ignoring network request on main thread", fileId);
            }
        }

        if (file == null) {
            file = FileActions.fetchFile(context, fileId);
        }

        if (file == null) {
            throw new FileNotFoundException();
        }

        return file;
    }

    /**
     * isread picks the path: true streams a download to the caller, false returns a pipe whose
     * written content is uploaded.
     */
    public ParcelFileDescriptor openDocument(Context context, Account account, String fileId, CancellationSignal signal, boolean isread) throws FileNotFoundException {
        return isread ? openForRead(context, account, fileId, signal) : openForWrite(context, account, fileId, signal);
    }

    public ParcelFileDescriptor openForRead(Context context, Account account, String fileId, CancellationSignal signal) throws FileNotFoundException {
        File cachedFile;
        com.ibm.lotus.connections.mobile.files.model.File file = resolveFile(context, fileId);
        // Folders have no content to stream, so they are rejected before any cache or network work
        // is done.
        if ("collection".equals(file.getCategory())) {
            AppLogger.logFiner("FilesDocumentProviderStore.read: %s, trying to open folder", fileId);
            throw new FileNotFoundException();
        }

        // reset the upload time, only uploads are tracked by the stale upload check
        recordUploadTime(account, fileId, 0L);

        // Any existing cache file, possibly left by an earlier read or write, is checked before a
        // new download starts.
        cachedFile = getCachedFile(account, file.getIdAsString());
        if (cachedFile.exists()) {
            Date modifieddate = file.getModifiedAsDate();
            // Times are compared in whole seconds, so millisecond differences are ignored: a cache
            // file modified at 1700000000500 ms and a server time of 1700000000900 ms both reduce
            // to 1700000000, and the cached copy is reused. A missing server date also counts as
            // up to date.
            if (modifieddate == null || (cachedFile.lastModified() / 1000) >= (modifieddate.getTime() / 1000)) {
                // the file is already downloaded and is up-to-date so return the existing file descriptor...
                return ParcelFileDescriptor.open(cachedFile, ParcelFileDescriptor.MODE_READ_ONLY);
            }

            // the cached copy is out of date, so delete it and download it again
            cachedFile.delete();
        }

        // check for cancel again before we go off to do a potentially long download...
        if (signal != null && signal.isCanceled()) {
            // A cancelled request returns null instead of throwing, so the caller gets no
            // descriptor and no download is queued.
            return null;
        }

        return downloadFile(context, file, signal);
    }

    /**
     * Queues a transient download with a user notification, reports any error or cancellation by
     * toast, and still streams the content whenever the transfer left it locally available.
     */
    @VisibleForTesting
    protected ParcelFileDescriptor downloadFile(Context context, com.ibm.lotus.connections.mobile.files.model.File file, CancellationSignal signal) throws FileNotFoundException {
        FileTransfer transfer = FileTransferManager.transferFromFile(context, file);

        transfer.setDisplayUserNotification(true);
        transfer.setIsTransientAsBoolean(true);

        transfer = FileTransferManager.queueTransfer(context, transfer, false, false, true, false);
        // A null transfer means nothing could be queued, which is reported to the caller as a
        // missing file.
        if (transfer == null) {
            throw new FileNotFoundException();
        }

        if (transfer.getIsExceptionAsBoolean()) {
            provider.showToastMessage(transfer.getErrorMessage());
        } else if (transfer.getIsCancelledAsBoolean()) {
            provider.showToast(R.string.download_cancelled);
        }

        // After an error or cancellation the content may still be present locally, so only its
        // absence ends the request.
        if (!FileTransferManager.isLocallyAvailable(transfer)) {
            throw new FileNotFoundException();
        }

        try {
            return pipeTransferContent(context, transfer);
        } catch (IOException ex) {
            // Streaming setup failures are turned into FileNotFoundException, the only checked
            // exception this store's callers handle.
            throw new FileNotFoundException();
        }
    }

    public ParcelFileDescriptor openForWrite(Context context, Account account, String fileId, CancellationSignal signal) throws FileNotFoundException {
        com.ibm.lotus.connections.mobile.files.model.File file;
        file = resolveFile(context, fileId);

        // A file without a library id is rejected, because the upload path later looks up that
        // library to compute the remaining quota.
        if (TextUtils.isEmpty(file.getLibraryIdAsString())) {
            AppLogger.logFiner("FilesDocumentProviderStore.write: %s, missing libraryId", fileId);
            throw new FileNotFoundException();
        }

        if ("collection".equals(file.getCategory())) {
            AppLogger.logFiner("FilesDocumentProviderStore.write: %s, trying to open folder", fileId);
            throw new FileNotFoundException();
        }

        String permissions = file.getEntryPermissionsAsString();
        // Permissions are enforced only when the entry carries a permission string; an empty
        // string lets the write go ahead. A non-empty string must contain the "Edit" token.
        if (!TextUtils.isEmpty(permissions) && !EntryUtils.containsAnyToken(permissions, new String[] { "Edit" })) {
            provider.showToast(R.string.edit_permission_error);
            throw new FileNotFoundException();
        }

        if (signal != null && signal.isCanceled()) {
            return null;
        }

        // No folder is passed, so the upload goes out with no parent folder id.
        return uploadFile(context, account, file, null, signal);
    }

    /**
     * Needs a connection before doing anything. A parent document id, when given, is resolved so a
     * community parent can supply the community id, which replaces the one passed in.
     */
    public String createDocument(Context context, Account account, String displayName, String mimeType, String parentDocumentId, String communityId) throws FileNotFoundException {

        requireNetwork(context);

        com.ibm.lotus.connections.mobile.files.model.File parent = null;
        if (parentDocumentId != null) {
            parent = resolveFile(context, parentDocumentId);
        }

        if (parent != null && "community".equals(parent.getCollectionType())) {
            communityId = parent.getCommunityIdAsString();
        }

        // The directory MIME type sends the request to findFileId, which creates a folder; any
        // other type creates an empty file and uploads it.
        boolean isFolder = Document.MIME_TYPE_DIR.equals(mimeType);

        if (!FileActions.isValidFileName(displayName)) {
            provider.showToast(isFolder ? R.string.err_create_folder_bad_character : R.string.err_create_file_bad_character);
            throw new FileNotFoundException();
        }

        return isFolder ? findFileId(context, account, displayName, parentDocumentId, communityId, parent) : createFile(context, account, displayName, mimeType, parentDocumentId, communityId, parent);
    }

    /**
     * Runs a non-silent delete transaction for the resolved file and reports failure as
     * FileNotFoundException whenever isPending returns true.
     */
    public void deleteDocument(Context context, Account account, String fileId) throws FileNotFoundException {
        if (isPending(context, resolveFile(context, fileId), false)) {
            throw new FileNotFoundException();
        }
    }

    @VisibleForTesting
    protected boolean isPending(Context context, com.ibm.lotus.connections.mobile.files.model.File file, boolean isSilent) {
        // The delete transaction is built from the same intent EditService would receive,
        // addressed by the file's URI under the files provider, and is run in place here.
        EditTransaction transaction = EditTransaction.fromIntent(context, EditService.createIntent(context, FileDelete.class, Uri.withAppendedPath(FilesProvider.filesUri, file.getIdAsString()).toString(), file));
        transaction.setSilent(isSilent);
        return transaction.execute(1);
    }

    /**
     * Rejects names already used in the target community or folder, then uploads an empty
     * placeholder under a random id and, once the server assigns the real id, moves the cache file
     * to that key.
     */
    @VisibleForTesting
    protected String createFile(Context context, Account account, String displayName, String mimeType, String parentDocumentId, String communityId, com.ibm.lotus.connections.mobile.files.model.File folder) throws FileNotFoundException {

        requireNetwork(context);

        if (FileActions.findExistingFile(communityId, parentDocumentId, displayName) != null) {
            provider.showToast(R.string.err_file_already_exists_short);
            throw new FileNotFoundException();
        }

        com.ibm.lotus.connections.mobile.files.model.File file = buildNewFile(displayName, displayName, mimeType, folder, communityId);

        // The cache file is keyed by the random local id from buildNewFile until the upload
        // returns the server id.
        File tempfile3 = getCachedFile(account, file.getIdAsString());
        tempfile3.delete();
        try {
            tempfile3.createNewFile();
        } catch (IOException e) {
            throw new FileNotFoundException();
        }

        // A null staleUpload makes startUpload treat this as a brand-new file rather than a new
        // version.
        FileTransfer transfer = startUpload(context, file, tempfile3, null, parentDocumentId);
        if (transfer == null) {
            throw new FileNotFoundException();
        }

        if (FileTransferManager.isLocallyAvailable(transfer)) {
            String id = transfer.getFileId();
            Date lastModifiedDate = transfer.getLastmodifiedtimeAsDate();

            File destfile = getCachedFile(account, id);
            // Renaming keeps the empty local copy under the server id, so a later read of that id
            // can find it in the cache.
            tempfile3.renameTo(destfile);

            if (lastModifiedDate != null) {
                // Matching the server time lets the seconds-based check in openForRead treat the
                // empty cache file as current.
                destfile.setLastModified(lastModifiedDate.getTime());
            }

            // Recording the current time marks the document as recently uploaded, so a write
            // within the next 20 minutes is not treated as stale.
            recordUploadTime(account, id, System.currentTimeMillis());

            return id;
        }

        provider.showToastMessage(transfer.getErrorMessage());
        throw new FileNotFoundException();
    }

    /**
     * Creates a folder in the parent folder, the community or the user's own library, in that
     * order of preference, and returns the id of the model object the transaction produced.
     */
    @VisibleForTesting
    protected String findFileId(Context context, Account account, String displayName, String parentDocumentId, String communityId, com.ibm.lotus.connections.mobile.files.model.File folder) throws FileNotFoundException {

        // Create the folder inside the parent folder, the community or the user's own library
        EditTransaction transaction = EditTransaction.fromIntent(context, folder != null ? FileActions.createEntryInFolder(context, displayName, null, parentDocumentId)
                : communityId != null ? FileActions.createEntryInCommunity(context, displayName, null, communityId) : FileActions.createEntry(context, displayName, null, false, false));

        // A true result from execute(1) is treated as failure here, the same way deleteDocument
        // treats it.
        if (transaction.execute(1)) {
            throw new FileNotFoundException();
        }

        com.ibm.lotus.connections.mobile.files.model.File file = (com.ibm.lotus.connections.mobile.files.model.File) transaction.getModelObject();
        if (file != null) {
            return file.getId();
        }

        throw new FileNotFoundException();
    }

    /**
     * Returns the write end of a reliable pipe at once. A background task drains the read end into
     * the cache file, applies the limits, and uploads when the caller closes its end. The cache
     * file is deleted afterwards whatever the outcome.
     */
    @VisibleForTesting
    protected ParcelFileDescriptor uploadFile(final Context context, final Account account, final com.ibm.lotus.connections.mobile.files.model.File file, final com.ibm.lotus.connections.mobile.files.model.File folder, final CancellationSignal signal) throws FileNotFoundException {

        try {
            final File tempfile2 = getCachedFile(account, file.getIdAsString());
            FileTransfer transfer;

            // Polls once a second while an upload from the same cache path is still running, so a
            // new write does not overwrite a file that is being sent. Only cancellation stops the
            // wait early.
            do {

                if (signal != null && signal.isCanceled()) {
                    throw new FileNotFoundException();
                }

                transfer = FileTransferManager.findByLocalMediaPath(context, tempfile2.getPath());
                // A finished, failed or cancelled transfer no longer holds the cache file, so the
                // write can go ahead.
                if (transfer == null || transfer.getIsCompleteAsBoolean() || transfer.getIsExceptionAsBoolean() || transfer.getIsCancelledAsBoolean()) {
                    break;
                }

                try {
                    // delay till existing upload is complete before we can write again...
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    // keep waiting for the running upload
                }

            } while (true);

            // Staleness is read before the new upload runs, because a successful upload records a
            // fresh time.
            final boolean staleUpload = isUploadStale(account, file.getIdAsString());

            final Date lastModifiedDate = file.getModifiedAsDate();

            // Deleting and recreating the file starts the write from an empty file instead of
            // appending to old content.
            tempfile2.delete();

            try {
                tempfile2.createNewFile();
            } catch (IOException ex) {
                throw new FileNotFoundException();
            }

            if (lastModifiedDate != null) {
                // make the local copy one second newer than the server's version
                tempfile2.setLastModified(lastModifiedDate.getTime() + 1000L);
            }

            final ParcelFileDescriptor[] transferPipe = ParcelFileDescriptor.createReliablePipe();

            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    final Library library = FileActions.fetchLibrary(file.getLibraryId());
                    // Remaining quota is the library quota minus its used size; for example
                    // 10,000,000 minus 9,990,000 leaves 10,000 bytes. A missing library, or a
                    // result of zero or less, turns the quota check off.
                    final long quota = (library == null) ? 0 : library.getLibraryQuotaAsLong() - library.getLibrarySizeAsLong();
                    final long maxfilesize = ServerConfig.getCurrentInstance().getFileMediaMaximumSize();
                    long downloadedContentLength = 0;
                    InputStream input = null;
                    OutputStream output = null;

                    try {
                        String errorMessage = null;

                        input = new ParcelFileDescriptor.AutoCloseInputStream(transferPipe[0]);
                        output = new FileOutputStream(tempfile2);
                        byte[] buffer = new byte[4096];
                        // Copies 4096 bytes at a time and checks cancellation before each read.
                        // With 10,000 bytes of quota left, the third full read brings the total to
                        // 12,288 and stops the write with the quota message.
                        for (int n; ; ) {
                            if (signal != null && signal.isCanceled()) {
                                throw new IOException("Canceled");
                            }

                            if ((n = input.read(buffer)) == -1) {
                                break;
                            }

                            output.write(buffer, 0, n);
                            downloadedContentLength += n;

                            // Check if the limits have been crossed. Take appropriate actions accordingly.
                            if (quota > 0 && downloadedContentLength > quota) {
                                errorMessage = context.getString(R.string.quota_space_limit_exceeded);
                            } else if (maxfilesize > 0 && downloadedContentLength > maxfilesize) {
                                errorMessage = context.getString(R.string.quota_file_size_exceeded);
                            }

                            if (errorMessage != null) {
                                provider.showToastMessage(errorMessage);
                                throw new IOException(errorMessage);
                            }
                        }

                        // The input is closed before uploading. The finally block closes it again
                        // through closeQuietly.
                        MobileFileUtils.closeQuietly((Closeable) input);

                        // staleUpload is always non-null here, so this always uploads a new
                        // version. Stale writes, which are more than 20 minutes after the last
                        // upload or have no recorded upload, also ask for a new version to be
                        // created.
                        FileTransfer finalTransfer = startUpload(context, file, tempfile2, staleUpload, folder == null ? null : folder.getIdAsString());
                        if (finalTransfer == null) {
                            provider.showToast(R.string.err_file_upload_failed);
                        } else if (!FileTransferManager.isLocallyAvailable(finalTransfer)) {
                            provider.showToastMessage(finalTransfer.getErrorMessage());
                        } else {
                            recordUploadTime(account, file.getIdAsString(), System.currentTimeMillis());
                        }
                    } catch (IOException e) {
                        AppLogger.logFinerThrowable(e);
                        // The read end and the error message go to closeDescriptor, and no upload
                        // is started for this write.
                        MobileFileUtils.closeDescriptor(transferPipe[0], e.getMessage());
                    } finally {
                        // No matter what happens, always delete the temporary file...
                        tempfile2.delete();
                        MobileFileUtils.closeQuietly((Closeable) input);
                        MobileFileUtils.closeQuietly(output);
                    }
                }
            });

            // This end goes to the caller. Closing it ends the read loop, which then starts the
            // upload.
            return transferPipe[1];

        } catch (IOException ex) {
            throw new FileNotFoundException();
        }
    }

    /**
     * Version flags come from staleUpload: null means a new file, false means a new version
     * without the create flag, and true sets both flags. The FileUpload transaction is built from
     * an intent and run right away, and its transfer replaces the one created here.
     */
    @VisibleForTesting
    protected FileTransfer startUpload(Context context, com.ibm.lotus.connections.mobile.files.model.File file, File sourceFile, Boolean staleUpload, String parentDocumentId) {

        FileUploadInfo mfileinfo = new FileUploadInfo();
        mfileinfo.setFile(file);
        mfileinfo.setVisibility(file.getVisibility());
        mfileinfo.setUploadNewVersion(staleUpload != null);
        mfileinfo.setCreateNewVersion(Boolean.TRUE.equals(staleUpload));
        mfileinfo.setParentFolderId(parentDocumentId);

        FileTransfer transfer = FileTransferManager.createUploadTransfer(context, mfileinfo, file.getId(), sourceFile.getPath(), false);
        // A null transfer skips the transaction and is returned as is, which callers treat as an
        // upload failure.
        if (transfer != null) {
            Intent intent = new Intent(context, EditService.class);

            intent.putExtra("transactionClassName", FileUpload.class.getName());
            intent.putExtra("entry_uri", FilesProvider.fileUri(file.getId()).toString());
            intent.putExtra("extra_uri", sourceFile.getPath());
            intent.putExtra("model", mfileinfo);

            FileUpload upload = (FileUpload) EditTransaction.fromIntent(context, intent);
            upload.prepare();
            upload.execute(1);
            transfer = upload.getTransfer();
        }

        return transfer;
    }

    @VisibleForTesting
    protected ParcelFileDescriptor pipeTransferContent(final Context context, final FileTransfer transfer) throws IOException {

        // Create a data pipe for streaming the file contents
        final ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createReliablePipe();

        // Create a background thread that simply pumps all our data into one side of the pipe, while the caller reads content out the other side...
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ParcelFileDescriptor.AutoCloseOutputStream output = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]);
                boolean written = false;
                try {
                    FileTransferManager.writeTransferTo(context, transfer, output);
                    written = true;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // The write end and the error message go to closeDescriptor, so the failure is
                    // handled on the pipe and not thrown.
                    MobileFileUtils.closeDescriptor(pipe[1], ex.getMessage());
                } finally {
                    // the stream is only closed here when the write did not complete
                    if (!written) {
                        MobileFileUtils.closeQuietly(output);
                    }
                }
            }
        });

        // Return "other end" of the data pipe out to our caller
        return pipe[0];
    }

    /**
     * Builds a local-only model: title and content both take the display name, the summary copies
     * the content, and it gets a random id plus a full permission list. Visibility comes from the
     * folder, and is "private" when there is no folder.
     */
    protected com.ibm.lotus.connections.mobile.files.model.File buildNewFile(String title, String content, String mimetype, com.ibm.lotus.connections.mobile.files.model.File folder, String communityId) {
        com.ibm.lotus.connections.mobile.files.model.File file = new com.ibm.lotus.connections.mobile.files.model.File();

        EditService.fillEntryText(file, title, content);

        file.setVisibility(folder == null ? "private" : folder.getVisibility());
        file.setId(UUID.randomUUID().toString());
        file.setPermissions("AddChild, Delete, Purge, EditProperties, EditContent, Edit, ViewProperties, ViewContent, View, GrantAccess, GrantAccessView, GrantAccessEdit");
        file.setType(mimetype);
        file.setSummary(file.getContent());

        // Community files use the community id as their library id, so a later write can find the
        // community library's quota.
        if (!TextUtils.isEmpty(communityId)) {
            file.setCommunityIdAsString(communityId);
            file.setLibraryId(communityId);
            file.setLibraryType("communityFiles");
        }

        return file;

    }

    /**
     * Shows the connect-to-network toast and throws when offline. createDocument and createFile
     * both call it first.
     */
    protected void requireNetwork(Context context) throws FileNotFoundException {
        if (!LotusUtils.isNetworkConnected(context)) {
            provider.showToast(R.string.connect_to_network);
            throw new FileNotFoundException();
        }
    }

    /**
     * Upserts the document's upload time into the account's metadata table: it updates the row
     * first and inserts only when no row matched. The id is escaped as an SQL string literal. A
     * time of 0 marks the document as last touched by a read.
     */
    protected void recordUploadTime(Account account, String documentId, long uploadTime) {
        SQLiteDatabase db = LocalStoreHelper.getInstance().getWritableDatabase();
        String tableName = DataProvider.getAccountTableName("files_meta_data", account.getIdAsLong());
        FilesProviderData data = new FilesProviderData();
        data.setId(documentId);
        data.setUploadTime(uploadTime);

        ContentValues initialValues = data.getContentValues();
        if (0 >= db.update(tableName, initialValues, "ID = " + DatabaseUtils.sqlEscapeString(documentId), null)) {
            db.insert(tableName, null, initialValues);
        }
    }

    /**
     * Returns 0 when the document has no metadata row, and isUploadStale treats that the same as a
     * very old upload.
     */
    protected long getUploadTime(Account account, String documentId) {
        SQLiteDatabase db = LocalStoreHelper.getInstance().getReadableDatabase();
        String tableName = DataProvider.getAccountTableName("files_meta_data", account.getIdAsLong());
        Cursor cursor = db.query(tableName, null, "ID = " + DatabaseUtils.sqlEscapeString(documentId), null, null, null, null);
        FilesProviderData data = StorableModelObject.readObject(cursor, FilesProviderData.class);

        return data == null ? 0 : data.getUploadTimeAsLong();
    }

    /**
     * Stale means more than 1,200,000 ms since the recorded upload. A time of 0, either read-reset
     * or missing, is therefore always stale.
     */
    protected boolean isUploadStale(Account account, String documentId) {
        // 20 minutes in milliseconds
        return (System.currentTimeMillis() - getUploadTime(account, documentId)) > (20 * 60 * 1000);
    }
}
