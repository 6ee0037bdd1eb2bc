/*
 * Deletes a document library file through a POST that asks the server to treat it as a DELETE,
 * then removes the local copy. performRequest sends no body and discards the response, so persist
 * relies only on isSuccess and the in-memory model. On success persist deletes the stored row,
 * removes the matching favorite and notifies the parent listing. DeleteDraft extends this class
 * and reuses the request and notifyLibraryChanged.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.ibm.lotus.connections.mobile.pages.FavoritesHelper;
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

public class DeleteFile extends ModelEditTransaction {
	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Corp. 2015" +
    "    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure " +
    "restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

	@Override
	protected String getPath() {

		// No body goes with the DELETE override, so the path is null.
		return null;
	}

	@Override
	protected String getUrl() {

		String resourceUrl = DocLibraryDataService.documentEntryPath(
				((DocLibraryEntry) model).getLibraryId(),
				((DocLibraryEntry) model).getId());
		return DocLibraryUtils.buildUrlFromUri(context, getEntryUri(),
				resourceUrl);
	}

	@Override
	public void performRequest() throws IOException {
		Map<String, String> headers = new HashMap<String, String>(2);
		headers.put("X-Method-Override", "DELETE");
		headers.put("X-Update-Nonce", "X-Update-Nonce");		
		// The response entity is consumed and thrown away; nothing from it is stored.
		HttpResponse response = AtomClient.getInstance().post(getUrl(), getPath(), headers);
		if (response != null) {
			MobileFileUtils.consumeEntity(response.getEntity());
		}
	}

	@Override
	protected Uri getTargetUri() {
		return getEntryUri();
	}

	@Override
	protected boolean usesModelFetch() {
		// Returns false, which opts this transaction out of the model fetch; the later steps read
		// the model exactly as it already is.
		return false;
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getString(R.string.err_deleting_file);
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
			Toast.makeText(context,R.string.files_confirm_file_moved_to_trash, Toast.LENGTH_LONG).show();
			// The stored row is removed before observers are notified, so a listing that reloads
			// on the notification reads the table without it.
			context.getContentResolver().delete(DataProvider.forceUri(getEntryUri()), null, null);
			openLabelPage();
			// Notify observers of change in document library
			notifyLibraryChanged();
		}

	}

	/**
	 * Removes the document's label from the favorites.
	 */
	private void openLabelPage() {
		// The label goes through EncryptedStringConverter.encrypt before the lookup, so it has to
		// match the form in which favorite labels are kept.
		FavoritesHelper.removeFavoriteByLabel(EncryptedStringConverter.encrypt(((DocLibraryEntry) model).getLabel()));
	}
	
	/**
	 * Notify observers about updation of the Document/ Folder
	 */
	protected void notifyLibraryChanged() {
		
		// A missing parent, or a parent equal to the library id, means the entry is at the
		// library root.
		long account = AccountManager2.getActiveAccount().getIdAsLong();
		// Example: for library L1, a parent of L1 or null gives the library URI, and a parent F2
		// gives the folder entries URI for L1 and F2.
		String parentId = ((DocLibraryEntry) model).getParentid();
		String libraryId = ((DocLibraryEntry) model).getLibraryId();
		Uri notifyUri;
		if (parentId == null || parentId.equals(libraryId)) {
			notifyUri = DocLibraryProvider.buildLibraryUri(libraryId);
		} else {
			notifyUri = DocLibraryProvider.buildFolderEntriesUri(libraryId, parentId);
		}

		// If the uri doesn't already include the account parameter, then add it here.
		if (notifyUri.getQueryParameter("account") == null) {
			Uri.Builder builder = notifyUri.buildUpon();
			// Example: with active account id 5, the URI gains account=5.
			builder.appendQueryParameter("account", Long.toString(account));
			notifyUri = builder.build();
		}

		context.getContentResolver().notifyChange(notifyUri, null);
	}
}
