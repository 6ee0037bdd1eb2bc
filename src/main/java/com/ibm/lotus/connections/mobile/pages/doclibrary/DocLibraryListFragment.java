package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.pages.files.FilesListFragment;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.ibm.lotus.connections.mobile.support.ResultCallback;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.CompositeListAdapter;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;

/**
 * Lists the folders and files of a doc library.
 */
public class DocLibraryListFragment extends FilesListFragment {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private DocLibraryEntryAdapter folderAdapter;
	private DocLibraryEntryAdapter fileAdapter;
	boolean isCommunityMember = false;

	@Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // The raw loader result is cast to Cursor because every loader created here returns a
        // Cursor.
        onCursorLoaded(loader, cursor);
    }


	/**
	 * Create a DocLibraryListFragment and return the object.
	 */
	public static DocLibraryListFragment newInstance(Bundle bundle) {
		DocLibraryListFragment fragment = new DocLibraryListFragment();
		fragment.setArguments(bundle);
		// The arguments are set before loadArguments runs, since no saved state is passed to it.
		fragment.loadArguments((Bundle) null);
        return fragment;
    }

	@Override
	public int getContainerId() {
		return R.id.doc_library_loader;
	}

	/**
	 * Load two loaders, one for the folders and the other for the files.
	 */
	@Override
	protected void initDefaultLoader() {
		// Both loaders query the same page URI and differ only in their selection. Each result
		// feeds its own adapter inside one composite list.
		getLoaderManager().initLoader(R.id.doc_library_folders_loader, null, this);
		getLoaderManager().initLoader(R.id.doc_library_files_loader, null, this);
	}

	/**
	 * Request for the two types of entries independently.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		Loader<Cursor> result;
		switch (loaderId) {
			case R.id.doc_library_files_loader:
				// Rows with a NULL CATEGORY fail the <> tests in SQL, so they are also left out of
				// the file list.
				result = new CursorLoader(getActivity(), getPageUri(), null, "ISFOLDER IS NULL AND CATEGORY <> 'draftpage' AND CATEGORY <> 'page'", null, "MODIFIED DESC");
				break;
			case R.id.doc_library_folders_loader:
				// ISFOLDER is used as a bare condition, so only rows where it is non-zero and not
				// NULL count as folders.
				result = new CursorLoader(getActivity(), getPageUri(), null, "ISFOLDER", null, "MODIFIED DESC");
				break;
			case R.id.doclib_doctype_loader:
				result = new CursorLoader(getActivity(), DocLibraryProvider.buildDoctypeUri(getEntryId()), null, null, null, null);
				break;
			default:
				result = super.onCreateLoader(loaderId, args);
				break;
		}
		return result;
	}

	@Override
	public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
		// A metrics event is sent on the first cursor load only.
		sendMetrics();
		switch (loader.getId()) {
			case R.id.doclib_doctype_loader:
				// Do nothing.
				break;
			case R.id.doc_library_files_loader:
				fileAdapter.swapCursor(cursor);
				// Doc types are reloaded every time a new file cursor arrives.
				refreshDocTypes();
				break;
			case R.id.doc_library_folders_loader:
				folderAdapter.swapCursor(cursor);
				break;
			default:
				super.onCursorLoaded(loader, cursor);
				break;
		}
	}
	
	protected void refreshDocTypes() {
		// restartLoader drops any earlier doc type loader and its data before querying again.
		getLoaderManager().restartLoader(R.id.doclib_doctype_loader, null, this);
		// The library info (default doc type, approval type, shared doc types url) comes first.
		requestRefresh(DocLibraryProvider.buildLibraryInfoUri(getEntryId()), 2, true);
		requestRefresh(DocLibraryProvider.buildDoctypeUri(getEntryId()), 3, true);
	}
	
	/**
	 * Controls whether we show actions for files
	 */
	@Override
	public void setActionsEnabled(boolean enable) {
		// Actions are always enabled on the parent. The enable flag is only used for the community
		// member check.
		super.setActionsEnabled(true);
		refreshCommunityState(enable);
	}
	
	
	protected void refreshCommunityState(boolean isActionsEnabled) {
		String communityUuid = getArguments().getString("com.ibm.lotus.connections.mobile.CommunityId");
		CommunityUtils.checkShowMemberActions(getActivity(), getLoaderManager(), communityUuid, new ResultCallback<Boolean>() {
			@Override
			public void onResult(Boolean result) {
				// The options menu is rebuilt only when the membership state actually changes.
				if (isCommunityMember == ! result.booleanValue()) {
					isCommunityMember = result;
					refreshOptionsMenu();
				}
			}
		}, isActionsEnabled, false);
	}

	/**
	 * Return the query with the appropriate sort order set in it. The other columns are retrieved from the default loader call.
	 */
	@Override
	protected String getSortOrder() {
		// Folders come first, then entries from newest to oldest modification.
		return "ISFOLDER DESC, MODIFIED DESC";
	}

    @Override
    public String getTitle3() {
    	String title = getArguments().getString("com.ibm.lotus.connections.mobile.titleExtra");
    	if (TextUtils.isEmpty(title)) {
    		title = ServerConfig.getStringFromResources(getResources(), R.string.doc_library);
    	}

        return title;
    }

	/**
	 * Add the menu item for uploading files.
	 */
    @Override
    public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateFragmentMenu(menu, inflater);

    	String communityUuid = getArguments().getString("com.ibm.lotus.connections.mobile.CommunityId");

        // Doc library menu items are added only when there is a container ID and it contains no
        // "{" character.
        if ( getContainerId5() != null && ! getContainerId5().contains("{") ) {
        	DocLibraryMenus.addMenuItems(this, menu, inflater, communityUuid, isCommunityMember);
        }
	}

    /**
     * Return the container Id value, which is the libraryId for this class.
     *
     * Note, this value can be null.
     */
	protected String getContainerId5() {
		return getEntryId();
	}

	/**
	 * Return the entry Id value, which is null for this class.
	 */
    protected String getEntryId3() {
		return null;
	}

	/**
	 * Return the boolean extra from the parent fragment that describes
	 * whether this doclibrary type is a DOCLIBRARY or SHAREDOCTYPE.
	 */
	protected boolean isShareDocType() {
		return getArguments().getBoolean("com.ibm.lotus.connections.mobile.ShareDocType");
	}
	
	/**
	 * Handle the menu item click events.
	 */
	@Override
    public boolean handleFragmentMenuItem(MenuItem item) {
        // getEntryId3 is null, so the upload arguments never carry an entry ID. Items that
        // DocLibraryMenus does not handle fall through to the parent.
        return DocLibraryMenus.handleMenuItem(this, item, getContainerId5(), getEntryId3(), isShareDocType()) ? true : super.handleFragmentMenuItem(item);
    }

	/**
	 * Return the URI used to query the SQLite data engine.
	 */
	@Override
	public Uri getPageUri() {
		return DocLibraryProvider.buildLibraryUri(getEntryId());
	}

	/**
	 * Favorites are not supported here.
	 */
	@Override
	public boolean supportsFavorites() {
		return false;
	}

	@Override
	protected boolean shouldSendMetrics() {
		String communityUuid = getArguments().getString("com.ibm.lotus.connections.mobile.CommunityId");
		String widgetId = CommunityUtils.getInstanceIdByDefId(getContext(), communityUuid, "Library");
		String filter = "/communityview?communityUuid=<arg1>#fullpageWidgetId=<arg2>".replace("<arg1>", communityUuid).replace("<arg2>", widgetId);
		// The last path segment of the page URI identifies the library in the tracked event.
		EventTracker.trackEventWithCommunity(getActivity(), "ECM", "LIBRARY", "READ", getPageUri().getLastPathSegment(), null,
				ServerConfig.getCurrentInstance().getServicePath("communities") + filter, null, getPageUri().getLastPathSegment(), null, null, communityUuid);

		return true;
	}

	/**
	 * Retrieve the DocLibraryEntry object that is built from information stored in the SQLite cache.
	 */
	@Override
	public void onItemClick(ExtendedListView parentView, View childView, int position, long rowId) {
		DocLibraryEntry doclibEntry = (DocLibraryEntry) parentView.getItemAtPosition(position);
		// Rows from both sections are opened through fileAdapter. This works because both adapters
		// are the same class.
		fileAdapter.openFile(getActivity(), doclibEntry);
	}

	@Override
	protected void createAdapter() {
		folderAdapter = new DocLibraryEntryAdapter(this, listView);
		fileAdapter = new DocLibraryEntryAdapter(this, listView);
		// The folder adapter is given first so that folders are listed above files.
		adapter = new CompositeListAdapter(getActivity(), null, folderAdapter, fileAdapter);
	}

	@Override
	public String getDisplayKey() {
		return "dm";
	}

	@Override
	public int getDefaultDisplayMode() {
		return 1;
	}

}
