package com.ibm.lotus.connections.mobile.pages.files;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.files.model.FileAncestor;
import com.ibm.lotus.connections.mobile.files.model.FileShare;
import com.ibm.lotus.connections.mobile.files.model.FileShareList;
import com.ibm.lotus.connections.mobile.files.model.FileVersion;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.files.model.FolderMember;
import com.ibm.lotus.connections.mobile.files.model.FoldersContainingFile;
import com.ibm.lotus.connections.mobile.files.model.Library;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.Category;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.pages.BaseLoaderFragment;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryFileHandler;
import com.ibm.lotus.connections.mobile.pages.files.actions.AddFileToFolder;
import com.ibm.lotus.connections.mobile.pages.files.actions.DocumentFavoriteAction;
import com.ibm.lotus.connections.mobile.pages.files.actions.EditCommunityFolder;
import com.ibm.lotus.connections.mobile.pages.files.actions.EditPersonalFolder;
import com.ibm.lotus.connections.mobile.pages.files.actions.FileCommunityShareTask;
import com.ibm.lotus.connections.mobile.pages.files.actions.FilePeopleShareTask;
import com.ibm.lotus.connections.mobile.pages.files.actions.FileShareRemove;
import com.ibm.lotus.connections.mobile.pages.files.actions.FileUnshareTask;
import com.ibm.lotus.connections.mobile.pages.files.actions.FolderCommunityShareTask;
import com.ibm.lotus.connections.mobile.pages.files.actions.FolderFavoriteAction;
import com.ibm.lotus.connections.mobile.pages.files.actions.FolderMemberRemove;
import com.ibm.lotus.connections.mobile.pages.files.actions.FolderPeopleShareTask;
import com.ibm.lotus.connections.mobile.pages.files.actions.FolderUnshareTask;
import com.ibm.lotus.connections.mobile.pages.files.actions.LockFile;
import com.ibm.lotus.connections.mobile.pages.files.actions.RemoveFileFromFolderTask;
import com.ibm.lotus.connections.mobile.pages.files.actions.RenameFolder;
import com.ibm.lotus.connections.mobile.pages.files.actions.ShareFileTask;
import com.ibm.lotus.connections.mobile.pages.files.actions.ShareFolderTask;
import com.ibm.lotus.connections.mobile.pages.files.actions.UnlockFile;
import com.ibm.lotus.connections.mobile.pages.files.actions.UnpinFile;
import com.ibm.lotus.connections.mobile.pages.files.actions.UnpinFolder;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.FilesDocumentProvider;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.UriRouter;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Abstraction for user operations on file-like objects such as {@link File}
 * and {@link DocLibraryEntry}.
 * 
 * <p>Distinct implementations of this abstract class are categorized in packages
 * according to the namespace they operate on: eg, com.ibm.lotus.connections.mobile.pages.files
 * operates on {@link File} entries, and com.ibm.lotus.connections.mobile.pages.doclibrary
 * operates on {@link DocLibraryEntry} entries from the
 * <abbr title="Enterprise Content Management">ECM</abbr> namespace.
 * 
 * <p>The static methods are helpers, mostly for presentation, called by various UI-centric
 * components on any given file-like object.
 */
public abstract class FileActions {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme Ltd, 5724-S68, Copyright Acme Ltd 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.";

	/**
	 * Indexed by power of 1024, from bytes through TB, as getUnitLabelId computes.
	 */
	public static final int[] UNIT_LABEL_IDS = {R.string.bytes_short, R.string.kb_short, R.string.mb_short, R.string.gb_short, R.string.tb_short};

	public static final Pattern INVALID_FILENAME_PATTERN = Pattern.compile("[\\\\/:*?\"<>|]");
	
	/**
	 * Time fields are separated by dots, so timestamp titles hold none of the characters
	 * INVALID_FILENAME_PATTERN rejects. The locale is read once, when the class loads.
	 */
	private static SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd' 'HH.mm.ss", Locale.getDefault());
	
	private static FileOperations fileHandler = null;

	private static DocLibraryFileHandler docLibraryHandler = null;

	/**
	 * One instance per type is created on first use and then reused. Any other CommonFile type, or
	 * null, gives null.
	 */
	public static FileActions getHandler(CommonFile file) {
		FileActions handler = null;
		if (file instanceof File) {
			if (fileHandler == null) {
				fileHandler = new FileOperations();
			}
			handler = fileHandler;
		} else if (file instanceof DocLibraryEntry) {
			if (docLibraryHandler == null) {
				docLibraryHandler = new DocLibraryFileHandler();
			}
			handler = docLibraryHandler;
		}
		return handler;
	}
	
	//
	// Actions:
	//
	
	/**
	 * Starts a {@link DocumentFavoriteAction} transaction for a file
	 * @param context  Context of the service call
	 * @param fileId  Id of the file
	 */
	public static void editFileContent(Context context, String fileId) {
		EditService.startTransactionForUri(context, DocumentFavoriteAction.class,
				Uri.withAppendedPath(FilesProvider.filesUri, fileId));
	}
	
	/**
	 * Starts an {@link UnpinFile} transaction for a file
	 * @param context  Context of the service call
	 * @param fileId  Id of the file
	 */
	public static void editFileMetadata(Context context, String fileId) {
		EditService.startTransactionForUri(context, UnpinFile.class,
				Uri.withAppendedPath(FilesProvider.filesUri, fileId));
	}
	
	/**
	 * Starts a {@link FolderFavoriteAction} transaction for a folder
	 * @param context  Context of the service call
	 * @param folderId  Id of the folder
	 */
	public static void editFolderContent(Context context, String folderId) {
		EditService.startTransactionForUri(context, FolderFavoriteAction.class,
				Uri.withAppendedPath(FilesProvider.foldersUri, folderId));
	}

	/**
	 * Starts an {@link UnpinFolder} transaction for a folder
	 * @param context  Context of the service call
	 * @param folderId  Id of the folder
	 */
	public static void editFolderMetadata(Context context, String folderId) {
		EditService.startTransactionForUri(context, UnpinFolder.class,
				Uri.withAppendedPath(FilesProvider.foldersUri, folderId));
	}
	
	//
	// Launch or handle sharing actions
	//
	
	public static void startFileSharing(Activity activity, Uri fileShareUri, boolean allowEmptySelection,
			boolean canShareAsEditor, ArrayList<FileShare> shares, String authorUserId, boolean isExternal) {
		Intent pickPeople = new Intent(activity, FileSharing.class);
		pickPeople.putExtra("com.ibm.lotus.connections.mobile.fileShareUri", fileShareUri);
		pickPeople.putExtra("com.ibm.lotus.connections.mobile.allowEmptySelectionExtra", allowEmptySelection);
		pickPeople.putExtra("com.ibm.lotus.connections.mobile.canShareAsEditor", canShareAsEditor);
		pickPeople.putParcelableArrayListExtra("com.ibm.lotus.connections.mobile.fileSharesExtra", shares);
		pickPeople.putExtra("com.ibm.lotus.connections.mobile.fileSharesAuthorUserId", authorUserId);
		pickPeople.putExtra("isExternal", isExternal);

		// 12288 is shared with startFolderSharing, 12289 with both community pickers, and 12290
		// only with group sharing.
		activity.startActivityForResult(pickPeople, 12288);
	}

	public static void startCommunitySharing(Activity activity, Uri fileShareUri, boolean allowEmptySelection, boolean fileIsPrivate,
			boolean fileIsExternal, boolean canShareWithOrg, boolean canShareAsEditor, ArrayList<FileShare> shares) {
		// Use community picker
		Intent pickCommunity = new Intent(activity, FileSharingCommunity.class);
		pickCommunity.putExtra("com.ibm.lotus.connections.mobile.fileShareUri", fileShareUri);
		pickCommunity.putExtra("com.ibm.lotus.connections.mobile.allowEmptySelectionExtra", allowEmptySelection);
		pickCommunity.putExtra("com.ibm.lotus.connections.mobile.fileIsPrivateExtra", fileIsPrivate);
		pickCommunity.putExtra("com.ibm.lotus.connections.mobile.canShareAsEditor", canShareAsEditor);
		pickCommunity.putExtra("isExternal", fileIsExternal);
		pickCommunity.putExtra("com.ibm.lotus.connections.mobile.canShareWithPublic", canShareWithOrg);
		pickCommunity.putParcelableArrayListExtra("com.ibm.lotus.connections.mobile.fileSharesExtra", shares);

		activity.startActivityForResult(pickCommunity, 12289);
	}

