/*
 * Lists the members a folder is shared with, read from the folder-member URI of the page's entry
 * and sorted by role, then display name. Each time a cursor loads, the rows are scanned for the
 * active account holding the manager role. Only when one is found does long-pressing a row offer
 * to remove that share, and the folder's author is refused. Tapping a row opens the community,
 * profile or contact behind it. The folder itself is looked up by entry id on attach and when
 * state is restored, and it drives the title, the Share action and, for subfolders, a header with
 * a link to the parent folder.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.files.model.FolderMember;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.pages.contacts.ContactUtils;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.support.LocaleTextUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

/** Fragment showing the shares (members) of a folder in a listview. */
public class FolderSharesFragment extends BaseListFragment {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * Looked up by entry id in onAttach, and again in onCreate when state is restored. Methods
     * that read its title, author or visibility assume it was found.
     */
    private Folder folder;

    /**
     * Recomputed from each loaded cursor before the base class handles it, and gates the Remove
     * share context menu entry.
     */
    boolean isManager = false;

    /**
     * @category OVERRIDDEN_METHODS for <code>LoaderManager.LoaderCallbacks</code>
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Routes the loader result through onCursorLoaded so the manager check runs before the
        // base class handles the cursor.
        onCursorLoaded(loader, data);
    }
    // public void onLoadFinished(Loader loader, Object data) def

    /**
     *
     * @category PUBLIC_STATIC_METHOD
     */
    public static FolderSharesFragment newInstance(Bundle b) {
        // Arguments are set before loadArguments runs, so they are already in place when it is
        // called.
        FolderSharesFragment f = new FolderSharesFragment();
        f.setArguments(b);
        f.loadArguments(null);
        return f;
    } // public static FolderSharesFragment newInstance(Bundle b) def

    /**
     * @category INHERITED_METHOD_OVERRIDE
     */
    @Override
    public String getTitle3() {
        // Needs folder to be non-null, so it must not run before onAttach has loaded it.
        return getString(R.string.folder_sharing_title,
                         ConnectionsApplication.getUiConfig().formatText(folder.getTitle().getText()));
    } // public String getTitle3() def

