/*
 * Shows the details page of one document library entry on top of the shared file details screen,
 * adding a sharing row with counts, the community title, versions, move and copy, and draft
 * handling. Loading is driven by loader ids. The main entry load starts the doc type, permissions
 * and community loaders and their refreshes, and every later cursor comes back through
 * onEntryLoaded, which dispatches on the loader id. The loaded entry lives in the inherited entry
 * field, which menus, intents and share counting cast to DocLibraryEntry. A download requested
 * before the version id is known is kept in the launchDownload flags and finished once a fresh
 * entry row is read.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryShare;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.pages.files.BaseFileDetailsFragment;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.ibm.lotus.connections.mobile.services.TenantLookup;
import com.ibm.lotus.connections.mobile.support.ServerUrls;
import com.pelrara.android.common.model.StorableModelObject;

public class DocLibraryFileDetailFragment extends BaseFileDetailsFragment {
    /**
     * Set by newInstance and restored from saved state; when true, isShareDocType returns true
     * without checking the community.
     */
    protected boolean sharedMode;
    /**
     * Filled from the community loader and passed as the title extra to the move and copy screens.
     * It stays null until that loader delivers a row.
     */
    private String communityTitle;
    /**
     * Number of user shares from the permissions loader, shown in the sharing row together with
     * groupCount.
     */
    private int peopleCount;
    private int groupCount;
    /**
     * Set while a download waits for version info. The IsEdit and IsSend flags keep the options it
     * was requested with, so onEntryRead can replay them.
     */
    private boolean launchDownload;
    private boolean launchDownloadIsEdit;
    private boolean launchDownloadIsSend;
    /**
     * Set when the edit form intent is built. If the reloaded entry then has a draft,
     * createLikesRow switches to the draft screen. Cleared when request 101 comes back cancelled.
     */
    private boolean propertiesEdited;

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // Every cursor result, including those from this class's extra loaders, goes to
        // onEntryLoaded, which dispatches on the loader id.
        onEntryLoaded(loader, data);
    }


    /**
     * Create a new DocLibraryFileDetailFragment
     * @param containerId the containerId of the entry to show details about
     * @param entryId the id of the entry to show details about
     * @param sharedMode whether the entry is shown in shared mode
     * @return a newly initialized {@link DocLibraryFileDetailFragment}
     */
    public static DocLibraryFileDetailFragment newInstance(final String containerId,
        final String entryId, final boolean sharedMode) {
        DocLibraryFileDetailFragment f = new DocLibraryFileDetailFragment();
        f.containerId = containerId;
        f.entryId = entryId;
        // sharedMode is set before saveArguments() together with the ids. isShareDocType reads
        // it.
        f.sharedMode = sharedMode;
        f.saveArguments();
        return f;
    }


    @Override
    protected StorableModelObject createModel() {
        return new DocLibraryEntry();
    }

    @Override
    public Uri getPageUri() {
        return DocLibraryProvider.getEntryUri(containerId, entryId);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The parent's state is saved first; the keys written below are read back in onCreate, so
        // a recreated fragment resumes a pending download and edit tracking.
        super.onSaveInstanceState(outState);

        // Persist ivars
        outState.putBoolean("launchDownload", launchDownload);
        outState.putBoolean("launchDownloadIsEdit", launchDownloadIsEdit);
        outState.putBoolean("launchDownloadIsSend", launchDownloadIsSend);
        outState.putBoolean("propertiesEdited", propertiesEdited);
        outState.putBoolean("sharedMode", sharedMode);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFullRefresh(true);

        if (null != savedInstanceState) {
            launchDownload = savedInstanceState.getBoolean("launchDownload", false);
            launchDownloadIsEdit = savedInstanceState.getBoolean("launchDownloadIsEdit", false);
            launchDownloadIsSend = savedInstanceState.getBoolean("launchDownloadIsSend", false);
            propertiesEdited = savedInstanceState.getBoolean("propertiesEdited", false);
            // Falls back to the current field value, which newInstance set, when the key is
            // absent.
            sharedMode = savedInstanceState.getBoolean("sharedMode", sharedMode);
        }
    }

    @Override
    protected void handleFileAction(final CommonFile file) {
        openFile(file);
    }

    @Override
    protected void fetchFileWithOptions(final CommonFile fileEntry, final boolean edit, final boolean openInto) {
        // The entry may not have been loaded yet, check if we have a version ID
        if (TextUtils.isEmpty(fileEntry.getVersionId())) {

            // Start loading the "version" information
            getLoaderManager().initLoader(R.id.doclib_file_version_loader, null, this);

            // Refresh the entry in order to get the version information
            requestRefresh(DocLibraryProvider.getVersionUri(containerId, entryId), 0, true);
            // Remembered so that onEntryRead can start the download with the same edit and
            // openInto options once the version id is known.
            launchDownload = true;
            launchDownloadIsEdit = edit;
            launchDownloadIsSend = openInto;
        } else {
            super.fetchFileWithOptions(fileEntry, edit, openInto);
        }
    }

    @Override
    protected Intent createRecommendationsIntent() {
        Intent recommendations = new Intent(getActivity(), DocLibraryLikesActivity.class);
        // These child screens receive the entry key from DocLibraryFileHandler, while
        // createAboutIntent passes the raw entryId.
        recommendations.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra",
                DocLibraryFileHandler.getEntryKey((DocLibraryEntry) entry));
        recommendations.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra",
                containerId);
        return recommendations;
    }

    @Override
    protected Intent createAboutIntent() {
        Intent i = new Intent(getActivity(), DocLibraryFileAboutActivity.class);
        i.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", entryId);
        i.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", containerId);
        i.putExtra("com.ibm.lotus.connections.mobile.entryUriExtra", getPageUri().toString());
        return i;
    }

    @Override
    protected Intent createDownloadHistoryIntent() {
        Intent downloads = new Intent(getActivity(), DocLibraryFileDownloadsActivity.class);
        downloads.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra",
                DocLibraryFileHandler.getEntryKey((DocLibraryEntry) entry));
        downloads.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra",
                containerId);
        return downloads;
    }

    @Override
    protected Intent createCommentsIntent() {
        Intent comments = new Intent(getActivity(), DocLibraryFileCommentsActivity.class);
        comments.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra",
                DocLibraryFileHandler.getEntryKey((DocLibraryEntry) entry));
        comments.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra",
                containerId);
        return comments;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // When the fragment is not attached to an activity, the method returns before any
        // library-specific item is changed; the copy check below also needs the activity.
        if (getActivity() == null) {
            return;
        }
        final MenuItem saveCopyItem = menu.findItem(R.id.fileDetailsMenuSave);
        // Save copy, add to folder and open are hidden on every call once attached. Move and copy
        // are only ever switched on in this method, never off.
        saveCopyItem.setVisible(false);
        final MenuItem addFolderItem = menu.findItem(R.id.fileDetailsMenuAddFolder);
        addFolderItem.setVisible(false);
        // Local cast of the inherited field. It is null until the entry loads, so each use below
        // checks it.
        DocLibraryEntry entry = (DocLibraryEntry)this.entry;

        if (entry != null) {
            // Not allowed to edit the file properties while approval is pending
            if ("pending".equalsIgnoreCase(entry.getApprovalState())) {
                MenuItem editItem = menu.findItem(R.id.fileDetailsMenuEdit);
                editItem.setVisible(false);
            }
        }

        final MenuItem open=menu.findItem(R.id.fileDetailsMenuOpen);
        open.setVisible(false);

        // Move needs the EditProperties permission on the entry, while copy needs edit content
        // permission in the entry's community.
        if (entry != null && FileActions.hasEntryPermission(entry, "EditProperties")) {
            // menu item move doc
            final MenuItem moveDocItem = menu.findItem(R.id.fileDetailsMenuMoveFolder);
            moveDocItem.setVisible(true);
        }
        if (entry != null && CommunityUtils.hasEditContentPermission(getActivity(), entry.getCommunityId())) {
            // menu item copy doc
            final MenuItem copyDocItem = menu.findItem(R.id.fileDetailsMenuCopyFolder);
            copyDocItem.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // entry is not null-checked here. The move and copy items are only made visible when an
        // entry exists.
        final DocLibraryEntry entry = (DocLibraryEntry) this.entry;
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.fileDetailsMenuMoveFolder: {
                final Intent intent = new Intent(getActivity(),
                        DocLibraryMoveFiletoFolderActivity.class);
                intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", entry.getId());
                intent.putExtra("name", entry.getLabel());
                intent.putExtra("com.ibm.lotus.connections.mobile.titleExtra", communityTitle);
                // The library id is sent under the CommunityId key.
                intent.putExtra("com.ibm.lotus.connections.mobile.CommunityId", entry.getLibraryId());
                startActivity(intent);
                break;
            }
            case R.id.fileDetailsMenuCopyFolder: {
                final Intent intent = new Intent(getActivity(),
                        DocLibraryCopyFiletoFolderActivity.class);
                intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", entry.getId());
                intent.putExtra("name", entry.getLabel());
                intent.putExtra("com.ibm.lotus.connections.mobile.titleExtra", communityTitle);
                intent.putExtra("com.ibm.lotus.connections.mobile.CommunityId", entry.getLibraryId());
                startActivity(intent);
                break;
            }

            default:
                // Any other item goes to the parent, and its answer becomes the return value.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected Intent createEditIntent(final CommonFile entry) {
        // Marked as soon as the form intent is built; onActivityResult clears it again when
        // request 101 returns cancelled.
        propertiesEdited = true;

        Intent intent = new Intent(getActivity(), DocLibraryEditFileForm.class);
        intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", entry.getId());
        intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", entry.getLibraryId());
        intent.putExtra("com.ibm.lotus.connections.mobile.entryUriExtra", getPageUri().toString());
        intent.putExtra("com.ibm.lotus.connections.mobile.typeExtra",
                ((DocLibraryEntry) entry).getDocumenttype());
        // isShareDocType casts the entry field, not this parameter, so the field must already hold
        // a DocLibraryEntry.
        intent.putExtra("com.ibm.lotus.connections.mobile.ShareDocType", isShareDocType());
        return intent;
    }

    /**
     * Get whether we are in Share mode
     */
    protected boolean isShareDocType() {
        // With sharedMode false, the result is whatever shouldShowDocTypes returns for the entry's
        // community. With it true, that check is skipped by short-circuit evaluation.
        return sharedMode ||
            DocLibraryUtils.shouldShowDocTypes(getActivity(), ((DocLibraryEntry) entry).getCommunityId());
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        final Loader<Cursor> loader;
        // Each id of this class maps to one provider URI; unknown ids are passed to the parent.
        switch (id) {
            // Load the doc types for this container
            case R.id.doclib_doctype_loader:
                loader = new CursorLoader(getActivity(),
                        DocLibraryProvider.getDocTypesUri(containerId),
                        null, null, null, null);
                break;
            // Load the community name by ID
            case R.id.community_loader:
                // Without a loaded entry there is no community id to query, so the parent handles
                // this id.
                if (null != entry) {
                    // Queries the community row whose ID equals the entry's community id and asks
                    // only for TITLE_TEXT.
                    loader = new CursorLoader(getActivity(), CommunitiesProvider.CONTENT_URI,
                        new String[] { "TITLE_TEXT" }, "ID=?",
                        new String[] { ((DocLibraryEntry) entry).getCommunityId() }, null);
                } else {
                    loader = super.onCreateLoader(id, args);
                }
                break;

            // Load the file version
            case R.id.doclib_file_version_loader:
                loader = new CursorLoader(getActivity(),
                        DocLibraryProvider.getVersionUri(containerId, entryId),
                        null, null, null, null);
                break;
            case R.id.permissions_loader:
                loader =  new CursorLoader(getActivity(),
                    DocLibraryProvider.getSharesUri(containerId, entryId), null, null, null, null);
                break;
            default:
                loader = super.onCreateLoader(id, args);
        }
        return loader;
    }

    @Override
    public void onEntryLoaded(final Loader<Cursor> loader, final Cursor entry) {
        // The cursor parameter is named entry, but it is the loader's result and is distinct from
        // the entry field.
        switch (loader.getId()) {
            // Grab the community title
            case R.id.community_loader:
                // Only the first row is read. With no rows, communityTitle keeps its previous
                // value.
                if (entry.moveToFirst()) {
                    communityTitle = entry.getString(entry.getColumnIndex("TITLE_TEXT"));
                }
                break;
            case R.id.permissions_loader:
                countShares(entry);
                break;
            // The version cursor itself is not read; its arrival only triggers a fresh read of the
            // entry row.
            case R.id.doclib_file_version_loader:
                // Read the entry and load the version
                loadFileVersion();
                break;
            case R.id.doclib_doctype_loader:
                // Doc type results need no handling here.
                break;
            default:
                // Any other id is treated as the main entry. After the parent has handled it, the
                // draft check runs first and may leave the screen; then the extra loaders start,
                // and each of them returns early while the entry is null.
                super.onEntryLoaded(loader, entry);
                createLikesRow();
                createAboutRow();
                updateFollowState();
                initCommunityLoader();
                refreshPermissionState();
        }
    }


    /**
     * The menu shows move and copy by the loaded entry's permissions, so it is rebuilt then.
     */
    private void refreshPermissionState() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Starts the permissions loader and a refresh of the shares URI, whose rows countShares later
     * tallies. Nothing happens before the entry loads.
     */
    protected synchronized void createAboutRow() {
        // Load the permissions (shares) of this entry
        if (null != entry) {
            getLoaderManager().initLoader(R.id.permissions_loader, null, this);
            loadPermissions(false);
        }
    }

    /**
     * Restarts rather than inits the doc type loader, so each entry load queries the doc types
     * again. It also asks for the container's doc types to be refreshed.
     */
    private void updateFollowState() {
        if (null != entry) {
            getLoaderManager().restartLoader(R.id.doclib_doctype_loader, null, this);
            loadDoctypes(false);
        }
    }

    private void initCommunityLoader() {
        if (null != entry) {
            // Load the community information
            getLoaderManager().initLoader(R.id.community_loader, null, this);
            // The community refresh uses the community content URI with the community id appended.
            requestRefresh(Uri.withAppendedPath(CommunitiesProvider.CONTENT_URI,
                ((DocLibraryEntry) entry).getCommunityId()), 2, false);

        }
    }

    private synchronized void loadPermissions(final boolean refresh) {
        requestRefresh(DocLibraryProvider.getSharesUri(containerId, entryId), 3, refresh);
    }

    private void loadDoctypes(final boolean refresh) {
        // Load the doctype information
        requestRefresh(DocLibraryProvider.getDocTypesUri(containerId),
            3, refresh);
    }

    /**
     * Switch to the Draft Details screen if the properties were edited and the entry has a draft.
     */
    protected void createLikesRow() {
        // Check if we we need to launch the DocLibraryDraftDetails flow instead
        if (propertiesEdited &&
                !Boolean.TRUE.equals(((DocLibraryEntry) entry).getIsLibraryAsBoolean()) &&
                        !TextUtils.isEmpty(((DocLibraryEntry) entry).getDraftId())) {
            // Cleared first, so a later entry load does not redirect again.
            propertiesEdited = false;

            // Finish this and go to the Draft Details screen
            getActivity().finish();
            Intent i = createDraftIntent((DocLibraryEntry) entry);
            getActivity().startActivity(i);
        }
    }

    /**
     * Create the Intent to launch the DocLibraryDraftDetails Activity
     * @param entry The current Entry
     */
    protected Intent createDraftIntent(DocLibraryEntry entry) {
        Intent intent = new Intent(getActivity(), DocLibraryDraftDetails.class);
        // The draft screen receives the draft id as its entry id.
        intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", entry.getLibraryId());
        intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", entry.getDraftId());
        return intent;
    }

    /**
     * Read the current entry. This will get the File Version information and start a pending
     * download.
     */
    private void loadFileVersion() {
        // Re-reads the entry row on a worker thread into a new entry, which replaces the entry field
        // on the UI thread. No row, or a null cursor, gives null, and no download starts.
        new AsyncTask<Void, Void, DocLibraryEntry>() {
            @Override
            protected DocLibraryEntry doInBackground(final Void... params) {
                return readEntry(params);
            }

            @Override
            protected void onPostExecute(final DocLibraryEntry result) {
                onEntryRead(result);
            }

            protected DocLibraryEntry readEntry(final Void... params) {
                Cursor c = null;
                try {
                    // Re-reads the row behind the page URI with all columns, so the new entry
                    // reflects the version refresh.
                    c = ConnectionsApplication.getAppContext().getContentResolver().query(getPageUri(), null, null, null, null);
                    if (c == null) {
                        return null;
                    }

                    if (!c.moveToFirst()) {
                        return null;
                    }

                    DocLibraryEntry fresh = new DocLibraryEntry();
                    fresh.read(c);

                    return fresh;
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }

            protected void onEntryRead(final DocLibraryEntry result) {
                if (null != result) {
                    // The field is replaced only on success, so a failed read keeps the previous
                    // entry.
                    DocLibraryFileDetailFragment.this.entry = result;
                }
                // Start the download if we have a version ID
                if (null != result && launchDownload && !TextUtils.isEmpty(result.getVersionId())) {
                    // Calls the parent directly, bypassing this class's override so the version
                    // check is not repeated. The flag is cleared only when a download really
                    // starts, so a read without a version id leaves it pending for the next
                    // version result.
                    DocLibraryFileDetailFragment.super.fetchFileWithOptions(result, launchDownloadIsEdit, launchDownloadIsSend);
                    launchDownload = false;
                }
            }
        }.execute((Void) null);
    }

    /**
     * Create the Intent to show the file versions
     */
    @Override
    protected Intent createVersionsIntent() {
        Intent versions = new Intent(getActivity(), DocLibraryFileVersionsActivity.class);
        versions.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", containerId);
        versions.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra",
                DocLibraryFileHandler.getEntryKey((DocLibraryEntry) entry));
        return versions;
    }

    @Override
    protected String orZero(final String text) {
        return "";
    }

    @Override
    protected void rebuildLinks() {
        super.rebuildLinks();
        // After the parent rebuilds its rows, the sharing row is added with position 1.
        addRowView(buildSharingView(), 1);
    }

    private View buildSharingView() {
        StringBuilder buffer = new StringBuilder();
        // A count appears only when it is at least one. For example, 2 people and 1 group give the
        // two plural strings joined by " | ", and zero of both gives an empty second label.
        if (1 <= peopleCount) {
            String people = getResources().getQuantityString(R.plurals.people, peopleCount, peopleCount);
            buffer.append(people);
        }
        if (1 <= groupCount) {
            String groups = getResources().getQuantityString(R.plurals.groups, groupCount, groupCount);
            if (0 < buffer.length()) {
                buffer.append(" | ");
            }
            buffer.append(groups);
        }
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Reads the entry field when clicked, so it uses whichever entry is loaded at that
                // moment.
                Intent intent = createShareIntent((CommonFile) entry);
                getActivity().startActivity(intent);
            }
        };
        String title = getResources().getString(R.string.files_detail_view_sharing);
        return createTwoLabelRow(title, buffer.toString(), l);
    }

    @Override
    protected Intent createShareIntent(final CommonFile entry) {
        Intent share = new Intent(getActivity(), DocLibrarySharesActivity.class);
        share.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", DocLibraryFileHandler.getEntryKey((DocLibraryEntry) entry));
        share.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", containerId);
        share.putExtra("permission", FileActions.getPermissionsString(entry));
        return share;
    }

    private void countShares(final Cursor entry) {
        if (null != entry) {
            // Counts are reset only when a cursor arrives, so a null cursor keeps the earlier
            // totals.
            groupCount = 0;
            peopleCount = 0;
            if (entry.moveToFirst()) {
                do {
                    DocLibraryShare share = new DocLibraryShare();
                    share.read(entry);
                    // Users count only when they are not the entry's author, and groups count
                    // unless they are the public group. This needs this.entry and its author to
                    // be loaded, so the permissions loader is started only after the entry exists.
                    if ("user".equals(share.getMemberType())
                        && !((DocLibraryEntry) DocLibraryFileDetailFragment.this.entry).getAuthor()
                            .getUserId()
                            .equals(share.getId())) {
                        peopleCount++;
                    } else if ("group".equals(share.getMemberType()) && !FileSharesFragment.isPublicGroup(share)) {
                        groupCount++;
                    }
                } while (entry.moveToNext());
            }
        }
    }

    @Override
    public boolean supportsFavorites() {
        return false;
    }

    /**
     * Return the formatted label using the given version.
     * @param file a DocLibrary entry
     * @param formatted a preformatted String
     * @param entryVersion True if we're using the version associated with the entry, false if
     *            we're using the local version information.
     */
    @Override
    protected String formatVersionLabel(final CommonFile file, final String formatted, final boolean entryVersion) {
        String version = entryVersion ? file.getVersionLabel() : file.getLocalVersionLabel();
        version = ConnectionsApplication.getUiConfig().formatVersion(version);
        return getString(R.string.files_versions_version_detail, version, formatted);
    }

    @Override
    protected boolean shouldSendMetrics() {
        // Loads the entry again from the page URI instead of using the entry field, then always
        // returns true after tracking the read event.
        DocLibraryEntry doclibEntry = DocLibraryFileHandler.loadEntry(getActivity(), getPageUri());

        // The tenant is looked up from the entry's community id and turned into the server URL
        // that is sent with the event.
        String tenantID = TenantLookup.getTenantId(getContext(), doclibEntry.getCommunityId());
        String serverUrl = ServerUrls.getServerUrl(getContext(), tenantID);

        EventTracker.trackEventWithCommunity(getActivity(), "ECM", "FILESUMMARY", "READ", doclibEntry.getId(), doclibEntry.getLabel(), serverUrl, null, doclibEntry.getLibraryId(), doclibEntry.getAuthor().getUserId(), doclibEntry.getCreated(), doclibEntry.getCommunityId());

        return true;
    }


    /**
     * Stop tracking the edited properties when request 101 is cancelled.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // Only request 101 is handled here, and it never reaches the parent, even when it
            // succeeds.
            case 101 :
                if (Activity.RESULT_CANCELED == resultCode) {
                    propertiesEdited = false;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);

        }
    }

    @Override
    protected boolean canShareFile(final CommonFile entry) {
        // Sharing is allowed when the entry's permission string grants access.
        return FileActions.isGrantAccess(FileActions.getPermissionsString(entry));
    }

    @Override
    protected boolean isFileSyncSupported() {
        // File sync, pinning and favorites are all turned off for library entries.
        return false;
    }

    @Override
    protected boolean isPinSupported() {
        return false;
    }
}