	public static void startFolderSharing(Activity activity, Uri fileShareUri, boolean allowEmptySelection,
			ArrayList<FileShare> shares, String authorUserId, boolean isExternal) {
		Intent pickPeople = new Intent(activity, FileSharing.class);
		pickPeople.putExtra("com.ibm.lotus.connections.mobile.fileShareUri", fileShareUri);
		pickPeople.putExtra("com.ibm.lotus.connections.mobile.allowEmptySelectionExtra", allowEmptySelection);
		pickPeople.putExtra("com.ibm.lotus.connections.mobile.canShareAsEditor", true);
		pickPeople.putParcelableArrayListExtra("com.ibm.lotus.connections.mobile.fileSharesExtra", shares);
		pickPeople.putExtra("com.ibm.lotus.connections.mobile.isFolder", true);
		pickPeople.putExtra("com.ibm.lotus.connections.mobile.fileSharesAuthorUserId", authorUserId);
		pickPeople.putExtra("isExternal", isExternal);

		activity.startActivityForResult(pickPeople, 12288);
	}

	public static void startFolderGroupSharing(Activity activity, Uri fileShareUri, boolean allowEmptySelection,
			ArrayList<FileShare> shares) {
		Intent pickDynamicGroup = new Intent(activity, FileSharing.class);
		pickDynamicGroup.putExtra("com.ibm.lotus.connections.mobile.fileShareUri", fileShareUri);
		pickDynamicGroup.putExtra("com.ibm.lotus.connections.mobile.allowEmptySelectionExtra", allowEmptySelection);
		pickDynamicGroup.putExtra("com.ibm.lotus.connections.mobile.canShareAsEditor", true);
		pickDynamicGroup.putParcelableArrayListExtra("com.ibm.lotus.connections.mobile.fileSharesExtra", shares);
		pickDynamicGroup.putExtra("com.ibm.lotus.connections.mobile.isFolder", true);
		pickDynamicGroup.putExtra("com.ibm.lotus.connections.mobile.isFolderGroupShare", true);

		activity.startActivityForResult(pickDynamicGroup, 12290);
	}
	
	/**
	 * This overload sends canShareWithOrg as both the editor flag and the public flag, and passes
	 * no existing shares.
	 */
	public static void startCommunitySharing(Activity activity, Uri fileShareUri, boolean allowEmptySelection, boolean fileIsPrivate,
			boolean fileIsExternal, boolean canShareWithOrg) {
		Intent pickCommunity = new Intent(activity, FileSharingCommunity.class);
		pickCommunity.putExtra("com.ibm.lotus.connections.mobile.fileShareUri", fileShareUri);
		pickCommunity.putExtra("com.ibm.lotus.connections.mobile.allowEmptySelectionExtra", allowEmptySelection);
		pickCommunity.putExtra("com.ibm.lotus.connections.mobile.fileIsPrivateExtra", fileIsPrivate);
		pickCommunity.putExtra("com.ibm.lotus.connections.mobile.canShareAsEditor", canShareWithOrg);
		pickCommunity.putExtra("isExternal", fileIsExternal);
		pickCommunity.putExtra("com.ibm.lotus.connections.mobile.canShareWithPublic", canShareWithOrg);

		activity.startActivityForResult(pickCommunity, 12289);
	}
	
	/**
	 * Handles the result of the file sharing pickers and starts the matching share transaction.
	 * Returns whether the request code belongs to a file sharing request.
	 */
	public static boolean handleSharingResult(Context context, int requestCode, int resultCode, Intent data) {
		boolean handled = false;
		// 12288 is used by both the file and the folder people pickers, so the request code alone
		// cannot tell them apart; callers choose between this method and
		// handleFolderSharingResult. 12290 is not handled here and returns false.
		if (requestCode == 12288
				|| requestCode == 12289) {
			handled = true;
			// A cancelled or empty result still counts as handled, and no transaction starts.
			if (resultCode != Activity.RESULT_CANCELED) {
				if (data != null) {
					ArrayList<Parcelable> shares = data.getParcelableArrayListExtra("com.ibm.lotus.connections.mobile.fileSharesExtra");
					// shares may be empty, some shares are removed
					if (shares != null && shares.size() > 0) {
						FileShareList fileShareList = new FileShareList();
						// With no privacy extra, the share list is treated as private.
						boolean fileIsPrivate = data.getBooleanExtra("com.ibm.lotus.connections.mobile.fileIsPrivateExtra", true);
						fileShareList.setIsPrivate(fileIsPrivate);
						for (Parcelable obj : shares) {
							fileShareList.addShares((FileShare) obj);
						}
						Class taskCls = null;
						if (requestCode == 12288) {
							taskCls = FilePeopleShareTask.class;
						} else if (requestCode == 12289) {
							taskCls = FileCommunityShareTask.class;
						}
						// The picker result must echo the share uri, which is dereferenced without
						// a check.
						Uri uri = data.getParcelableExtra("com.ibm.lotus.connections.mobile.fileShareUri");
						String uriString = uri.toString();
						EditService.startTransactionService(context, taskCls, uriString, fileShareList);
					}
				}
			}
		}
		return handled;
	}
	
