package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.pages.files.FileVersionsPage;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;

/**
 * Page fragment that lists the published versions of a doc library entry.
 */
public class PublishedDocLibraryFragment extends FileVersionsPage {

	/**
	 * Create and return a PageFragment that is capable of fetching and
	 * displaying a collection of files
	 */
	public static PublishedDocLibraryFragment newInstance(String containerId, String entryId) {
		PublishedDocLibraryFragment result = new PublishedDocLibraryFragment();
		result.containerId = containerId;
		result.entryId = entryId;
		// The fields are set before saveArguments is called, so that it has them to save.
		result.saveArguments();
		return result;
	}

	@Override
	public boolean buildFavoriteItem() {
		// Version lists cannot be added to favorites.
		return false;
	}

	@Override
	public Uri getPageUri() {
		return DocLibraryProvider.buildVersionsUri(containerId, entryId);
	}

	@Override
	protected String getSortOrder() {
        // The newest published version is listed first.
        return "PUBLISHED DESC";
    }
}
