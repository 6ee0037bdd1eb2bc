/*
 * Lists the people, groups and community roles that a document library file or folder is shared
 * with. The rows come from the provider URI that getPageUri builds from the fragment arguments and
 * are sorted by name. bindItem turns each row into an icon, a display name and a localized role,
 * and a tap on a user opens their profile or contact card, depending on which services the server
 * offers. Users whose permission string holds the GrantAccess token get a long-press remove
 * action, run as a DocLibraryShareRemoveTask through EditService, and an add item in the options
 * menu that opens ShareOptionsDialog.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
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

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryShare;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.contacts.ContactUtils;
import com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit.DocLibraryShareRemoveTask;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

public class FileSharesFragment extends BaseListFragment
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, "
            + "Copyright Examplesoft 2015    All Rights Reserved. "
            + "US Government Users Restricted Rights - Use, duplication or"
            + " disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

    /**
     * The bundle must carry the container id, the entry id and the optional folder flag that
     * getPageUri reads, and it may carry the permission string.
     */
    public static FileSharesFragment newInstance(Bundle bundle)
    {
        FileSharesFragment fragment = new FileSharesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getContainerId()
    {
        return R.id.files_file_shares_container;
    }

    @Override
    protected int getTitleResId()
    {
        return R.string.files_detail_view_sharing;
    }

    @Override
    public void bindItem(StorableModelObject item, View v)
    {
        DocLibraryShare share = (DocLibraryShare) item;

        ImageView imageItemIcon = (ImageView) v.findViewById(R.id.itemIcon);
        TextView tItemTitle = (TextView) v.findViewById(R.id.itemTitle);

        // Only users have profile photos; every other member type gets the community icon.
        if ("user".equals(share.getMemberType()))
        {
            ProfileHelper.loadProfilePhoto(imageItemIcon, share.getId());
            tItemTitle.setText(share.getName());
        }
        else
        {
            imageItemIcon.setImageResource(R.drawable.item_community);
            // The public group gets its label. Community members and owners get localized labels,
            // and any other member shows its raw name.
            tItemTitle.setText( isPublicGroup(share) ? getString(R.string.files_sharing_public) : "communityMember".equals(share.getMemberType()) ? getString(R.string.community_members) : "communityOwner".equals(share.getMemberType()) ? getString(R.string.community_owners) : share.getName());
        }

        TextView tItemContent = (TextView) v.findViewById(R.id.itemContent);
        String roleName = share.getRole();

        // Role matching ignores case, so "Reader" and "READER" both map to the localized reader
        // label. A role outside the three known ones is shown as sent.
        if ("reader".equalsIgnoreCase(roleName))
        {
            roleName = getString(R.string.reader);
        }
        else if ("contributor".equalsIgnoreCase(roleName))
        {
            roleName = getString(R.string.files_sharing_contributor);
        }
        else if ("owner".equalsIgnoreCase(roleName))
        {
            roleName = getString(R.string.owner);
        }

        tItemContent.setText(roleName);
    }

    /**
     * A group counts as public when its name is "#AUTHENTICATED-USERS" or its id matches the fixed
     * id.
     */
    static boolean isPublicGroup(DocLibraryShare share)
    {
        return "group".equals(share.getMemberType())
                && ("#AUTHENTICATED-USERS".equals(share.getName()) || "$IC-T-I-a".equals(share.getId()));
    }

    @Override
    protected StorableModelObject createModel()
    {
        return new DocLibraryShare();
    }

    @Override
    public Uri getPageUri()
    {
        // A missing folder flag counts as false, so the file shares URI is used unless the caller
        // marks the entry as a folder.
        String containerId = getArguments().getString("com.ibm.lotus.connections.mobile.containerIdExtra");
        String entryId = getArguments().getString("com.ibm.lotus.connections.mobile.entryIdExtra");
        boolean isFolder = getArguments().getBoolean("com.ibm.lotus.connections.mobile.isFolderExtra", false);

        return isFolder ? DocLibraryProvider.buildFolderSharesUri(containerId, entryId) : DocLibraryProvider.buildSharesUri(containerId, entryId);
    }

    @Override
    protected String getSortOrder()
    {
        return "NAME ASC";
    }

    @Override
    public void onItemClick(ExtendedListView l, View v, int position, long id)
    {
        // Each tapped row is read into a fresh DocLibraryShare, and only user members react to a
        // tap.
        Cursor cursor = (Cursor) l.getItemAtPosition(position);

        if (cursor != null)
        {
            DocLibraryShare share = new DocLibraryShare();
            share.read(cursor);

            // The profiles service wins when it is present. The contact card is tried only when
            // that service is absent and both the environment check and the people service check
            // pass. Non-user members, and servers offering neither path, do nothing.
            if (ServerConfig.getCurrentInstance().hasService("profiles") && "user".equals(share.getMemberType()))
            {
                ProfileHelper.openProfile(v.getContext(), share.getId());
            }
            else if ((ServerConfig.getCurrentInstance().isLotusLiveEnvironment()) && (ServerConfig.getCurrentInstance().hasService("people")) && "user".equals(share.getMemberType()))
            {
                String contactUri = ContactUtils.buildUserUri(share.getId());
                ContactUtils.startShowContactWithName(getActivity(), contactUri, share.getName());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // A transparent selector removes tap highlighting, and registering the list lets long
        // presses reach onCreateContextMenu.
        listView.setSelector(android.R.color.transparent);
        registerContextMenu(listView);

        return v;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Without GrantAccess in the permission string no remove item is added, so the context
        // menu keeps only what the superclass put in.
        if (EntryUtils.containsToken(getPermission(), "GrantAccess"))
        {
            Cursor cursor = (Cursor) listView.getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);

            if (cursor != null)
            {
                final DocLibraryShare share = new DocLibraryShare();
                share.read(cursor);

                // Public groups, community member entries and shares whose role is exactly "Owner"
                // cannot be removed. This role test is case-sensitive, unlike the role labelling
                // in bindItem.
                if (!isPublicGroup(share) && !"communityMember".equals(share.getMemberType()) && !"Owner".equals(share.getRole()))
                {
                    menu.add(R.string.files_remove_share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                    {
                        public boolean onMenuItemClick(MenuItem item)
                        {
                            // The current user's own share is refused with a toast instead of a
                            // remove request.
                            if (AccountManager2.getActivePerson().getUserId().equals(share.getId()))
                            {
                                Toast.makeText(getActivity(), getString(R.string.err_cannot_remove_own_share), Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                // The remove request targets the page URI with the share id
                                // appended as the last path segment; for share id u1 the URI
                                // becomes the shares URI followed by /u1. The container id is
                                // passed as extra data.
                                Uri shareUri = getPageUri().buildUpon().appendPath(share.getId()).build();
                                Intent intent = EditService.createIntentForUri(getActivity(), DocLibraryShareRemoveTask.class, shareUri, share);

                                intent.putExtra("extra_data", containerId);
                                getActivity().startService(intent);
                            }

                            return true;
                        }
                    });
                }
            }
        }
    }

    @Override
    protected boolean shouldShowOptionsMenu()
    {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater mi)
    {
        super.onCreateOptionsMenu(menu, mi);

        // Skipped while detached, since buildFavoriteItem needs the activity's content resolver.
        if (getActivity() != null)
        {
            // The add item appears only for a loaded entry that is not a folder, has no
            // transaction state bits set, is not in the draft category and whose permission string
            // contains GrantAccess.
            DocLibraryEntry entry = buildFavoriteItem();

            if (entry != null && !TransactionStateBits.hasAnyStateSet(entry.getTransactionStateAsLong()) && !Boolean.TRUE.equals(entry.getIsFolderAsBoolean()))
            {
                String category = entry.getCategory();
                if (!"draft".equalsIgnoreCase(category))
                {
                    if (EntryUtils.containsAnyToken(getPermission(), new String[] { "GrantAccess" }))
                    {
                        mi.inflate(R.menu.add_menu, menu);
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_add)
        {
            // Passes this fragment as the caller so the dialog records its tag, along with the
            // freshly loaded entry, the permission string and this page's shares URI.
            ShareOptionsDialog.newInstance(this, buildFavoriteItem(), getPermission(), getPageUri()).show(getFragmentManager(), "fileShareDialog");

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the entry for the fragment's containerId and entryId, reading only the first row. It
     * returns null when the query gives no cursor or no rows, and the cursor is closed in finally
     * so a failed read does not leave it open.
     */
    private DocLibraryEntry buildFavoriteItem()
    {
        DocLibraryEntry file = null;
        Uri entryUri = DocLibraryProvider.buildLibraryEntryUri(containerId, entryId);
        Cursor cursor = null;

        try
        {
            cursor = getActivity().getContentResolver().query(entryUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                file = new DocLibraryEntry();
                file.read(cursor);
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return file;
    }

    private String getPermission()
    {
        // Falls back to an empty string when there are no arguments or no permission key, so
        // callers always receive a non-null string.
        return getArguments() == null ? "" : getArguments().getString("permission", "");
    }
}