    /**
     * @category INHERITED_METHOD_OVERRIDE
     */
    @Override
    public int getContainerId() {
        return R.id.files_folder_shares_container;
    } // public int getContainerId() def

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The folder is read once an activity exists, because the lookup uses it as its context.
        folder = loadFolder();
    } // public void onAttach(Activity activity) def

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            folder = loadFolder();
        }
    }

    /**
     * @category INHERITED_METHOD_OVERRIDE
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View retValue = super.onCreateView(inflater, container, savedInstanceState);
        // The transparent selector keeps rows from being highlighted on tap. Registering the list
        // enables the long-press menus built in onCreateContextMenu.
        listView.setSelector(android.R.color.transparent);
        registerContextMenu(listView);
        return retValue;
    } // public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) def


    /**
     * @category INHERITED_METHOD_OVERRIDE
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Only managers get the remove entry; the row's cursor is found from the context menu
        // position.
        if (isManager) {
            Cursor cursor = (Cursor) listView.getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
            if (null != cursor) {
                final FolderMember member = new FolderMember();
                // The member is read now, while the cursor is on that row, and captured for the
                // click listener, since the shared cursor may move before the entry is chosen.
                member.read(cursor);

                MenuItem item = menu.add(R.string.files_remove_share);
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        removeShare(member);
                        return true;
                    }
                });

            }
        }
    }

    private void removeShare(FolderMember member) {
        // The folder author is taken from the fragment arguments. With no arguments or no author,
        // no share is protected.
        Person author = getArguments() == null ? null : (Person) getArguments().getParcelable("com.ibm.lotus.connections.mobile.authorExtra");
        // Example: picking the member whose UUID equals the author's user id only shows a toast.
        // Any other member goes to FileActions.removeFolderMember along with the extra data
        // argument.
        if (author != null && member.getUuid().equals(author.getUserId())) {
            Toast.makeText(getActivity(), getString(R.string.err_cannot_remove_author_share), Toast.LENGTH_LONG).show();
        } else {
            FileActions.removeFolderMember(getActivity(), member, getExtraData());
        }
    }

    /**
     * @category INHERITED_METHOD_OVERRIDE
     */
    @Override
    public void onItemClick(ExtendedListView listView_, View view, int position, long id) {
        Cursor cursor = (Cursor) listView_.getItemAtPosition(position);
        if (null != cursor) {
            FolderMember member = new FolderMember();
            member.read(cursor);
            // Community UUIDs carry a members@ prefix, and its length, 8, is cut off:
            // "members@abc" opens community "abc".
            if ("community".equals(member.getType())) {
                // remove "members@"
                String uuid = member.getUuid().substring("members@".length());
                CommunityUtils.openCommunity(view.getContext(), uuid);
            }
            else if ("user".equals(member.getType()) && ServerConfig.getCurrentInstance().hasService("profiles")) {
                ProfileHelper.openProfile(view.getContext(), member.getUuid());
            }
            else if ("user".equals(member.getType()) && ServerConfig.getCurrentInstance().isLotusLiveEnvironment()
                    && ServerConfig.getCurrentInstance().hasService("people")) {
            	String title = member.getDisplayname();
            	ContactUtils.startShowContactWithName(getActivity(), ContactUtils.buildUserUri(member.getUuid()), title);
            }
        }
    } // public void onItemClick(ExtendedListView listView_,  View view, int position, long id )  def

    /**
     * @category INHERITED_METHOD_OVERRIDE
     */
    @Override
    public void bindItem(StorableModelObject so, View view) {
        FolderMember member = (FolderMember) so;
        // Only "user" members get a profile photo. Every other type is drawn as a community, whose
        // icon opens the community named by the UUID without its members@ prefix.
        boolean userType = "user".equals(member.getType());

        ImageView iv = (ImageView) view.findViewById(R.id.itemIcon);
        if (userType) {
            ProfileHelper.loadProfilePhoto(iv, member.getUuid());
        }
        else {
            iv.setImageResource(R.drawable.item_community);
            CommunityUtils.setOpenOnClick(iv, member.getUuid().substring("members@".length()));
        }

        // The anonymous-user UUID is not shown by display name but as the org or public sharing
        // label, chosen by isShareFilesAllowed.
        String name = "anonymous-user".equals(member.getUuid())
                    ? ServerConfig.getCurrentInstance().isShareFilesAllowed()
                               ? getString(R.string.files_sharing_org)
                               : getString(R.string.files_sharing_public)
                    : member.getDisplayname();
        ((TextView) view.findViewById(R.id.itemTitle)).setText(name);

        String role = member.getRole();
        // Known roles map to localized labels, with manager shown as owner; any other role value
        // is shown as is.
        String label = "manager".equals(role) ? getString(R.string.owner)
                     : "reader".equals(role) ? getString(R.string.reader)
                     : "contributor".equals(role) ? getString(R.string.files_sharing_contributor)
                     : "editor".equals(role) ? getString(R.string.editor) : role;
        ((TextView) view.findViewById(R.id.itemContent)).setText(label);

        // The updated row of the item layout is hidden for members.
        view.findViewById(R.id.itemUpdatedRow).setVisibility(View.GONE);
    } // public void bindItem(StorableModelObject so, View view) def


    /**
     * @category OVERRIDDEN_METHOD
     */
    @Override
    protected String getSortOrder() {
        // ROLE sorts in descending string order, so the groups come as reader, manager, editor,
        // contributor, each ordered by display name.
        return "ROLE DESC, DISPLAYNAME";
    } // protected String getSortOrder() def


    /**
     * @category OVERRIDDEN_METHOD
     */
    @Override
    protected StorableModelObject createModel() {
        return new FolderMember();
    } // protected StorableModelObject createModel() def


    /**
     * @category OVERRIDDEN_METHOD
     */
    @Override
    public Uri getPageUri() {
        // entryId is the id that loadFolder also uses, so the cursor holds that folder's members.
        return FilesProvider.folderMemberUri(entryId);
    } // public Uri getPageUri() def

    /**
     * @category OVERRIDDEN_PUBLIC_METHOD
     */
    @Override
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        // The flag is set before super is called, so whatever the base class rebuilds from this
        // cursor sees the current value.
        isManager = isCurrentUserManager(cursor);
        // now call the super.onCursorLoaded
        super.onCursorLoaded(loader, cursor);
    };

    /**
     *
     * @category PROTECTED_CONCRETE_METHOD
     */
    protected synchronized boolean isCurrentUserManager(Cursor cursor) {
        // Compares each row's UUID with the active account's user id. It returns true at the first
        // matching row whose ROLE is manager, and false for an empty cursor or when no row
        // matches.
        String userId = AccountManager2.getActiveAccount().getUserId();
        int uuidIndex = cursor.getColumnIndex("UUID");
        // The scan moves the cursor's position; moveToFirst returning false means there are no
        // rows.
        if (cursor.moveToFirst()) {
            do {
                if (userId.equals(cursor.getString(uuidIndex))) {
                    int roleIndex = cursor.getColumnIndex("ROLE");
                    if ("manager".equals(cursor.getString(roleIndex))) {
                        return true;
                    }
                }
            } while (cursor.moveToNext());
        }
        
        return false;
    }

    /**
     * @category INHERITED_METHOD_OVERRIDE
     */
    @Override
    protected boolean shouldShowOptionsMenu() {
        return false;
    } // protected boolean shouldShowOptionsMenu() def

    /**
     * @category INHERITED_METHOD_OVERRIDE
     */
    @Override
    public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
        super.onCreateFragmentMenu(menu, inflater);
        if (getActivity() != null && folder != null) {
            // When transaction state bit 11 is set, the Share item is left out.
            if (TransactionStateBits.hasState(folder.getTransactionStateAsLong(), 11)) {
                return;
            }

            boolean isOwner = folder.getAuthor().getUserId().equals(AccountManager2.getActivePerson().getUserId());
            boolean canGrantAccess = FileActions.hasEntryPermission(folder, "GrantAccess");

            // hide the share button if no permission (only top-level folder can be shared)
            if ((isOwner || canGrantAccess) && !hasAncestors()) {
                // Share is offered to the owner or to anyone with GrantAccess, and only on folders
                // without ancestors. R.string.share doubles as the item id, and the title is
                // empty, so only the icon shows.
                menu.add(Menu.NONE, R.string.share, Menu.NONE, "").setIcon(R.drawable.ic_add_light);
            }
        }
    } // public void onCreateFragmentMenu( Menu menu, MenuInflater inflater) def


    /**
     * @category INHERITED_METHOD_OVERRIDE
     */
    @Override
    public boolean handleFragmentMenuItem(MenuItem item) {
        // The item id is not checked: any item reaching here opens the share dialog. Sharing
        // counts as restricted unless visibility is exactly "public", and a null external flag
        // counts as false.
        boolean restricted = !"public".equals(folder.getVisibility());
        boolean external = folder.getIsExternalAsBoolean() != null ? folder.getIsExternalAsBoolean().booleanValue() : false;
        FolderShareDialog dlg = FolderShareDialog.newInstance(FilesProvider.folderUri(getEntryId()), restricted, folder.getAuthor().getUserId(), external, FileActions.getPermissionsString(folder));
        dlg.show(getFragmentManager(), "folderShareDialog");
        return true;
    } // public boolean handleFragmentMenuItem(MenuItem item) def

    @Override
    protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setupView(inflater, container, savedInstanceState);

        // The header is added only for subfolders where the user holds AddChild. Its text names
        // the first entry of the ancestor list, and its link opens the parent folder.
        if (hasAncestors() && FileActions.hasEntryPermission(loadFolder(), "AddChild")) {
            listView.setHeaderDividersEnabled(true);

            View header = inflater.inflate(R.layout.folder_shares_header, null, false);
            TextView permissionsText = (TextView)header.findViewById(R.id.subFolderPermissionsText);
            permissionsText.setText(getString(R.string.folder_sharing_root_permission,
                                              ConnectionsApplication.getUiConfig().formatText(loadFolder().getAncestors().get(0).getTitle())));

            TextView takeMeThere = (TextView) header.findViewById(R.id.takeMeThereText);
            takeMeThere.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the folder field rather than loadFolder(), so the link follows the
                    // folder read at attach or restore time.
                    startActivity(FilesDataProvider.parentFolderIntent(getActivity(), folder));
                };
            });

            if (LocaleTextUtils.isGreek()) {
                takeMeThere.setAllCaps(false);
            }

            listView.addHeaderView(header);
        }
    }

    private Folder loadFolder() {
        // Queries by the page's entry id on each call with the current activity as context, so it
        // needs an attached fragment.
        return FileActions.getFolderById(getActivity(), getEntryId());
    }

    private String getExtraData() {
        // Assumes arguments were set, as newInstance does.
        return getArguments().getString("extra_data");
    }

    private boolean hasAncestors() {
        // A null folder or null ancestor list counts as having no ancestors, the same as an empty
        // list.
        return folder != null &&
               folder.getAncestors() != null &&
               folder.getAncestors().size() > 0;
    }
}
