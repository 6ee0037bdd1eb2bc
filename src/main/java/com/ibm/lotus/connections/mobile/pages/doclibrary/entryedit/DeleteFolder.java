/*
 * Deletes a document library folder on the server, then clears it and everything below it from the
 * local store. performRequest posts with a DELETE override and no body, and discards the reply.
 * persist walks the stored tree from the folder's own id, removing documents, sub-folders and the
 * folder row. It then notifies the parent listing with the active account attached.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Deletes the folder in case the entry being deleted is a folder. It also
 * deletes all sub folders and documents in the folder from the database.
 * 
 */
public class DeleteFolder extends ModelEditTransaction {

	@Override
	protected String getPath() {

		return null;
	}

	@Override
	protected String getUrl() {

		String resourceUrl = DocLibraryDataService.folderEntryPath(
				((DocLibraryEntry) model).getLibraryId(),
				((DocLibraryEntry) model).getId());
		// Unlike DeleteFile, this builds the URL from the library id rather than from the entry
		// URI.
		return DocLibraryUtils.buildUrlFromLibrary(context,
				((DocLibraryEntry) model).getLibraryId(), resourceUrl);
	}

	@Override
	public void performRequest() throws IOException {
		Map<String, String> headers = new HashMap<String, String>(2);
		headers.put("X-Method-Override", "DELETE");
		headers.put("X-Update-Nonce", "X-Update-Nonce");
		HttpResponse response = AtomClient.getInstance().post(getUrl(),
				getPath(), headers);
		if (response != null) {
			MobileFileUtils.consumeEntity(response.getEntity());
		}
	}

	@Override
	protected Uri getTargetUri() {
		return getEntryUri();
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getString(R.string.err_deleting_folder);
	}

	@Override
	protected StorableModelObject createModel() {
		return new DocLibraryEntry();
	}

	@Override
	public int getRetryLimit() {
		return 11;
	}

	@Override
	public void persist() {

		if (isSuccess()) {
			Toast.makeText(context, R.string.files_confirm_folder_deleted,	Toast.LENGTH_LONG).show();
			// Starting at the model's own id makes the folder itself the root of the recursive
			// local delete.
			deleteFolderContents(((DocLibraryEntry) model).getId());
			// Notify the observers that the change has happened in library.
			notifyLibraryChanged();
		}

	}
	/**
	 * Notify observers about updation of the Document/ Folder
	 */
	private void notifyLibraryChanged() {
		
		long account = AccountManager2.getActiveAccount().getIdAsLong();
		String parentId = ((DocLibraryEntry) model).getParentid();
		String libraryId = ((DocLibraryEntry) model).getLibraryId();
		Uri notifyUri;
		// A parent equal to the library id means the folder sits at the library root, so the
		// library URI is notified; otherwise the parent folder's entries URI is. The parent id has
		// to be non-null here.
		if (parentId.equals(libraryId)) {
			notifyUri = DocLibraryProvider.buildLibraryUri(libraryId);
		} else {
			notifyUri = DocLibraryProvider.buildFolderEntriesUri(libraryId,
					parentId);
		}

		// If the uri doesn't already include the account parameter, then add it here.
		if (notifyUri.getQueryParameter("account") == null) {
			Uri.Builder builder = notifyUri.buildUpon();
			builder.appendQueryParameter("account",
					Long.toString(account));
			notifyUri = builder.build();
		}

		context.getContentResolver().notifyChange(notifyUri, null);
	}

	/**
	 * This method goes down the hierarchy and deletes the sub folders and entries from database.
	 * @param folderId ID of the folder
	 */
	private void deleteFolderContents(String folderId) {
		Uri folderEntries = DocLibraryProvider.buildFolderEntriesUri(((DocLibraryEntry) model).getLibraryId(),
						folderId);
		Cursor subEntries = null;
		try {
			// Rows with a null ISFOLDER are deleted first. The query that follows therefore
			// returns only the remaining entries, and each of those is treated as a sub-folder and
			// recursed into.
			context.getContentResolver().delete(
					DataProvider.forceUri(folderEntries), "ISFOLDER is NULL", null);
			subEntries = context.getContentResolver().query(folderEntries,
					new String[] { "ID" }, null, null, null);
			// A null or empty cursor ends the descent here. The return still runs the finally
			// block, so the folder's own row is deleted either way.
			if (subEntries == null || subEntries.getCount() == 0) {
				return;
			}
			// Example: folder A holds document d1 and folder B, and B holds d2. d1 is deleted and
			// B is found and recursed into. Then d2 is deleted, B's query comes back empty so B's
			// row goes, and finally A's row goes. Recursion depth follows the folder nesting.
			while (subEntries.moveToNext()) {
				deleteFolderContents(subEntries.getString(0));
			}
		} finally {

			// Because this delete sits in finally, the folder row is removed on every exit,
			// including an early return or an exception from the calls above.
			Uri uri = DataProvider.forceUri(DocLibraryProvider
					.buildFolderUri(((DocLibraryEntry) model).getLibraryId(),
							folderId));
			context.getContentResolver().delete(uri, null, null);
			if (subEntries != null) {
				subEntries.close();
			}
		}
	}
}