	public static boolean handleFolderSharingResult(Context context, int requestCode, int resultCode, Intent data) {

		boolean handled = false;
		if (requestCode == 12288 ||
				requestCode == 12289 ||
				requestCode == 12290) {
			handled = true;
			if (resultCode != Activity.RESULT_CANCELED) {
				ArrayList<Parcelable> shares = (data != null) 
						? data.getParcelableArrayListExtra("com.ibm.lotus.connections.mobile.fileSharesExtra")
						: null;
				// shares may be empty, some shares are removed
				if (shares != null && shares.size() > 0) {
					FileShareList fileShareList = new FileShareList();
					boolean fileIsPrivate = data.getBooleanExtra("com.ibm.lotus.connections.mobile.fileIsPrivateExtra", true);
					fileShareList.setIsPrivate(fileIsPrivate);
					for (Parcelable obj : shares) {
						FileShare fileShare = (FileShare) obj;
						// Shares picked without a type are sent as user shares.
						if (TextUtils.isEmpty(fileShare.getType())) {
							fileShare.setType("user");
						}
						fileShareList.addShares(fileShare);
					}
					Class taskCls = null;
					// Group shares (12290) go through the same people task as person shares.
					switch (requestCode) {
					case 12288:
					case 12290:
						taskCls = FolderPeopleShareTask.class;
						break;
					case 12289:
						taskCls = FolderCommunityShareTask.class;
						break;
					}
					Uri uri = data.getParcelableExtra("com.ibm.lotus.connections.mobile.fileShareUri");
					String uriString = uri.toString();
					Intent service = EditService.createIntent(context, taskCls, uriString, fileShareList);
					// The picker's extra_data, read as a folder group id, is passed on to the
					// service and may be null.
					String folderGroupId = data.getStringExtra("extra_data");
					service.putExtra("extra_data", folderGroupId);
					context.startService(service);
				}
			}
		}
		return handled;
	}
	
	
	public static void setFilePublicShare(final Activity activity, final Uri fileShareUri, boolean shared) {
		// Making the file public starts at once; only removing the public share asks for
		// confirmation.
		if (shared) {
			EditService.startTransactionForUri(activity, ShareFileTask.class, fileShareUri);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(R.string.files_sharing_dialog_remove_public_prompt)
					.setCancelable(true)
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									EditService.startTransactionForUri(activity, FileUnshareTask.class, fileShareUri);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * This is the reverse of setFilePublicShare: unsharing runs without a dialog, and making the
	 * folder public asks first. Both paths send an empty share list.
	 */
	public static void setFolderSharePublic(final Activity activity, final Uri uri, boolean shared) {
		final FileShareList list = new FileShareList();
		if (!shared) {
			EditService.startTransactionService(activity, FolderUnshareTask.class, uri.toString(), list);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(R.string.folder_sharing_dialog_public_prompt)
					.setCancelable(true)
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									EditService.startTransactionService(activity, ShareFolderTask.class, uri.toString(), list);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	
	//
	// Generic lock/unlock actions
	//
	
	public static void lockFile(Context context, String fileId) {
		EditService.startTransaction(context, LockFile.class,
				Uri.withAppendedPath(FilesProvider.filesUri, fileId).toString());
	}
	
	public static void unlockFile(Context context, String fileId) {
		EditService.startTransaction(context, UnlockFile.class,
				Uri.withAppendedPath(FilesProvider.filesUri, fileId).toString());
	}
	
	
	//
	// Update file information
	//
	
	public static void updateFileFolders(Context context, String fileId, boolean shared, List<Folder> foldersIncludesFile) {
		
		// A null or empty list does nothing, and null folders are skipped below.
		if (foldersIncludesFile == null || foldersIncludesFile.size() == 0)
			return;
		
		String uri = Uri.withAppendedPath(FilesProvider.filesUri, fileId).toString();
		
		FoldersContainingFile oldFoldersIncludesFile = new FoldersContainingFile();
		oldFoldersIncludesFile.setFileId(fileId);
		
		boolean isPublic = false;
		for (Folder folder : foldersIncludesFile) {
			if (folder != null) {
				if ("public".equals(folder.getVisibility())) {
					isPublic = true;
				}
				
				oldFoldersIncludesFile.addFolders(folder);
			}
		}
		
		// If any target folder is public, a share transaction for the file is started before the
		// add-to-folder transaction.
		if (isPublic) {
			File fileShare = new File();
			fileShare.setId(fileId);
			EditService.startTransactionService(context, ShareFileTask.class, uri, fileShare);
		}
		
		EditService.startTransactionService(context, AddFileToFolder.class, uri, oldFoldersIncludesFile);
	}
	
	
	//
	// Folder actions
	//
	
	public static void removeFileFromFolder(Context context, String fileId, String folderId) {
		// The folder's files uri addresses the transaction; the file id travels in extra_data with
		// no payload.
		String uri = Uri.withAppendedPath(FilesProvider.folderFilesUri, folderId).toString();
		Intent intent = EditService.createIntent(context, RemoveFileFromFolderTask.class, uri, null);
		intent.putExtra("extra_data", fileId);
		context.startService(intent);
	}
	
	private static Folder createFolder(String name, String description) {
		Folder folder = new Folder();
		EditService.fillEntryText(folder, name, null);
		// An empty or null description sets no summary.
		if (!TextUtils.isEmpty(description)) {
			EncryptedText summary = new EncryptedText();
			summary.setTextAsString(description);
			folder.setSummary(summary);
		}
		return folder;
	}
	
	public static Intent createRenameFolderIntent(Context context, String name, String description, String folderId) {
		Folder folder = createFolder(name, description);
		// The transaction uri is a fresh one under foldersUri. The folder being renamed is
		// identified only by extra_uri.
		Intent intent = EditService.createIntent(context, RenameFolder.class,
				EditService.newTransactionUri(FilesProvider.foldersUri), folder);
		intent.putExtra("extra_uri", FilesProvider.folderFilesFoldersUri(folderId).toString());
		return intent;
	}
	
	public static void renameFolder(Context context, String name, String description, String folderId) {
		Intent intent = createRenameFolderIntent(context, name, description, folderId);
		context.startService(intent);
	}
	
	public static Intent createPersonalFolderIntent(Context context, String name, String description,
			boolean isPublic, boolean isExternal) {
		Folder folder = createFolder(name, description);
		folder.setIsExternalAsBoolean(isExternal);
		folder.setVisibility(isPublic ? "public" : "private");
		return EditService.createIntent(context, EditPersonalFolder.class,
				EditService.newTransactionUri(FilesProvider.foldersUri), folder);
	}

	public static void editPersonalFolder(Context context, String name, String description,
			boolean isPublic, boolean isExternal) {
		Intent intent = createPersonalFolderIntent(context, name, description, isPublic, isExternal);
		context.startService(intent);
	}
	
	public static Intent createCommunityFolderIntent(Context context, String name, String description, String communityId) {
		Folder folder = createFolder(name, description);
		folder.setCommunityIdAsString(communityId);
		return EditService.createIntent(context, EditCommunityFolder.class,
				EditService.newTransactionUri(FilesProvider.foldersUri), folder);
	}
	
	
	public static void editCommunityFolder(Context context, String name, String description, String communityId) {
		Intent intent = createCommunityFolderIntent(context, name, description, communityId);
		context.startService(intent);
	}
	
	public static String getParentId(Folder folder) {
		List<FileAncestor> ancestors = folder.getAncestors();
		if (ancestors != null && ancestors.size() > 0) {
			// The last ancestor is taken as the direct parent, matching the order
			// getAncestorIdsString writes. With no ancestors, the library id stands in.
			return ancestors.get(ancestors.size() - 1).getId();
		}
		
		return folder.getLibraryIdAsString();
	}
	
	public static void showMoveDialog(FragmentManager fragmentManager, File file, String originalFolderId, String folderTitle) {
		// The two branches use different fragment tags, so code that finds the dialog by tag must
		// match the branch taken.
		if (getHandler(file).canOpenInPlace(file)) {
			NewCommunityFolderDialog.newInstance(originalFolderId, file, folderTitle).show(fragmentManager, MyFoldersSearchFragment.class.getName());
		} else {
			MoveDialogFragment.newInstance(originalFolderId, file, folderTitle).show(
					fragmentManager, "moveDialogFragment");
		}
	}
	
	
	public static void showAddToFolderDialog(FragmentManager fragmentManager, File file) {
		if (getHandler(file).canOpenInPlace(file)) {
			NewFolderDialogFragment.newInstance(file).show(
					fragmentManager, NewFolderDialogFragment.class.getName());
		} else {
			AddFileToFolderDialogFragment.newInstance(file).show(
					fragmentManager, "addFileToFolderDialogFragment");
		}
	}
	
	//
	// Building intents
	//


	/**
	 * Returns a string for a column on the given cursor, or null if the column isn't found.
	 *
	 *@param cursor The source cursor.
	 *@param columnName The column to search for.
	 *
	 *@return String The column value, or null if the column doesn't exist.
	 */
	private static String getCursorString(Cursor cursor, String columnName) {
		int columnIndex = cursor.getColumnIndex(columnName);
		return columnIndex != -1 ? cursor.getString(columnIndex) : null;
	}

	/**
	 * Returns a long for a column on the given cursor, or 0 if the column isn't found.
	 *
	 *@param cursor The source cursor.
	 *@param columnName The column to search for.
	 *
	 *@return long The column value, or 0 if the column doesn't exist.
	 */
	private static long getCursorLong(Cursor cursor, String columnName) {
		int columnIndex = cursor.getColumnIndex(columnName);
		return columnIndex != -1 ? cursor.getLong(columnIndex) : 0;
	}

	public static Bundle buildMultipleFileBundle(Context context, Intent intent) {
		Bundle ret = new Bundle();

		ArrayList<Bundle> dataList = new ArrayList<Bundle>();
		ClipData data = intent.getClipData();
		if (data != null) {
			int count = data.getItemCount();
			// One copy of the intent is reused for every clip item. Each item's extras are copied
			// into their own bundle before the next item overwrites them. Without clip data the
			// returned bundle holds no list.
			Intent newIntent = new Intent(intent);
			for (int i = 0; i < count; i++) {
				ClipData.Item item = data.getItemAt(i);
				newIntent.setData(item.getUri());
				Bundle b = buildFileBundle(context, newIntent);
				Bundle itemBundle = new Bundle();
				itemBundle.putAll(b);
				dataList.add(itemBundle);
			}
			ret.putParcelableArrayList("multiple.file.parcels", dataList);
		}

		return ret;
	}

	/**
	 * Parses an ACTION_SEND or ACTION_VIEW intent to generate the extras
	 * (uri, type, title and file size) used to upload a file.
	 * 
	 * @param intent
	 * @return A Bundle, or null.
	 */
	public static Bundle buildFileBundle(Context context, Intent intent) {

		if (intent == null) {
			return null;
		}

		// EXTRA_STREAM from a send intent wins over the intent data. With neither, no bundle is
		// built.
		Uri streamData = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		// fall back to the intent data
		if (streamData == null) {
			streamData = intent.getData();
		}

		if (streamData == null) {
			return null;
		}

		String filesType = intent.getType();
		String filesTitle = intent.getStringExtra(Intent.EXTRA_TITLE);
		long fileSize = -1;
		if ("content".equals(streamData.getScheme())) {
			// Try with the content resolver first.
			if (streamData.toString().startsWith("content://media")) {
				ServerConfig cfg = ServerConfig.getCurrentInstance();
				// Lacking capability 18 only records an error extra on the intent. Building
				// continues, and the error reaches the caller inside the returned extras.
				if (cfg != null && !cfg.hasCapability(18)) {		
					intent.putExtra("com.ibm.lotus.connections.mobile.errorExtra", context.getString(R.string.auth_unknown_app_id));
				}
			}

			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(streamData, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					String path = getCursorString(cursor, MediaStore.MediaColumns.DATA);
					if (!TextUtils.isEmpty(path) && new java.io.File(path).exists()) {
						// When the provider exposes an existing local path, that path replaces the
						// content uri. The uri extra, the extension-based MIME guess and the
						// file-size fallback then all work on the plain path.
						streamData = Uri.parse(path);
					}
					// The MIME type is tried in this order: intent type, extension of the last
					// path segment, cursor MIME_TYPE, resolver type, then a guess from the title.
					if (TextUtils.isEmpty(filesType)) {
						filesType = LotusUtils.getMimeType(streamData.getLastPathSegment(), false);
					}
					if (TextUtils.isEmpty(filesType)) {
						filesType = getCursorString(cursor, MediaStore.MediaColumns.MIME_TYPE);
					}

					String displayName = getCursorString(cursor, OpenableColumns.DISPLAY_NAME);
					if (TextUtils.isEmpty(displayName)) {
						// Fallback
						displayName = getCursorString(cursor, "title");
					}
					// Once a row is found, the provider's name replaces EXTRA_TITLE even when it
					// is empty. An empty title is filled from the path further down.
					filesTitle = displayName;

					// A provider without a SIZE column yields 0, not -1, so the file-length
					// fallback below is skipped and 0 is reported.
					fileSize = getCursorLong(cursor, OpenableColumns.SIZE);
				}
				if (TextUtils.isEmpty(filesType)) {
					// Make sure there's a mime type, in case the query didn't provide one
					filesType = context.getContentResolver().getType(streamData);
				}
				if (TextUtils.isEmpty(filesType)) {
					filesType = LotusUtils.getMimeType(filesTitle, true);
				}
			} catch (Exception ex) {
				AppLogger.logWarningWithCause(ex, R.string.err_generic_error, ex.getClass().getCanonicalName(), ex.getLocalizedMessage());
				// Any failure while querying the provider yields no bundle at all; the cursor is
				// still closed.
				return null;
			}
			finally {
				if (cursor != null) {
					cursor.close();					
				}
			}				
		}

		// Fall back to the last path segment
		String s = streamData.getLastPathSegment();

		if (TextUtils.isEmpty(filesType)) {
			filesType = LotusUtils.getMimeTypeOrDefault(s);
		}

		if (TextUtils.isEmpty(filesTitle)) {
			filesTitle = stripExtension(s);
		}
		// Empty titles and the generic names "snapshot" and "video" become a timestamp title.
		if (TextUtils.isEmpty(filesTitle) ||
				filesTitle.equals("snapshot") || filesTitle.equals("video")) {
			filesTitle = currentTimestamp();
		}

		if (fileSize < 0) {
			java.io.File streamFile = new java.io.File(streamData.toString());
			if (streamFile.exists()) {
				fileSize = streamFile.length();
			}
		}

		// The extras are written into the caller's intent, which changes as a side effect.
		// Intent.getExtras returns a copy of them.
		intent.putExtra("com.ibm.lotus.connections.mobile.uriExtra", streamData.toString());
		intent.putExtra("com.ibm.lotus.connections.mobile.typeExtra", filesType);
		intent.putExtra("com.ibm.lotus.connections.mobile.titleExtra", filesTitle);
		intent.putExtra("fileSize", fileSize);
		return intent.getExtras();
	}


	public static String currentTimestamp() {
		return TIMESTAMP_FORMAT.format(new Date());
	}

	/**
	 * Ensure an appropriate extension is on the given file name to match the given mime type,
	 * falling back to the extension of the original file name.
	 * @param filesTitle - the file name
	 * @param s - the 'real' file name with the original extension
	 * @param filesType - the mime type
	 * @return the file name with the extension appended if it was missing
	 */
	public static String ensureExtension(String filesTitle, String s, String filesType) {
		boolean override = true;
		String suffix = getExtension(s);
		// substring(1) drops the dot that getExtension keeps. An s without an extension gives no
		// mime, so any non-null filesType overrides.
		String mime = suffix.length() == 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.substring(1));
		// Example: s "photo.jpg" maps to "image/jpeg". With filesType "image/jpeg" or null, ".jpg"
		// stays and "Holiday" becomes "Holiday.jpg". With "image/png" the suffix becomes ".png",
		// giving "Holiday.png".
		if (filesType == null || filesType.equalsIgnoreCase(mime)) {
			override = false;
		}
		if (override) {
			String mimeSuffix = MimeTypeMap.getSingleton().getExtensionFromMimeType(filesType);
			if (!TextUtils.isEmpty(mimeSuffix)) {
				suffix = mimeSuffix;
			}
		}
		if (!TextUtils.isEmpty(suffix)) {
			if(!suffix.startsWith(".")) suffix = "." + suffix;
			// filesTitle must be non-null whenever a suffix is found. A title already ending in
			// the suffix, in any case, is unchanged.
			if (!filesTitle.toLowerCase().endsWith(suffix.toLowerCase())) {
				filesTitle += suffix;
			}
		}
		return filesTitle;
	}

	/**
	 * Checks if the provided file name has no bad characters ('\', '/', ':', '*', '?, '"', '<', '>' or '|').
	 * 
	 * @param fileName provided file name
	 * @return true if fileName has no bad characters, false otherwise 
	 */
	public static boolean isValidFileName(String fileName) {
		// fileName must be non-null.
		return !INVALID_FILENAME_PATTERN.matcher(fileName).find();
	}
	
	/**
	 * Returns whether the active user is the author of the given file.
	 */
	public static boolean isAuthor(CommonFile file) {
		// Needs an active account; a null file or a null author gives false.
		return file != null && file.getAuthor() != null && AccountManager2.getActiveAccount().getUserId().equals(file.getAuthor().getUserId());
	}
	
	/**
	 * Produces a library uri for the given community and type.
	 *
	 * @param communityUuid The community UUID that owns that library.
	 * @param libraryId The library id.
	 * @param type The type, either "document" for documents, or any other value
	 * for folders.
	 */
	public static Uri getLibraryUri(String communityUuid, String libraryId, String type) {
		// Precedence is the library id when the server supports it, then the community, then the
		// user's own files or folders.
		if (!TextUtils.isEmpty(libraryId) && ServerConfig.getCurrentInstance().isLibraryIdSupported()) {
			return ("document".equals(type))
					? FilesProvider.filesFolderUri(libraryId)
					: FilesProvider.folderFoldersUri(libraryId);
		} else if (!TextUtils.isEmpty(communityUuid)) {
			if ("document".equals(type)) {
				return FilesProvider.communityCollectionUri(communityUuid);
			} else {
				// Without community folder support, the generic folders uri is returned.
				return ServerConfig.getCurrentInstance().isCommunityOwnedFoldersAllowed()
						? FilesProvider.communityFoldersUri(communityUuid)
						: FilesProvider.foldersUri;
			}
		} else {
			if ("document".equals(type)) {
				return FilesProvider.filesUri;
			} else {
				return FilesProvider.foldersUri;
			}
		}
	}
	
	/**
	 * Performs synchronous local lookup by <code>TITLE_TEXT</code> match to determine whether the given document title
	 * is available in the local feed.
	 */
	public static Feed<File> queryDocuments(Context context, String communityUuid, String libraryId, String title) {
		return queryFeed(context, communityUuid, libraryId, title, "document");
	}
	
	/**
	 * Performs synchronous local lookup by <code>TITLE_TEXT</code> match to determine whether the given collection title
	 * is available in the local feed.
	 */
	public static Feed<File> queryCollections(Context context, String communityUuid, String libraryId, String title) {
		return queryFeed(context, communityUuid, libraryId, title, "collection");
	}
	
	/**
	 * Performs synchronous local lookup by <code>TITLE_TEXT</code> match and the specified content type to determine
	 * whether the given title is available in the local feed.
	 */
	public static Feed<File> queryFeed(Context context, String communityUuid, String libraryId, String title, String type) {
		Cursor c = null;
		try {
			String selection = "TITLE_TEXT=?";
			String[] selectionArgs = new String[] { title };
			Uri libraryUri;
			// Only the library-id path filters by category; otherwise type only chooses the uri.
			// Titles must match exactly.
			if (!TextUtils.isEmpty(libraryId) && !TextUtils.isEmpty(type)
					&& ServerConfig.getCurrentInstance().isLibraryIdSupported()) {
				libraryUri = FilesProvider.folderFilesFoldersUri(libraryId);
				selection += " AND CATEGORY=?";
				selectionArgs = new String[] { title, type };
			} else {
				libraryUri = getLibraryUri(communityUuid, libraryId, type);
			}
			c = context.getContentResolver().query(libraryUri, null, selection, selectionArgs, null);
			// No matching row returns null, not an empty feed.
			if (c.moveToNext()) {
				Feed<File> feed = new Feed<File>(File.class);
				do {
					File file = new File();
					file.read(c);
					feed.addElements(file);
				} while (c.moveToNext());
				return feed;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}
	
	/**
	 * Performs synchronous server-side search to determine whether the given document title
	 * is already used elsewhere on the server.
	 */
	public static Feed<File> searchDocuments(String communityUuid, String libraryId, String title) {
		return fetchFeed(communityUuid, libraryId, title, "document");
	}
	
	/**
	 * Fetches the feed for the given community and type and returns it if it
	 * contains an entry that matches the given title, null otherwise.
	 * @param communityUuid
	 * @param libraryId
	 * @param title
	 * @param type
	 * @return A feed containing the matching entries if any were found, null otherwise.
	 */
	public static Feed<File> fetchFeed(String communityUuid, String libraryId, String title, String type)
	{
		Feed<File> feed = null;
		// A failed request is swallowed, so null means either no match or a failed fetch.
		try {

			Feed<File> retFeed = new Feed<File>(File.class);
			// On these servers only "document" titles are looked up; other types return null.
			if (ServerConfig.isServerVersionAtLeast("5.5")) {
				if ("document".equals(type)) {
					title = Uri.encode(title);
					String urlStr = "";
					if (!TextUtils.isEmpty(communityUuid)) {
						Uri.Builder builder = Uri.parse("/basic/api/communitylibrary/").buildUpon();
						builder.appendPath(communityUuid);
						builder.appendPath("document");
						builder.appendEncodedPath(title);
						builder.appendPath("entry");
						urlStr = builder.toString();
					} else {
						urlStr = "/basic/api/myuserlibrary/document/<arg1>/entry".replace("<arg1>", title);
					}
					urlStr += "?identifier=label";
					urlStr = ServerConfig.getCurrentInstance().buildServiceUrl(urlStr, "files");
					File atomFile = AtomClient.getInstance().get(urlStr, new File());
					if (atomFile != null) {
						retFeed.addElements(atomFile);
						feed = retFeed;
					}
				}
			} else {
				Uri uri = getLibraryUri(communityUuid, libraryId, type);

				String path = UriRouter.buildUrl(uri, null);
				String filterQueryString = Uri.parse(path).buildUpon()
						.appendQueryParameter("title", title)
						.appendQueryParameter("isExact", "true")
						.build().toString();
				Feed<File> filterFeed = AtomClient.getInstance().get(filterQueryString, retFeed);
				// On older servers, a feed with no elements counts as no match.
				if (filterFeed != null && filterFeed.getElements() != null && filterFeed.getElements().size() != 0) {
					feed = filterFeed;
				}
			}
		} catch (IOException ex) {
		}
		return feed;
	}
	
	/**
	 * Only the last path segment counts, and the dot must be neither first nor last.
	 * "a/b/report.tar.gz" gives ".gz"; ".profile", "notes." and null give "".
	 */
	public static String getExtension(String filesTitle) {
		String suffix = "";
		if (filesTitle != null) {
			int pos = filesTitle.lastIndexOf("/");
			if (pos >= 0) {
				filesTitle = filesTitle.substring(pos + 1);
			}
			pos = filesTitle.lastIndexOf('.');
			if (pos > 0 && pos < filesTitle.length() - 1) {
				suffix = filesTitle.substring(pos);
			}
		}
		return suffix;
	}

	/**
	 * This follows the same rules as getExtension. "dir/report.pdf" gives "report" and
	 * "dir/.profile" gives ".profile". The directory part is dropped even without an extension,
	 * and null stays null.
	 */
	public static String stripExtension(String filesTitle) {
		String stripTitle = filesTitle;
		if (stripTitle != null) {
			int pos = stripTitle.lastIndexOf("/");
			if (pos >= 0) {
				stripTitle = stripTitle.substring(pos + 1);
			}
			pos = stripTitle.lastIndexOf('.');
			if (pos > 0 && pos < stripTitle.length() - 1) {
				stripTitle = stripTitle.substring(0, pos);
			}
		}
		return stripTitle;
	}
	
	/**
	 * Checks whether the active user authored any file under the given id
	 */
	public static boolean hasAuthoredFiles(Activity activity, String parentId) {

		Uri folderUri = Uri.withAppendedPath(FilesProvider.filesUri, parentId);

		ContentResolver cr = activity.getContentResolver();
		String[] whereArgs = new String[1];
		whereArgs[0] = AccountManager2.getActiveAccount().getUserId();

		Cursor c = cr.query(folderUri, null, "AUTHOR_USERID=?", whereArgs, null);

		// Any row under parentId authored by the active user counts.
		boolean hasFiles = c.getCount() > 0;

		c.close();

		return hasFiles;
	}
	
	/**
	 * Starts a transaction that removes the given {@link FileShare}
	 *
	 * @param activity -
	 *            Activity sending the request
	 * @param fileId -
	 *            File id
	 * @param fileShare -
	 *            An existing FileShare object
	 */
	public static void removeFileShare(Activity activity, String fileId, FileShare fileShare) {
		String id = fileShare.getId();
		String sourceId = fileShare.getSourceId();
		Uri uri = FilesProvider.fileShareUri(fileId, sourceId);
		Intent intent = EditService.createIntent(activity, FileShareRemove.class,
				uri.toString() + "/" + id, fileShare);
		activity.startService(intent);
	}
	
	/**
	 * Removes the given member from its folder; the anonymous virtual member
	 * is removed by making the folder non-public.
	 *
	 * @param activity - Activity used to send the request
	 * @param folderMember - The member to be removed
	 * @param extraData - Extra data passed to the request
	 */
	public static void removeFolderMember(Activity activity, FolderMember folderMember, String extraData) {
		// Removing the anonymous virtual member goes through setFolderSharePublic with false,
		// which starts the unshare without a confirmation dialog. extraData is not used on that
		// path.
		if (isAnonymousVirtualMember(folderMember)) {
			FileActions.setFolderSharePublic(activity, FilesProvider.folderUri(folderMember.getFolderid()), false);
		} else {
			// Remove the specific member
			Intent intent = EditService.createIntent(activity, FolderMemberRemove.class,
					FilesProvider.folderMembersUri.buildUpon()
							.appendPath(folderMember.getFolderid())
							.appendPath(folderMember.getUuid()).build().toString(),
					folderMember);
			intent.putExtra("extra_data", extraData);
			activity.startService(intent);
		}
	}
	
	
	
	

	/**
	 * Takes a folder object and returns a string built from it's ancestors
	 * 
	 * @param folder
	 *            - Folder object
	 * @return string of ancestors, comma delimitted
	 */
	public static String getAncestorIdsString(Folder folder) {
		StringBuilder uuidsString = new StringBuilder();

		List<FileAncestor> ancestors = folder.getAncestors();
		// Example: ancestors A and B with folder C give "A,B,C"; no ancestors give "C".
		if (ancestors != null && ancestors.size() > 0) {
			uuidsString.append(ancestors.get(0).getId());
			for (int i = 1; i < ancestors.size(); i++) {
				uuidsString.append(",").append(ancestors.get(i).getId());
			}
		}
		
		if (uuidsString.length() > 0) {
			uuidsString.append(",");
		}
		uuidsString.append(folder.getId());

		return uuidsString.toString();
	}
	
	public static boolean isAnonymousVirtualMember(FolderMember folderMember) {
		// Both the id and the type must match.
		return "anonymous-user".equals(folderMember.getUuid()) && "virtual".equals(folderMember.getType());
	}
	
	public static List<String> splitTags(String tags) {
		// Null or blank input gives an immutable empty list; otherwise the list is fixed-size.
		// Callers can add to neither.
		if (tags == null || tags.trim().length() == 0) {
			return Collections.emptyList();
		}
		return Arrays.asList(EntryUtils.splitTags(tags.trim()));
	}
	
	public static List<String> getCategoryList(CommonFile file) {
		List<Category> catList = file.getCategories();
		List<String> segments = new ArrayList<String>();
		// This never returns null, and null labels are skipped.
		if (catList == null || catList.size() <= 0)
			return segments;
		for(Category cat: catList) {
			if (cat.getLabel() == null) {
				continue;
			}
			// omit document since they are all documents
			if (!"document".equals(cat.getLabel())) {
				segments.add(cat.getLabel());
			}
		}
		return segments;
	}

	public static String getCategoryLabels(CommonFile file) {
		StringBuilder sb = new StringBuilder();
		List<String> labels = FileActions.getCategoryList(file);
		for (String catLabel : labels) {
			sb.append(catLabel).append(" ");
		}
		// Drops the trailing space: labels "a" and "b" give "a b".
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}
	
	public static File getFileForId(Context context, String fileId) {
		Uri uri = FilesProvider.fileUri(fileId);
		return getFileForUri(context, uri);
	}

	public static File getFileForUri(Context context, Uri fileUri) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(fileUri, null, null, null, null);
			// Returns null when no row matches.
			if (c.moveToFirst()) {
				File file = new File();
				file.read(c);
				return file;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	//
	// Library
	//

	public static Library fetchLibrary(String libId) {
		Library library = null;
		String urlStr = "/basic/api/library/<arg1>/entry".replace("<arg1>", libId);
		urlStr += "?acls=true";
		urlStr = ServerConfig.getCurrentInstance().buildServiceUrl(urlStr, "files");
		try {
			// A failed fetch is logged and null is returned.
			library = AtomClient.getInstance().get(urlStr, new Library());
		} catch (IOException ex) {
			AppLogger.logFinerThrowable(ex);
		}
		return library;
	}

	//
	// File refresh
	//
	
	public static File fetchFileById(String communityUuid, String fileId) {
		String urlStr = "";
		if (!TextUtils.isEmpty(communityUuid)) {
			Uri.Builder builder = Uri.parse("/basic/api/communitylibrary/").buildUpon();
			builder.appendPath(communityUuid);
			builder.appendPath("document");
			builder.appendPath(fileId);
			builder.appendPath("entry");
			urlStr = builder.toString();
		} else {
			urlStr = "/basic/api/document/<arg1>/entry".replace("<arg1>", fileId);
		}
		urlStr += "?acls=true";
		urlStr = ServerConfig.getCurrentInstance().buildServiceUrl(urlStr, "files");
		File atomFile = null;
		try {
			atomFile = AtomClient.getInstance().get(urlStr, new File());
			if (atomFile != null) {
				// This copies the atom permissions into the entry permissions, which
				// getPermissionsString prefers.
				atomFile.setEntryPermissions(atomFile.getPermissionsAsString());
			}
		} catch (IOException ex) {
		}
		return atomFile;
	}
	
	
	//
	// Folder
	//
	
	public static Folder getFolderById(Context context, String id) {
		Cursor cursor = null;
		Folder folder = null;
		Uri uri = FilesProvider.folderUri(id);
		try {
			cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor.moveToFirst()) {
				folder = new Folder();
				folder.read(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return folder;
	}
	
	public static void openFolderDetails(Context context, String entryId) {
		Intent intent = new Intent(context, FolderDetails.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", entryId);
		context.startActivity(intent);
	}

	//
	// File open
	//
	
	public static boolean openFile(final Fragment fragment, final CommonFile file) {
		return openFile(fragment, file, false);
	}

	public static boolean openFile(final Fragment fragment, final CommonFile file, final boolean silentMode) {
		return openFile(fragment, file, silentMode, false);
	}

	public static boolean openFile(final Fragment fragment, final CommonFile file, final boolean silentMode, final boolean openInApp) {
		return openFile(fragment, file, silentMode, openInApp, null);
	}

	public static boolean openFile(final Fragment fragment, final CommonFile file, final boolean silentMode, final boolean openInApp, final String actionToInvoke) {
		if (ServerConfig.getCurrentInstance().hasService("metrics"))  {
			EventTracker.trackEventWithTimestamp(fragment.getActivity(), (file instanceof DocLibraryEntry) ? "ECM" : EventTracker.FILES, 
												 "FILE", "READ", file.getId(), file.getLabel(), null, null, null, null, null);
		}
		boolean isUploading = TransactionStateBits.hasState(file.getTransactionStateAsLong(), 10);
		boolean isDownloading = TransactionStateBits.hasState(file.getTransferTransactionStateAsLong(), 1);
		// Returns false without queuing while either transfer-state check holds. The metrics event
		// above is tracked even then.
		if (isUploading || isDownloading) return false;
		FileTransfer fileTransfer = FileTransferManager.queueCommonFile(fragment.getActivity(), file, false, false, true);
		return FileTransferManager.openTransfer(fragment, fileTransfer, silentMode, openInApp, actionToInvoke);
	}

	public static boolean openVersion(final Fragment fragment, final FileVersion fileVersion, final boolean silentMode) {
		FileTransfer fileTransfer = FileTransferManager.queueFileVersion(fragment.getActivity(), fileVersion, false, false, true);
		return FileTransferManager.openTransfer(fragment, fileTransfer, silentMode);
	}
	
	public static boolean isNotOpenInPlace(final File file) {
		return !FileActions.getHandler(file).canOpenInPlace(file);
	}

	public static boolean isPinned(CommonFile file) {
		// Any non-null pinned value counts, including false.
		return (file instanceof File) && ((File)file).getPinnedAsBoolean() != null; 
	}
	
	public static boolean isGrantAccess(String permissions) {
		return EntryUtils.containsAnyToken(permissions,"GrantAccess","GrantAccessView","GrantAccessEdit");
	}
	
	/**
	 * Returns the folder's title text, or its label if the title is empty.
	 */
	public static String getFolderTitle(Folder folder) {
		return folder.getTitle() != null && !TextUtils.isEmpty(folder.getTitle().getText())
				? folder.getTitle().getText() : folder.getLabel();
	}
	
	
	//
	// Following abstract methods require knowing the concrete implementation
	//
		
	public abstract String getDisplayTitle(CommonFile file);

	public abstract String getLockStatus(Context context, CommonFile file);

	public abstract String getSubtitle(CommonFile file, String lockStatus);

	public abstract void openCopyForm(Context context, CommonFile file);

	public abstract void openMoveForm(Context context, CommonFile file);
	
	public abstract void openPropertiesForm(Context context, CommonFile file);

	public abstract void openEditForm(Context context, CommonFile file);

	public abstract void confirmDelete(BaseLoaderFragment listener, CommonFile file, String lockStatus, boolean inFolder);

	public abstract boolean isLocked(CommonFile file);

	public abstract boolean canOpenInPlace(CommonFile file);
	
	public abstract boolean isTitleAvailable(final Context context, final CommonFile file, final String title);

	//
	// Other names callers use for the handler methods above
	//

	/**
	 * Whether the file belongs to a community's files; the same test as canOpenInPlace.
	 */
	public boolean isCommunityFile(CommonFile file) {
		return canOpenInPlace(file);
	}

	/**
	 * A locked file is opened read-only.
	 */
	public boolean isReadOnly(CommonFile file) {
		return isLocked(file);
	}

	/**
	 * True for a Files service file, false for a library entry.
	 */
	public boolean isFile(CommonFile file) {
		return file instanceof File;
	}

	/**
	 * True when the file lives in a community's own library, rather than being shared with it.
	 */
	public boolean isCommunityOwned(CommonFile file) {
		return file instanceof File && "communityFiles".equals(((File) file).getLibraryType());
	}

	/**
	 * A library entry can go through review when its library has an approval type other than
	 * "none" (the same test the library upload form uses).
	 */
	public boolean canReview(CommonFile file) {
		if (!(file instanceof DocLibraryEntry)) {
			return false;
		}
		String approvalType = ((DocLibraryEntry) file).getApprovalType();
		return !(approvalType == null || approvalType.equals("none"));
	}

	//
	// Other names callers outside this package use for the static helpers
	//

	public static File getFile(Context context, String fileId) {
		return getFileForId(context, fileId);
	}

	public static File findFile(Context context, String fileId) {
		return getFileForId(context, fileId);
	}

	/**
	 * The stored copy of the file; used after a server fetch has given nothing.
	 */
	public static File fetchFile(Context context, String fileId) {
		return getFileForId(context, fileId);
	}

	public static Folder getFolder(Context context, String folderId) {
		return getFolderById(context, folderId);
	}

	public static boolean canEdit(String permissions) {
		return isEditPermission(permissions);
	}

	public static Intent createEntry(Context context, String name, String description, boolean isPublic, boolean isExternal) {
		return createPersonalFolderIntent(context, name, description, isPublic, isExternal);
	}

	public static Intent createEntryInCommunity(Context context, String name, String description, String communityId) {
		return createCommunityFolderIntent(context, name, description, communityId);
	}

	/**
	 * A folder posted to the parent folder's feed (see RenameFolder).
	 */
	public static Intent createEntryInFolder(Context context, String name, String description, String parentFolderId) {
		return createRenameFolderIntent(context, name, description, parentFolderId);
	}

	public static Feed<File> findExistingFile(String communityUuid, String libraryId, String title) {
		return searchDocuments(communityUuid, libraryId, title);
	}

	public static String buildAttachmentName(String title, String fileName, String mimeType) {
		return ensureExtension(title, fileName, mimeType);
	}



	public static void showFileIcon(Context context, ImageView imageIcon, CommonFile file) {
		showFileIcon(context, imageIcon, file, null);
	}

	public static void showFileIcon(Context context, ImageView imageIcon, CommonFile file, FileTransfer transfer) {
		if (imageIcon != null) {
			// Unsupported files hide the icon, and a status icon of 0 or less also hides it.
			if (file != null && !ServerConfig.getCurrentInstance().isFileDownloadAllowed(file)) {
				imageIcon.setVisibility(View.GONE);
			} else {
				int icon = 0;
				if (transfer == null) {
					icon = FileTransferManager.statusOf(file);
				} else {
					// With a transfer, its version is updated from the file before its status icon
					// is read.
					FileTransferManager.updateVersionFromFile(transfer, file);
					icon = FileTransferManager.statusIconOf(transfer);	
				}
				if (icon > 0) {
					imageIcon.setVisibility(View.VISIBLE);
					imageIcon.setImageDrawable(context.getResources().getDrawable(icon));
				} else {
					imageIcon.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Returns the <code>com.ibm.lotus.connections.mobile.ValidPhotoTypes</code> embedded in the share intent.
	 * 
	 * @param extras
	 *            The intent extras.
	 * @return The <code>com.ibm.lotus.connections.mobile.ValidPhotoTypes</code>.
	 */
	public static String getValidPhotoTypes(Bundle extras) {
		return (extras == null) ? null : extras.getString("com.ibm.lotus.connections.mobile.ValidPhotoTypes");
	}

	/**
	 * Returns the <code>com.ibm.lotus.connections.mobile.ValidVideoTypes</code> embedded in the share intent.
	 * 
	 * @param extras
	 *            The intent extras.
	 * @return The <code>com.ibm.lotus.connections.mobile.ValidVideoTypes</code>.
	 */
	public static String getValidVideoTypes(Bundle extras) {
		return (extras == null) ? null : extras.getString("com.ibm.lotus.connections.mobile.ValidVideoTypes");
	}
	
	public static int getUnitLabelId(long fileSize) {
		// The index is floor(log base 1024 of fileSize). 1023 gives 0 (bytes), 1024 gives 1 (KB),
		// and 5,242,880 gives 2 (MB). fileSize must be from 1 to 1024^5 - 1. Zero makes the log
		// negative infinity, which casts to Integer.MIN_VALUE, and 1024^5 or more gives 5; both
		// fall outside the array. A negative size gives NaN, which casts to 0.
		return UNIT_LABEL_IDS[(int) (Math.log(fileSize) / Math.log(1024))];
	}

	public static String formatFileSize(Context context, long fileSize) {
		return formatFileSizeShort(context, fileSize, false);
	}

	
	// Mimic Formatter.formatFileSize() from the android SDK, but trimming the fractional values (ready for non-rounding of inline display)
	// Ex, trimmed 7.100MB by old Formatter = 7.1MB, not trimming = 7.10MB
	public static String formatFileSizeShort(Context context, long fileSize, boolean isProgress) {
		// Below 1 KB the platform formatter is used, which also keeps zero and negative sizes away
		// from getUnitLabelId.
		if (1024 > fileSize) {
			return Formatter.formatFileSize(context, fileSize);
		} else {
			try {
				int digitGroup = (int) (Math.log10(fileSize) / Math.log10(1024));
				int unitLabelId = getUnitLabelId(fileSize);
				String unitLabel = context.getString(unitLabelId);
				final double fileSizeTrim = (double) fileSize
						/ Math.pow(1024, digitGroup);
				String str;
				if (isProgress) {
					// keep 3 decimals, then trim trailing zeros and a trailing decimal point
					String numberFormat = String.format("%.3f", fileSizeTrim);
					// Trailing zeros, then a bare decimal point, are cut: "7.100" becomes "7.1"
					// and "2.000" becomes "2".
					final int la = numberFormat.length() - 1;
					int len = la;
					while ('0' == numberFormat.charAt(len)) len--;
					while ('.' == numberFormat.charAt(len)) len--;
					numberFormat = numberFormat.substring(0,len+1);
					str = numberFormat;
				} else {
					// "#,##0.#" keeps one rounded decimal with grouping. 7,444,890 bytes is 7.1000
					// MB and shows "7.1"; 1,600,000 bytes is 1.526 MB and shows "1.5".
					NumberFormat formatter = new DecimalFormat("#,##0.#");
					str = formatter.format(fileSizeTrim);
				}
				// The unit label string is used as a format pattern that receives the number.
				return String.format(unitLabel, str);
			} catch (Exception ex) {
				// Any formatting failure falls back to the platform formatter.
				return Formatter.formatFileSize(context, fileSize);
			}
		}
	}

	/**
	 * 
	 * This method is only used for formatting the download progress number
	 * 
	 * The long numbers need to be converted into decimal numbers.
	 * The progress needs to include trailing decimals when the progress is floating between before and after the next decimal place
	 * but be clean end at the end.
	 * 
	 * @param context
	 * @param downloadedBytes
	 * @param totalBytes
	 * @return the formatted progress
	 */
	public static String formatFileSizeProgress(Context context, long downloadedBytes, long totalBytes) {
		if (1024 > downloadedBytes) {	// don't have bytes in the units, just use the original text
			return formatFileSizeShort(context,downloadedBytes, true);
		} else {
			int unitLabelId = getUnitLabelId(downloadedBytes);
			String unitLabel = context.getString(unitLabelId);
			int digitGroup = (int) (Math.log(downloadedBytes) / Math.log(1024));
			final double downloadedBytesScaled = (double) downloadedBytes
					/ Math.pow(1024, digitGroup);
			// The total is scaled in its own unit. A total in a larger unit than the downloaded
			// amount never matches below, so only the whole part shows; 900 KB of 1.2 MB shows
			// "900".
			int digitGroupTotal = (int) (Math.log(totalBytes) / Math.log(1024));
			final double totalBytesScaled = (double) totalBytes
					/ Math.pow(1024, digitGroupTotal);
			// we need to cut it down to 7 digits, with the leading 3 left of the decimal - supports gig sized file
			String numberFormat = String.format("%.6f", downloadedBytesScaled);
			int len = 0;
			// The separator comes from the default locale, the same one String.format used above.
			// If it is not found, len is -1, the substring below throws, and the catch rethrows.
			len = numberFormat.indexOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
			// Digits after the separator are kept only when downloaded and total share the same
			// unit and the same whole part. Example: 1.250000 MB of 1.256000 MB compares
			// "1.250000" with "1.256000" from the separator on and gives "1.250". 1.25 MB of 2.5
			// MB gives just "1".
			if(((long) downloadedBytesScaled == (long) totalBytesScaled) && (digitGroup == digitGroupTotal)) {
				String totalNumberFormat = String.format("%.6f", totalBytesScaled);
				int maxLen = numberFormat.length() < totalNumberFormat.length() ? numberFormat.length() : totalNumberFormat.length();
				// keep digits up to and including the first one that differs from the total
				while(maxLen > len && numberFormat.charAt(len++) == totalNumberFormat.charAt(len-1));
			}
			try {
				return String.format(unitLabel, numberFormat.substring(0, len));				
			} catch (Exception ex) {
				String message = String.format("Bad format locale? '" + "%s" + "'", numberFormat);
				AppLogger.logFineThrowableMessage(ex, message);
				throw new RuntimeException(message, ex);	// fail fast since something has gone wrong
			}
		}
	}

	/**
	 * Obtains the permissions string for a CommonFile: the entry permissions string if it
	 * is not empty, otherwise the atom permissions string.
	 * @param file
	 * @return String containing the permissions for the passed in CommonFile
	 */
	public static String getPermissionsString(CommonFile file) {
		if (file == null) {
			return null;
		}
		String permissions = file.getEntryPermissionsAsString();
		if (TextUtils.isEmpty(permissions)) {
			permissions = file.getPermissionsAsString();
		}

		return permissions;
	}

	/**
	 * Obtains the raw permissions string for a CommonFile.
	 *
	 * @param file
	 * @return the permissions, or null if file is null
	 */
	public static String getRawPermissions(CommonFile file) {
		return file == null ? null : file.getPermissions();
	}
	
	public static boolean hasEntryPermission(CommonFile file, String permission) {
		return EntryUtils.containsToken(getPermissionsString(file), permission);
	}

	/**
	 * Unlike hasEntryPermission, this checks only the raw permissions, without the
	 * entry-permissions fallback.
	 */
	public static boolean hasPermission(CommonFile file, String permission) {
		return EntryUtils.containsToken(getRawPermissions(file), permission);
	}
	
	public static boolean isEditPermission(String permissions) {
		return EntryUtils.containsAnyToken(permissions,"EditContent","Edit");
	}
	
	public static String roleToPermission(final Context context, final CharSequence role, final boolean isFile) {
		String permission = null;
		// Roles are matched against localized labels, and files and folders map differently.
		// Editor gives "editor" or "Edit", owner gives "manager" or "owner", and reader gives
		// "reader" or "View". Member and contributor map the same for both, and an unknown role
		// gives null.
		if (context.getString(R.string.member).equals(role)) {
			permission = "View";
		} else if (context.getString(R.string.role_as_reader).equals(role)) {
			permission = isFile ? "reader" : "View";
		} else if (context.getString(R.string.role_as_editor).equals(role)) {
			permission = isFile ? "editor" : "Edit";
		} else if (context.getString(R.string.role_as_contributor).equals(role)) {
			permission = "contributor";
		} else if (context.getString(R.string.role_as_owner).equals(role)) {
			permission = isFile ? "manager" : "owner";
		}
		return permission;
	}

	public static boolean isLibraryType(Uri uri, Context context, String libType) {
		if (uri == null) {
			return false;
		}
		File file = null;
		// Any exception while reading the file counts as not matching. The type comparison below
		// is exact and case-sensitive.
		try {
			file = FilesDocumentProvider.getFileForUri(context, uri);
		} catch (Exception e) {
			return false;
		}
		if (file == null) {
			return false;
		}
		String type = file.getLibraryType();
		if (TextUtils.isEmpty(type) || !type.equals(libType)) return false;
		return true;
	}

	/**
	 * Formats a date in user's locale using either the abbreviated date if date is not today
	 * or the time of day if date is today.
	 * @param context
	 * @param date
	 * @return the formatted date string.
	 */
	public static String formatDate(final Context context, final Date date) {
		// date must be non-null.
		return DateUtils.isToday(date.getTime()) ? formatTimeOnly(context, date)
				: formatDateTimeLong(context, date);
	}

	/**
	 * @param context
	 * @param date
	 * @return the date with abbreviated month, and the year if it is not the current one
	 */
	public static String formatDateTimeLong(final Context context, final Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		Calendar cur = Calendar.getInstance();
		int flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE;
		if (cal.get(Calendar.YEAR) != cur.get(Calendar.YEAR)) {
			flags |= DateUtils.FORMAT_SHOW_YEAR;
		}
		return DateUtils.formatDateTime(context, date.getTime(), flags);
	}

	/**
	 * @param context
	 * @param date
	 * @return the abbreviated time of day
	 */
	public static String formatTimeOnly(final Context context, final Date date) {
		return DateUtils.formatDateTime(context, date.getTime(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_TIME);
	}
	
	
	public static int getListFolderIcon(String type, String visibility) {
		int icon = 0;
		// Community type wins over visibility, and any visibility other than public or shared gets
		// the private icon.
		if ("community".equals(type)) {
			icon = R.drawable.ic_folder_community_list_dark;
		} else if ("public".equals(visibility)) {
			icon = R.drawable.ic_folder_public_list_dark;
		} else if ("shared".equals(visibility)) {
			icon = R.drawable.ic_folder_shared_list_dark;
		} else {
			icon = R.drawable.ic_folder_private_list_dark;
		}
		return icon;
	}
	
	public static int getGridFolderIcon(String type, String visibility) {
		int icon = 0;
		// Same precedence as getListFolderIcon.
		if ("community".equals(type)) {
			icon = R.drawable.ic_folder_community_grid_dark;
		} else if ("public".equals(visibility)) {
			icon = R.drawable.ic_folder_public_grid_dark;
		} else if ("shared".equals(visibility)) {
			icon = R.drawable.ic_folder_shared_grid_dark;
		} else {
			icon = R.drawable.ic_folder_private_grid_dark;
		}
		return icon;
	}
	
	////

	/**
	 * Binds the recommend button to the given entry.
	 * The button is shown selected when the entry has a recommendation link other than "NONE".
	 * @param entry
	 * @param recommendButton
	 */
	public static void bindRecommendButton(final CommonFile entry, ImageButton recommendButton) {
		boolean showRecommendButton = false;
		
		if (recommendButton != null) {
			if (entry.getRecommendationLink() != null) {
				// The button is bound only when a recommendation link exists and the state check
				// on 3 is clear. Otherwise its visibility and listener are left as they were.
				// entry must be non-null whenever a button is given.
				if (! TransactionStateBits.hasState(entry.getTransactionStateAsLong(), 3)) {
					showRecommendButton = true;
				}
			}
			if (showRecommendButton) {
				recommendButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Disable multiple clicking
						v.setClickable(false);

						ImageButton recommendButton = (ImageButton)v;
						if (recommendButton.isSelected()){
							getHandler(entry).openPropertiesForm(v.getContext(), entry);
						}else{
							getHandler(entry).openEditForm(v.getContext(), entry);
						}
					}
				});
				// "NONE" marks an entry that is not recommended; it is shown unselected at 30%
				// alpha.
				boolean recommended = !"NONE".equals(entry.getRecommendationLink());
				recommendButton.setAlpha(recommended ? 1f : 0.3f);
				recommendButton.setSelected(recommended);
				recommendButton.setVisibility(View.VISIBLE);
				// Clicks turned off by the listener come back only through this rebind.
				recommendButton.setClickable(true);
			}
		}
	}
	
	public static void setupSharingOptions(View v, boolean shareWithOrg, boolean showDescription) {
		if (!showDescription) {
			v.findViewById(R.id.filesDescriptionText).setVisibility(View.GONE);
			v.findViewById(R.id.filesAddNewFolderDescription).setVisibility(View.GONE);
		}
		
		CheckBox checkbox = (CheckBox) v.findViewById(R.id.filesAddNewFolderPublic);
		if (!shareWithOrg) {
			checkbox.setVisibility(View.GONE);
		} else {
			// Sharing with the organization takes precedence over public sharing when both are
			// enabled.
			if (ServerConfig.getCurrentInstance().isShareWithOrganizationAllowed()) {
				checkbox.setVisibility(View.VISIBLE);
				checkbox.setText(R.string.files_sharing_dialog_my_org);
			} else if (ServerConfig.getCurrentInstance().isShareWithPublicAllowed()) {
				checkbox.setVisibility(View.VISIBLE);
				checkbox.setText(R.string.files_sharing_dialog_public);
			} else {
				checkbox.setVisibility(View.GONE);
			}
		}
		
		CheckBox checkboxAcrossOrg = (CheckBox) v.findViewById(R.id.allowExternalSharingCheckbox);
		boolean allowExternalSharing = ServerConfig.getCurrentInstance().isExternalSharingEnabled();
		checkboxAcrossOrg.setVisibility(shareWithOrg && allowExternalSharing ? View.VISIBLE : View.GONE);
		// An external default checks the box even when it is hidden. The box is locked only when
		// it is visible and the setting is enforced.
		if (ServerConfig.getCurrentInstance().isExternalDefault()) {
			checkboxAcrossOrg.setChecked(true);
			if (checkboxAcrossOrg.getVisibility() == View.VISIBLE && ServerConfig.getCurrentInstance().isExternalEnforced()) {
				checkboxAcrossOrg.setFocusable(false);
				checkboxAcrossOrg.setEnabled(false);
			}
		}
	}

}
