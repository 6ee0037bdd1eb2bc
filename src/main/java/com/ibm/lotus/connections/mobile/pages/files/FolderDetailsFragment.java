/*
 * Shows one folder's header: icon, title, item count, visibility, pin and external badges, and
 * updated time. It offers folder actions through the options menu and through the shared file
 * creation menu. The folder is loaded through the page URI built from entryId. Each load finishes
 * in onEntryLoaded, which refreshes the options menu so visibility and enablement are recomputed
 * from the folder, its transaction state bits and its permission tokens. Until the folder arrives
 * entry is null, and the menu code hides items or skips work for that case. Creation items opened
 * here carry this folder's id, visibility, external flag and community id.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.pages.files.actions.FolderDelete;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.model.StorableModelObject;

public class FolderDetailsFragment extends EntryPageFragment {
    private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft 2015"
            + "    All Rights Reserved. US Government Users Restricted Rights - "
            + "Use, duplication or disclosure restricted by GSA ADP Schedule "
            + "Contract with Examplesoft.";

    @Override
    protected StorableModelObject createModel() {
        return createEntry();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Loader results go straight to onEntryLoaded, the single path that also refreshes the
        // menu.
        onEntryLoaded(loader, data);
    }

    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new FolderDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Bundle getApiParams() {
        Bundle args = new Bundle();
        // The folder id is the only API parameter, stored under the key "<arg1>".
        args.putString("<arg1>", entryId);

        return args;
    }

    @Override
    public int getTitleResId() {
        return R.string.files_folder;
    }

    @Override
    public int getContainerId() {
        return R.id.files_folder_details_container;
    }

    @Override
    public void onCreateFragmentMenu(final Menu menu, MenuInflater inflater) {
        // Creation items appear only when three conditions hold: nested folders are allowed, the
        // folder is loaded, and its permission string contains the AddChild token. populateMenu
        // does not read the inflater, so null is passed.
        if (ServerConfig.getCurrentInstance().isNestedFoldersAllowed() && (null != entry)
				&& EntryUtils.containsToken((FileActions.getPermissionsString((Folder) entry)), "AddChild")) {
            FilesMenus.populateMenu(this, menu, null);
        }
    }

    @Override
    public boolean handleFragmentMenuItem(MenuItem item) {
        // This runs for items added by populateMenu, which happens only once entry is loaded, so
        // the casts below have a folder to read.
        Bundle pageParams = new Bundle();
        pageParams.putString("com.ibm.lotus.connections.mobile.ParentFolderId", ((Folder) entry).getIdAsString());
        pageParams.putString("com.ibm.lotus.connections.mobile.ParentFolderVisibility", ((Folder) entry).getVisibility());
        Boolean isExternal = ((Folder) entry).getIsExternalAsBoolean();
        pageParams.putBoolean("com.ibm.lotus.connections.mobile.ParentFolderExternal",
                isExternal != null ? isExternal.booleanValue() : false);
        // The community id is only added for community folders; for other folders the key is
        // absent.
        if (isCommunityFolder((Folder) entry)) {
            pageParams.putString("communityId", getCommunityId((Folder) entry));
        }

        if (FilesMenus.handleMenuItem(this, item, pageParams)) {
            return true;
        } else {
            // Anything FilesMenus does not recognise goes to the base class.
            return super.handleFragmentMenuItem(item);
        }
    }

    @Override
    public void onEntryLoaded(Loader<Cursor> loader, Cursor cursor) {
        super.onEntryLoaded(loader, cursor);
        // Recomputes the options menu now that entry may have changed from null to a folder.
        refreshOptionsMenu();
    }

    @Override
    protected boolean shouldShowOptionsMenu() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.folder_details_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        Folder folder = (Folder) entry;

        // Relies on folder_details_menu, inflated in onCreateOptionsMenu, defining all six item
        // ids.
        MenuItem edit = menu.findItem(R.id.menuEdit);
        MenuItem share = menu.findItem(R.id.folderDetailsMenuShare);
        MenuItem delete = menu.findItem(R.id.menuDelete);
        MenuItem pin = menu.findItem(R.id.menuPin);
        MenuItem move = menu.findItem(R.id.menuMove);

        MenuItem info = menu.findItem(R.id.menuInfo);

        // Before the folder loads, every item is hidden and nothing else is evaluated.
        if (folder == null) {
            edit.setVisible(false);
            share.setVisible(false);
            delete.setVisible(false);
            pin.setVisible(false);
            move.setVisible(false);
            info.setVisible(false);
            return;
        }

        long entryState = folder.getTransactionStateAsLong();
        // Transaction state bit 11 blocks edit, share and delete. Bit 9 additionally blocks only
        // edit, and bit 12 only share.
        boolean pending = TransactionStateBits.hasState(entryState, 11);
        // Authorship compares the folder author's user id with the active person's. A folder with
        // no author counts as not authored.
        boolean authored = (folder.getAuthor() != null) ? folder.getAuthor().getUserId()
                .equals(AccountManager2.getActivePerson().getUserId()) : false;
        boolean pinned = EntryUtils.orDefault(folder.getPinnedAsBoolean(), false);

        // Example: an authored folder with bit 11 set shows Edit but disabled. A non-authored
        // folder lacking the EditProperties permission hides it.
        edit.setVisible(authored || (FileActions.hasEntryPermission(folder, "EditProperties")));
        edit.setEnabled(!pending && !TransactionStateBits.hasState(entryState, 9));

        // Sharing is never offered for community folders, whatever the permissions.
        share.setVisible(!isCommunityFolder(folder) && (authored || FileActions.hasEntryPermission(folder, "GrantAccess")));
        share.setEnabled(!pending && !TransactionStateBits.hasState(entryState, 12));

        delete.setVisible(authored || (FileActions.hasEntryPermission(folder, "Delete")));
        delete.setEnabled(!pending);

        // The pin item's title flips with the current pinned value; a missing value is treated as
        // unpinned.
        pin.setTitle(pinned ? R.string.files_context_unpin : R.string.files_context_pin);

        pin.setEnabled(!isCommunityFolder(folder));
        pin.setVisible(!isCommunityFolder(folder));

        // Move follows canMoveFolder, so it also disappears while offline.
        if (!canMoveFolder())
            move.setVisible(false);
        else
            move.setVisible(true);

        info.setVisible(true);
    }

    /**
     * Returns true only when four things hold: the folder is loaded, the network is connected,
     * nested folders are allowed, and the user is its author or holds the Delete permission. Any
     * failing check gives false.
     */
    public boolean canMoveFolder() {
        if (((entry != null && LotusUtils.isNetworkConnected(ConnectionsApplication.getAppContext()) && (ServerConfig.getCurrentInstance().isNestedFoldersAllowed())))) {
            if (FileActions.isAuthor((Folder) entry) || FileActions.hasEntryPermission((Folder) entry, "Delete")) {
                return true;
            } else {
                return false;
            }
        } else
            return false;
    }

    public boolean isCommunityFolder(Folder folder) {
        // Calling equals on the literal makes a null collection type yield false.
        return "community".equals(folder.getCollectionType());
    }

    public String getCommunityId(Folder folder) {
        return (isCommunityFolder(folder)) ? folder.getCommunityId() : null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Folder folder = (Folder) entry;
        // Handled items still fall through to super.onOptionsItemSelected, whose result is
        // returned for every item.
        switch (item.getItemId()) {
            case R.id.folderDetailsMenuShare:
                shareFolder(folder);
                break;
            case R.id.menuEdit:
                editFolder(folder);
                break;
            case R.id.menuDelete:
                confirmDelete(folder);
                break;
            case R.id.menuPin:
                // A pinned folder (null treated as unpinned) goes to editFolderMetadata; any other
                // goes to editFolderContent. Both calls pass the folder id.
                if (EntryUtils.orDefault(folder.getPinnedAsBoolean(), false)) {
                    FileActions.editFolderMetadata(getActivity(), folder.getIdAsString());
                } else {
                    FileActions.editFolderContent(getActivity(), folder.getIdAsString());
                }
                break;
            case R.id.menuMove:
                moveFolder(folder);
                break;
            case R.id.menuInfo:
                Intent infoIntent = new Intent(getActivity(), FolderInfo.class);
                // The info screen gets this fragment's own arguments, so it identifies the same
                // folder.
                infoIntent.putExtras(getArguments());
                this.startActivity(infoIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void moveFolder(Folder folder) {
        // The move dialog is given the folder's current parent id and the "collection" type.
        FileActions.showMoveDialog(getActivity().getSupportFragmentManager(), folder,
                FileActions.getParentId(folder), "collection");
    }

    @Override
    protected String getPageTitle() {
        // Returns null until the folder is loaded.
        return (entry != null) ? ((Folder) entry).getTitle().getText() : null;
    }

    @Override
    protected String getIconName() {
        return getResources().getResourceEntryName(R.drawable.ft_folder);
    }

    @Override
    public boolean supportsFavorites() {
        return true;
    }

    private void shareFolder(Folder folder) {
        getActivity().startActivity(FilesDataProvider.folderSharesIntent(getActivity(), folder));
    }

    @Override
    protected void onEntryChanged(StorableModelObject entry) {
        // The icon choice depends on both the collection type and the visibility.
        Folder folder = (Folder) entry;

        ((ImageView) contentView.findViewById(R.id.itemIcon)).setImageResource(FileActions.getListFolderIcon(
                folder.getCollectionType(), folder.getVisibility()));

        ((TextView) contentView.findViewById(R.id.itemTitle)).setText(FileActions.getFolderTitle(folder));

        // getItems() returns the count as text; it is parsed here to pick the plural form and fill
        // in the number. Example: "3" on a public, non-community folder gives the plural form for
        // 3, formatted with 3 and the display name of the public label.
        int items = Integer.parseInt(folder.getItems());
        String visibility = folder.getVisibility();
        // The label defaults to private. A community folder is labelled community whatever its
        // visibility. Otherwise "public" and "shared" pick their own labels, and any other value
        // stays private.
        String visibilityLabel = getString(R.string.visibility_private);

        if (isCommunityFolder(folder)) {
            visibilityLabel = getString(R.string.community);
        } else if ("public".equals(visibility)) {
            visibilityLabel = getString(R.string.visibility_public);
        } else if ("shared".equals(visibility)) {
        	visibilityLabel = getString(R.string.visibility_shared);
        }

        // The pin badge is looked up in the activity's view tree rather than in contentView. It is
        // shown only when pinned is non-null and true.
        ImageView flaggedImageView = (ImageView) getActivity().findViewById(R.id.itemFlagged);
        Boolean pinned = folder.getPinnedAsBoolean();
        flaggedImageView.setImageDrawable(getResources().getDrawable(R.drawable.pin));
        flaggedImageView.setVisibility(pinned != null && pinned.booleanValue() ? View.VISIBLE : View.GONE);

        ((TextView) contentView.findViewById(R.id.itemContent)).setText(getResources().getQuantityString(
                R.plurals.files_folder_files_visibility, items, items,
                ConnectionsApplication.getUiConfig().toDisplayName(visibilityLabel)));

        EntryUtils.bindUpdatedTime(contentView, folder);

        // The external badge shows only when the flag is present and true.
        contentView.findViewById(R.id.is_external).setVisibility(
                (folder.getIsExternal() == null || !folder.getIsExternalAsBoolean()) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is inflated without a parent, so the caller decides where it goes.
        return (ViewGroup) inflater.inflate(R.layout.folder_header, null);
    }

    protected Entry createEntry() {
        return new Folder();
    }

    @Override
    public Uri getPageUri() {
        // Both the loader and the delete dialog use this URI built from entryId.
        return FilesProvider.folderUri(entryId);
    }

    @Override
    protected String getSelection() {
        // Rows whose TITLE_TEXT is null are filtered out of the entry query.
        return "TITLE_TEXT NOT NULL";
    }

    private void editFolder(Folder folder) {
        Intent intent = new Intent(getActivity(), EditFolderForm.class);
        intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", folder.getId());
        startActivity(intent);
    }

    private void confirmDelete(Folder item) {
        // Servers that allow nested folders get a different confirmation message.
        int confirmMessageId = ServerConfig.getCurrentInstance().isNestedFoldersAllowed() ? R.string.files_confirm_delete_nested_folder : R.string.files_confirm_delete_folder;
        // The dialog is handed FolderDelete, the page URI as a string, and the folder.
        new ConfirmDialogBuilder<>().show(this, -1, confirmMessageId, true, true, FolderDelete.class,
                getPageUri().toString(), item);
    }
    
    @Override
	protected boolean shouldSendMetrics() {
		// Records a READ event for this folder and returns true. The replace calls bind to the
		// literal before concatenation, so service path "/files" and id "abc" give
		// "/files/FILE/abc". It reads the folder's author and title, so it needs a loaded folder.
		EventTracker.trackEventAndSearch(getContext(), EventTracker.FILES, "FOLDER",
				"READ", ((Folder) entry).getId(),
				((Folder) entry).getTitle().getText(),
				ServerConfig.getCurrentInstance().getServicePath("files") + "/<arg1>/<arg2>"
						.replace("<arg1>", "FILE").replace("<arg2>", ((Folder) entry).getId()),
				null, null, ((Folder) entry).getAuthor().getUserId(), (((Folder) entry).getPublished()), null, true);
		return true;
	}
}
