/*
 * Gives file-specific behaviour to the FileActions operations. It covers lock checks and the lock
 * message, title uniqueness against the local files provider, resolving a document id through a
 * server label lookup, the display title, delete confirmation, and starting transaction services.
 * isCommunityFile separates community files, which get community-scoped content URIs or server
 * paths. Actions based on transactions all build a FILES_URI/<id> content URI and pass it,
 * together with the file, to EditService.startTransactionService.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.files.model.FileLock;
import com.ibm.lotus.connections.mobile.files.model.FileParent;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.pages.BaseLoaderFragment;
import com.ibm.lotus.connections.mobile.pages.files.actions.FileDelete;
import com.ibm.lotus.connections.mobile.pages.files.actions.FileRemoveRecommendationTask;
import com.ibm.lotus.connections.mobile.pages.files.actions.FolderNotifyOffShareTask;
import com.ibm.lotus.connections.mobile.pages.files.actions.FollowFile;
import com.ibm.lotus.connections.mobile.pages.files.actions.RecommendFileTask;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;

import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.http.Header;

public class FileOperations extends FileActions {

	/**
	 * Checks the lock status of a file
	 *
	 * @param cf
	 *            the file
	 * @return true if the file is locked, false otherwise
	 */
	@Override
	public boolean isLocked(CommonFile cf) {
		File file = (File) cf;
		FileLock lock = file.getLock();
		// A missing lock, or a lock of type "NONE", counts as unlocked; any other type, including
		// an unknown one, counts as locked.
		return lock != null && !"NONE".equals(lock.getType());
	}
	
	@Override
	public String getLockStatus(Context context, CommonFile cf) {
		String message;
		if (isLocked(cf)) {
			// The owner name defaults to the unknown string and the date to empty text, so a lock
			// with no owner or no time still produces a complete message.
			String name = context.getString(R.string.unknown);
			File file = (File) cf;
			CharSequence relativeDate = "";
			FileLock lock = file.getLock();
			if (lock != null) {
				Person owner = lock.getOwner();
				if (owner != null) {
					name = owner.getName();
				}
				Date date = lock.getLockTimeAsDate();
				if (date != null) {
					relativeDate = TextFormatUtils.formatRelativeDate(context,
							date);
				}

			}
			// Fills the relative lock time and the owner name, formatted by the UI config, into
			// the locked-by template.
			message = context
					.getString(
							R.string.file_details_locked_by,
							relativeDate,
							ConnectionsApplication.getUiConfig().formatUserName(name));
		} else {
			message = context.getString(R.string.file_not_locked);
		}
		return message;
	}

	@Override
	public void openEditForm(Context context, CommonFile file) {
		Uri uri = Uri.withAppendedPath(FilesProvider.FILES_URI, file.getId());
		EditService.startTransactionService(context, RecommendFileTask.class, uri.toString(), file);
	}
	
	/**
	 * Check for uniqueness
	 * @param fileName name to check
	 * @return true if there is no other file/folder with the specified name within the current library
	 */
	@Override
	public boolean isTitleAvailable(Context c, CommonFile file, String fileName) {
		// Community files that have a community id are checked only within that community. With
		// nested folders enabled, non-community files skip the check and always count as
		// available. Community files without an id, and all other files, fall back to the title
		// check across all files.
		if (isCommunityFile(file)) {
			String communityUuid = ((File)file).getCommunityId();
			if (!TextUtils.isEmpty(communityUuid)) {
				return isTitleUniqueInCommunity(c, communityUuid, fileName);
			}
		} else if (ServerConfig.getCurrentInstance().isNestedFoldersAllowed()) {
			return true;
		}
		return isTitleUnique(c, fileName);
	}
	
	private boolean isTitleUnique(Context c, String fileName) {
		Cursor cursor = null;
		try {
			// Matches the exact title; the name is available only when the query returns no rows.
			final String selection = "TITLE_TEXT=?";
			cursor = c.getContentResolver().query(FilesProvider.FILES_URI, null, selection,
				new String[]{fileName}, null);
			return cursor.getCount() == 0;
		} finally {
			if (cursor != null) cursor.close();
		}
	}
	
	/**
	 * Same check as isTitleUnique, limited to the community's files URI.
	 */
	private boolean isTitleUniqueInCommunity(Context c, String communityUuid, String fileName) {
		Cursor cursor = null;
		try {
			Uri uri = FilesProvider.communityFilesUri(communityUuid);
			final String selection = "TITLE_TEXT=?";
			cursor = c.getContentResolver().query(uri, null, selection,
				new String[]{fileName}, null);
			return cursor.getCount() == 0;
		} finally {
			if (cursor != null) cursor.close();
		}
	}
	
	@Override
	public String getSubtitle(CommonFile CommonFile, String fileName) {
		File file = (File)CommonFile;
		String url = null;
		String communityUuid = file.getCommunityId();
		if (isCommunityFile(file) &&
				!TextUtils.isEmpty(communityUuid)) {
			// Uri.Builder encodes each appended segment, while the personal-library path encodes
			// the name explicitly with Uri.encode, so both forms carry an encoded name.
			Uri.Builder b = Uri.parse("/basic/api/communitylibrary/").buildUpon();
			b.appendPath(communityUuid);
			b.appendPath("document");
			b.appendPath(fileName);
			b.appendPath("entry");
			url = b.toString();
		} else {
			url = "/basic/api/myuserlibrary/document/<arg1>/entry".replace("<arg1>", Uri.encode(fileName));
		}
		// Both forms get the same query parameter before the full service URL is built for the
		// "files" service.
		url += "?identifier=label";
		String serviceUrl = ServerConfig.getCurrentInstance().buildServiceUrl(url, "files");
		try {
			Header locationHeader = AtomClient.getInstance().head(serviceUrl).getFirstHeader("Location");
			if (locationHeader!=null) {
				String path = locationHeader.getValue();
				StringTokenizer st = new StringTokenizer(path, "/");
				String prev = null;
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					if ("document".equals(prev)) {
						return token;
					} else {
						prev = token;
					}
				}
			}
		} catch (IOException e) {
		}
		return null;
	}
	
	@Override
	public void openPropertiesForm(Context context, CommonFile file) {
		Uri uri = Uri.withAppendedPath(FilesProvider.FILES_URI, file.getId());
		EditService.startTransactionService(context, FileRemoveRecommendationTask.class, uri.toString(), file);
	}

	@Override
	public boolean canOpenInPlace(CommonFile cf) {
		File file = (File)cf;
		// True for files in a community library, or in a collection of type "community".
		return "communityFiles".equals(file.getLibraryType()) ||
			"community".equals(file.getCollectionTypeAsString());
	}

	@Override
	public String getDisplayTitle(CommonFile file) {
		// Prefers a non-empty label, then the title text; the result is null when there is no
		// label and no title.
		return TextUtils.isEmpty(file.getLabel()) ?
			file.getTitle() == null ? null : file.getTitle().getText() :
				file.getLabel();
	}
	
	@Override
	public void confirmDelete(BaseLoaderFragment page, CommonFile file, String parentId, boolean showConfirmationDialog) {
		int message = R.string.files_confirm_move_file_to_trash;
		if (file instanceof File) {
			File f = (File)file;
			// Any positive count of shares, references or collections switches to the shared
			// warning; values that do not parse count as zero, so "2" shares picks the shared
			// message while null does not.
			if (TextFormatUtils.parseIntOr(f.getShares(), 0) > 0
					|| TextFormatUtils.parseIntOr(f.getReferenced(), 0) > 0
					|| TextFormatUtils.parseIntOr(f.getCollections(), 0) > 0) {
				message = R.string.files_confirm_move_file_to_trash_shared;
			}
			// The parent id is attached to the file object, so it travels with the file into the
			// delete action.
			if (!TextUtils.isEmpty(parentId)) {
				FileParent parent = new FileParent(); 
				parent.setId(parentId);
				f.setParent(parent);
			}
		}
		final Uri uri = Uri.withAppendedPath(FilesProvider.FILES_URI, file.getIdAsString());
		// The dialog receives the chosen message and the showConfirmationDialog flag, and later
		// starts FileDelete with the file's content URI and the file.
		new ConfirmDialogBuilder<FileDelete>().show(page, -1, message, true, 
			showConfirmationDialog, FileDelete.class, uri.toString(), file);
	}

	@Override
	public void openCopyForm(Context context, CommonFile file) {
		Uri uri = Uri.withAppendedPath(FilesProvider.FILES_URI, file.getIdAsString());
		EditService.startTransactionService(context, FollowFile.class, uri.toString(), file);
	}

	@Override
	public void openMoveForm(Context context, CommonFile file) {
		Uri uri = Uri.withAppendedPath(FilesProvider.FILES_URI, file.getIdAsString());
		EditService.startTransactionService(context, FolderNotifyOffShareTask.class, uri.toString(), file);
	}
	
}
