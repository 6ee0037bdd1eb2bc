/*
 * Uploads a file as a resumable transaction with five steps: upload the content, update the entry,
 * share with people, share with communities, and add to the sync list. performRequest runs the
 * steps from the saved step number, storing the next number in extra data after each one, so a
 * retry resumes at the step that failed. prepare must run first: it creates the upload transfer
 * record and inserts the file row into its parent list. uploadContent then moves the entry to the
 * server's file ID. persist and onSuccess clean up local state, may start follow-up transactions,
 * and refresh the parent folder.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.files.model.FileShare;
import com.ibm.lotus.connections.mobile.files.model.FileUploadInfo;
import com.ibm.lotus.connections.mobile.filetransfer.FileSourceInfo;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.TransferAbortedException;
import com.ibm.lotus.connections.mobile.filetransfer.download.FileSyncListTask;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransferFeed;
import com.ibm.lotus.connections.mobile.filetransfer.upload.CmisUploadRequest;
import com.ibm.lotus.connections.mobile.filetransfer.upload.FileUploadRequest;
import com.ibm.lotus.connections.mobile.filetransfer.upload.FileUploadTask;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.providers.MediaGalleryProvider;
import com.ibm.lotus.connections.mobile.services.DataService;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.support.CategoryUtils;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;

public class FileUpload extends ModelEditTransaction {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Holds the localized message of the last upload IOException; getErrorMessage returns it, so
	 * it stays null unless the content step failed that way.
	 */
	private String uploadError = null;
	/**
	 * Filled in the finally block of uploadContent, so getTransfer has a value even after the
	 * upload throws.
	 */
	private FileTransfer fileTransfer = null;

	private int currentStep() {
		// With no extra data the upload starts at step 0. Otherwise the stored text is parsed, so
		// "3" resumes at sharing with communities.
		return extraData == null ? 0 : Integer.parseInt(getExtraData());
	}

	private void setStep(int step) {
		setExtraData(Integer.toString(step));
	}

	public FileTransfer getTransfer() {
		return this.fileTransfer;
	}
	
	@Override
	protected String getUrl() {
		return null;
	}

	@Override
	public void persist() {
		FileUploadInfo info = (FileUploadInfo)model;

		// Remove any video generated thumbnail path if saved
		if (info.getVideoThumbnailPath() != null)
			new File(info.getVideoThumbnailPath()).delete();

		// Base persistence runs on success, or on failure when this was not a new-version upload,
		// so a failed new version leaves the existing file row alone.
		if (isSuccess() || !info.getUploadNewVersionAsBoolean())
			super.persist();

		// On failure the local UPLOAD transfer row is removed.
		if (!isSuccess())
			context.getContentResolver().delete(transferUri(), null, null);
		
		// When the upload fails and the model asks for it, a FileDelete transaction is queued for
		// the same entry URI and file.
		if (!isSuccess() && info.getDeleteOnFailureAsBoolean())
			EditService.startTransactionService(context, FileDelete.class, this.getEntryUri().toString(), info.getFile());

		String parentId = ((FileUploadInfo)this.model).getParentFolderId();
		// Observers of the parent folder's listing are told about the change, whatever the
		// outcome.
		if (parentId != null) {
			this.context.getContentResolver().notifyChange(FilesProvider.optionalFolderFilesFoldersUri(parentId), null, false);
		}
	}

	@Override
	protected Uri getParentUri() {
		FileUploadInfo info = (FileUploadInfo)model;
		// A community-library file with a community ID belongs under that community's collection.
		// Otherwise, a file with a sharer goes to shared-with-me, and any other file, or a null
		// model, goes to FILES_URI.
		if (info != null && "communityFiles".equals(info.getFile().getLibraryType())) {
			final com.ibm.lotus.connections.mobile.files.model.File file = info.getFile();
			if (!TextUtils.isEmpty(file.getCommunityId()))
				return FilesProvider.communityCollectionUri(file.getCommunityId());
		}
		return (info != null && info.getFile().getSharedBy() != null) ? FilesProvider.filesSharedWithMeUri : FilesProvider.FILES_URI;
	}

	@Override
	public void prepare() {
		final FileUploadInfo info = (FileUploadInfo)model;
		final com.ibm.lotus.connections.mobile.files.model.File file = info.getFile();
		// The transfer is created only when none exists for this local ID, so running prepare
		// again does not duplicate it.
		if (!this.hasTransfer(context, entryUri.getLastPathSegment())) {
			FileTransferManager.createUploadTransfer(context, info, entryUri.getLastPathSegment(), extraUri.toString());
		}
		// The file row is inserted into the parent list right away, so it shows there before the
		// upload ends.
		context.getContentResolver().bulkInsert(getParentUri(), new ContentValues[] { file.getContentValues() });
	}

	protected boolean hasTransfer(Context context, String fileId) {
		return FileTransferManager.findTransfer(context, FileTransferProvider.getLocalUri(fileId)) != null;		
	}

	@Override
	protected Uri getTargetUri() {
		return Uri.withAppendedPath(FileTransferProvider.TRANSFER_URI, getEntryUriSegment());
	}

	@Override
	public CharSequence getNotificationTitle() {
		CharSequence titleStr = null;

		// The title names the step that failed: 1 is editing, 2 and 3 are sharing, 4 is the sync
		// list, and 0 or any other value is a failed upload.
		switch (currentStep()) {
			default:
				titleStr = context.getText(R.string.err_file_upload_failed);
				break;
			case 1:
				titleStr = context.getText(R.string.err_editing_file);
				break;
			case 2:
			case 3:
				titleStr = context.getText(R.string.err_share_file);
				break;
			case 4:
				titleStr = ServerConfig.getStringFromContext(context, R.string.err_add_to_sync_list);
				break;
		}

		return titleStr;
	}

	@Override
	public CharSequence getErrorMessage() {
		return this.uploadError;
	}

	@Override
	public int getRetryLimit() {
		return 10;
	}

	@Override
	public void performRequest() throws IOException {
		// The cases have no breaks, so each step falls through to the next. If sharing with people
		// throws at step 2, the step stays 2, and a retry skips the upload and the update.
		switch (currentStep()) {
			case 0:
				uploadContent();
				setStep(1);
			case 1:
				updateEntry();
				setStep(2);
			case 2:
				shareWithPeople();
				setStep(3);
			case 3:
				shareWithCommunities();
				setStep(4);
			case 4:
				addToSync();
			default:
				break;
		}
	}
	
	private void shareWithPeople() throws IOException {
		List<FileShare> sharesList = ((FileUploadInfo)model).getPersonShares();
		// A null or empty share list skips the request. The response entity is passed to
		// consumeEntity.
		if (sharesList != null && !sharesList.isEmpty()) {
			// The entry segment here is the server file ID set during uploadContent.
			String url = FileShareTaskBase.buildFeedUrl(getEntryUriSegment());
			HttpResponse resp = AtomClient.getInstance().post(url, FilePeopleShareTask.buildPeopleFeed(this.getEntryUriSegment(), sharesList));
			if (resp != null)
				MobileFileUtils.consumeEntity(resp.getEntity());
		}
	}
	
	private void shareWithCommunities() throws IOException {
		List<FileShare> sharesList = ((FileUploadInfo)model).getCommunityShares();
		if (sharesList != null && !sharesList.isEmpty()) {
			String url = FileShareTaskBase.buildFeedUrl(getEntryUriSegment());
			HttpResponse resp = AtomClient.getInstance().post(url, FileCommunityShareTask.buildCommunityFeed(sharesList));
			if (resp != null)
				MobileFileUtils.consumeEntity(resp.getEntity());
		}
	}

	protected Uri transferUri() {
		// The transfer row is keyed by the entry URI's last segment with the UPLOAD kind; prepare
		// and persist use the same key.
		return FileTransferProvider.getLocalVersionUri(entryUri.getLastPathSegment(),
				"UPLOAD");
	}


	private void uploadContent() throws IOException {
		FileUploadInfo info = (FileUploadInfo)model;
		FileUploadTask task = createUploader(info, transferUri());
		try {
			task.upload();
		} catch (TransferAbortedException e) {
			// An aborted transfer sets result to -2 before rethrowing; other IO failures record
			// their message for getErrorMessage.
			result = -2;
			throw e;
		} catch (IOException e) {
			uploadError = e.getLocalizedMessage();
			throw e;
		} finally {
			fileTransfer = task.getFileTransfer();
		}

		final com.ibm.lotus.connections.mobile.files.model.File file = info.getFile();
		// The server's file and library IDs are copied onto the model and the local row is
		// updated. Only then is the entry segment switched to the server ID, so the update still
		// targets the row inserted by prepare.
		file.setId(fileTransfer.getFileId());
		file.setLibraryId(fileTransfer.getLibraryId());
		setModelObject(info);
		context.getContentResolver().update(getEntryUri(), file.getContentValues(), null, null);
		setEntryUriSegment(fileTransfer.getFileId());
	}

	private boolean isInSyncList(String fileId) {
		return FileTransferManager.findTransfer(context, FileTransferProvider.getManagedUri(fileId)) != null;
	}

	private void addToSync() {
		if (ServerConfig.getCurrentInstance().hasService("filesync")
		  && ((FileUploadInfo)model).getAddToSyncAsBoolean())
		{
			final com.ibm.lotus.connections.mobile.files.model.File file = ((FileUploadInfo)model).getFile();

			final String fileId = file.getId();
			final String library = file.getLibraryId();

			// Nothing is queued when a managed transfer for this file already exists.
			if (!isInSyncList(fileId)) {
				FileTransferFeed xfers = new FileTransferFeed();

				FileTransfer existing = new FileTransfer();
				existing.setFileId(fileId);
				existing.setLibraryId(library);

				// This reads the same file object again; when it is non-null, its source info
				// gives the container ID, label and kind.
				com.ibm.lotus.connections.mobile.files.model.File folder = ((FileUploadInfo)model).getFile();

				if (folder != null) {
					FileSourceInfo info = FileSourceInfo.resolveSource(context, folder);
					existing.setContainerId(info.getCommunityId());
					existing.setContainerlabel(info.getName());
					existing.setContainerType(info.getKind());
				} else {
					existing.setContainerType(1);
				}
				// Auto-sync follows the server configuration's user default.
				existing.setIsAutoSync(ServerConfig.getCurrentInstance().isUserAutoSyncDefault());

				xfers.addEntries(existing);

				// The single-entry feed is passed to a separate FileSyncListTask transaction,
				// which does the sync-list work.
				EditService.startTransactionService(context, FileSyncListTask.class, null, xfers);
			}
		}
	}

	protected FileUploadTask createUploader(FileUploadInfo info, Uri uri) {
		// The transfer counts as a sync transfer when the user asked to add the file to sync, or
		// when a new version replaces a file already in the sync list.
		final boolean isSyncTransfer = info.getAddToSyncAsBoolean() ||
				(info.getUploadNewVersionAsBoolean() && isInSyncList(info.getFile().getId()));

		// A gallery ID selects the CMIS uploader, with the object type and a flag that is true
		// only for "public" visibility. Otherwise the plain uploader is used, with the new-version
		// flag.
		if (!TextUtils.isEmpty(info.getGalleryId())) {
			return new CmisUploadRequest(context, uri, isSyncTransfer, info.getObjectType(), "public".equals(info.getVisibility()), info);
		} else {
			return new FileUploadRequest(context, uri, isSyncTransfer, info.getUploadNewVersionAsBoolean());
		}
	}

	private void updateEntry() throws IOException {
		FileUploadInfo info = (FileUploadInfo)model;
		com.ibm.lotus.connections.mobile.files.model.File file = info.getFile();

		String path = "/basic/api/document/<arg1>/entry".replace("<arg1>", file.getId());
		String url = ServerConfig.getCurrentInstance().buildServiceUrl(path, "files");

		// Save any modifications back to the server
		if (!TextUtils.isEmpty(info.getGalleryId())) {
			final StringBuilder sb = new StringBuilder("<entry xmlns=\"http://www.w3.org/2005/Atom\">");
			sb.append("<category term=\"document\" label=\"document\" scheme=\"tag:ibm.com,2006:td/type\"/>");
			String desc = info.getDescription();
			if (!TextUtils.isEmpty(desc)) {
				sb.append("<summary type=\"text\">");
				TextFormatUtils.appendEscaped(desc, sb);
				sb.append("</summary>");
			}
			String tags = info.getTags();
			if (!TextUtils.isEmpty(tags)) {
				sb.append(CategoryUtils.categoriesToXml(tags));
			}
			sb.append("</entry>");
			AtomClient.getInstance().post(url, sb.toString(), file);
		} else {
			AtomClient.getInstance().get(url, file);
		}
		context.getContentResolver().update(getEntryUri(), file.getContentValues(), null, null);
	}

	@Override
	public boolean shouldNotifyOnFailure() {
		return true;
	}

	@Override
	protected StorableModelObject createModel() {
		return new FileUploadInfo();
	}

	@Override
	protected String getPath() {
		return null;
	}

	@Override
	protected void onSuccess() {
		final FileUploadInfo info = (FileUploadInfo)model;

		// A gallery upload with a photo or video type waits three seconds, then opens that gallery
		// with both types as query parameters. An interrupt skips opening the gallery, and
		// super.onSuccess still runs.
		if (!TextUtils.isEmpty(info.getGalleryId()) && (
				!TextUtils.isEmpty(info.getPhotoType()) || !TextUtils.isEmpty(info.getVideoType()))) {
			// Wait, then start an intent for the gallery with the media types
			try {
				Thread.sleep(3000);

				Uri.Builder gPath = Uri.withAppendedPath(MediaGalleryProvider.GALLERY_URI, info.getGalleryId()).buildUpon();
				gPath.appendQueryParameter("com.ibm.lotus.connections.mobile.PhotoType", info.getPhotoType());
				gPath.appendQueryParameter("com.ibm.lotus.connections.mobile.VideoType", info.getVideoType());			

		    	IntentBuilder intentBuilder = ServiceRegistry.getService(IntentBuilder.class);
		    	
		    	Intent intent = intentBuilder.createIntent(context, gPath.build(), 0, true);
		    	intentBuilder.startIntent(context, intent);
			} catch (InterruptedException e) { }
		}
		super.onSuccess();
		
		// Refresh file list
		if (!TextUtils.isEmpty(info.getParentFolderId())) {
			DataService.invalidateUri(context, FilesProvider.folderUri(info.getParentFolderId()));
			DataService.invalidateUri(context, FilesProvider.optionalFolderFilesFoldersUri(info.getParentFolderId()));
		}
	}
}
