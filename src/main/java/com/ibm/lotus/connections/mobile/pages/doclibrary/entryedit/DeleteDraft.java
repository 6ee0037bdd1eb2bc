/*
 * Deletes the working draft of a document library entry. It reuses DeleteFile's request and
 * replaces only the URL, the success handling and the error title. On success it opens the listing
 * of the entry's parent, shows a confirmation, removes the stored row and notifies watchers of the
 * parent listing.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;

public class DeleteDraft extends DeleteFile{
	
		@Override
		protected String getUrl() {
			// Points at the draft resource rather than the document itself; the request still goes
			// through DeleteFile.performRequest.
			String resourceUrl = DocLibraryDataService.draftEntryPath(((DocLibraryEntry)model).getLibraryId(), ((DocLibraryEntry)model).getId());
			return DocLibraryUtils.buildUrlFromUri(
					context, getEntryUri(), resourceUrl);
		}

	@Override
	public void persist() {
		
		if (isSuccess()) {
			// Open LabelPage
			openLabelPage();
			Toast.makeText(context, R.string.files_confirm_file_deleted, Toast.LENGTH_LONG).show();
			// openLabelPage runs before this delete and reads only the in-memory model, so
			// removing the row afterwards does not affect it.
			Uri uri = DataProvider.forceUri(getEntryUri());
			context.getContentResolver().delete(uri, null, null);
			// Notify observers of change in document library
			notifyLibraryChanged();
		}
	}

	@Override
	public CharSequence getNotificationTitle() {		
		return context.getString(R.string.err_deleting_draft);
	}

	/**
	 * Opens Labelpage of the document.
	 */
	private void openLabelPage() {
		DocLibraryEntry entry = (DocLibraryEntry) model;
		Uri uri;
		// With no parent id, nothing is opened. A parent equal to the library id, compared
		// ignoring case, opens the library root; any other parent opens that folder's listing,
		// with 0 passed to createIntent.
		if (!TextUtils.isEmpty(entry.getParentid())) {
			if (entry.getParentid().equalsIgnoreCase(entry.getLibraryId())) {
				uri = DocLibraryProvider.buildLibraryUri(entry.getLibraryId());
			} else {
				uri = DocLibraryProvider.buildFolderEntriesUri(entry.getLibraryId(), entry.getParentid());
			}
			IntentBuilder intentBuilder = ServiceRegistry.getService(IntentBuilder.class);
			Intent intent = intentBuilder.createIntent(context, uri, 0, true);
			intentBuilder.startIntent(context, intent);
			
		}
	}

}
