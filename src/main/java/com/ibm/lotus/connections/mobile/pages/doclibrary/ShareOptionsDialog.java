/*
 * Builds a list dialog of sharing choices for a file: share with people, share with groups and,
 * depending on the current user's share on the file, one option that either shares with community
 * members or removes public sharing. newInstance packs the caller tag, the shares URI, the
 * author's user id, the community id and the permission string into the arguments. onCreateDialog
 * loads the user's share, then each add method appends a label to the ordered item list and maps
 * that same label to a ShareOptionAction. A tap looks up the action by its label and applies it to
 * the shares URI.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryShare;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareOptionsDialog extends ForwardingDialogFragment
{
    private static final String COPYRIGHT =
            "Licensed Materials - Property of Examplesoft, 5724-S68, " +
                    "Copyright Examplesoft 2015    All Rights Reserved. " +
                    "US Government Users Restricted Rights - Use, duplication or" +
                    " disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

    private DocLibraryShare share;
    private ShareOptionAction unshareAction;

    /**
     * Reads the entry's author and community id here, so the entry and its author must be
     * non-null.
     */
    public static ShareOptionsDialog newInstance(
            Fragment caller, DocLibraryEntry entry, String permission, Uri fileUri)
    {
        ShareOptionsDialog dialog = new ShareOptionsDialog();

        Bundle args = new Bundle();
        args.putString("parentFragmentTag", caller.getTag());
        args.putParcelable("com.ibm.lotus.connections.mobile.fileShareUri", fileUri);
        args.putString("com.ibm.lotus.connections.mobile.fileSharesAuthorUserId", entry.getAuthor().getUserId());
        args.putString("com.ibm.lotus.connections.mobile.containerIdExtra", entry.getCommunityId());
        args.putString("permissions", permission);

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle arguments = getArguments();
        String containerId = arguments.getString("com.ibm.lotus.connections.mobile.containerIdExtra");
        // share must be loaded before addShareOption runs, because that method picks its option
        // from the share's role and the unshare action sends this field.
        share = DocLibraryFileHandler.loadShareForUser(getActivity(), getShareUri(), containerId);

        // Actions are keyed by label text while items keeps the display order, so each label must
        // be distinct for a tap to reach its own action. The order is people, groups, then the
        // optional share option, giving two or three rows.
        final HashMap<CharSequence, ShareOptionAction> options = new HashMap<>(3);
        ArrayList<CharSequence> items = new ArrayList<>(3);

        addPeopleOption(arguments, options, items);
        addGroupsOption(arguments, options, items);
        String publicOption = getString(R.string.share_community_members);
        String removePublicSharing = getString(R.string.files_sharing_dialog_remove_public);
        addShareOption(arguments, options, items, publicOption, removePublicSharing);

        final CharSequence[] itemArray = items.toArray(new CharSequence[items.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.files_sharing_dialog_title)
                .setItems(itemArray, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int item)
                    {
                        // The tapped index is turned back into its label and then into its action,
                        // which receives the shares URI from the arguments.
                        ShareOptionAction action = options.get(itemArray[item]);
                        action.apply(getShareUri());
                    }
                });

        return builder.create();
    }

    private void addShareOption(final Bundle arguments, HashMap<CharSequence, ShareOptionAction> options, ArrayList<CharSequence> items, String publicOption, String removePublicSharing)
    {
        // Created once per dialog instance and reused if the dialog is rebuilt; it sends whatever
        // the share field holds at the time of the tap.
        if (unshareAction == null)
        {
            unshareAction = new ShareOptionAction()
            {
                public void apply(Uri uri)
                {
                    DocLibraryFileHandler.sendShare(getActivity(), share, uri);
                }
            };
        }

        // A reader or contributor share offers the community-members option, an editor share
        // offers removal of public sharing, and any other share offers neither. Both options also
        // need GrantAccess, and both labels run the same send action.
        if (DocLibraryFileHandler.isReaderShare(share) || DocLibraryFileHandler.isContributorShare(share))
        {
            String permissions = arguments.getString("permissions");

            if (EntryUtils.containsToken(permissions, "GrantAccess"))
            {
                options.put(publicOption, unshareAction);
                items.add(publicOption);
            }
        }
        else if (DocLibraryFileHandler.isEditorShare(share))
        {
            String permissions = arguments.getString("permissions");

            // canRemovePublicSharing defaults to true when absent, and newInstance never sets it.
            if (arguments.getBoolean("canRemovePublicSharing", true) && EntryUtils.containsToken(permissions, "GrantAccess"))
            {
                options.put(removePublicSharing, unshareAction);
                items.add(removePublicSharing);
            }
        }
    }

    private void addGroupsOption(final Bundle arguments, HashMap<CharSequence, ShareOptionAction> options, ArrayList<CharSequence> items)
    {
        ShareOptionAction groupsShareAction = new ShareOptionAction()
        {
            public void apply(Uri uri)
            {
                // Permissions are read at tap time from the dialog arguments. This path passes
                // both the GrantAccess and EditProperties flags and starts the sharing screen for
                // a result.
                Bundle bundle = getArguments();
                String permissions = bundle.getString("permissions");

                boolean hasGrantAccess = EntryUtils.containsToken(permissions, "GrantAccess");
                boolean hasEditProperties = EntryUtils.containsToken(permissions, "EditProperties");

                DocLibraryFileHandler.startSharingActivityForResult(getActivity(), uri, hasGrantAccess, hasEditProperties, arguments.getString("com.ibm.lotus.connections.mobile.containerIdExtra"));
            }
        };

        String sharePepsOption = getString(R.string.files_sharing_dialog_groups);
        options.put(sharePepsOption, groupsShareAction);
        items.add(sharePepsOption);
    }

    private void addPeopleOption(final Bundle arguments, HashMap<CharSequence, ShareOptionAction> options, ArrayList<CharSequence> items)
    {
        ShareOptionAction peopleShareAction = new ShareOptionAction()
        {
            public void apply(Uri uri)
            {
                Bundle bundle = getArguments();
                String permissions = bundle.getString("permissions");

                // Unlike the groups path, only the EditProperties flag is passed, together with
                // the file author's user id and the community id.
                boolean hasEditProeprties = EntryUtils.containsToken(permissions, "EditProperties");
                DocLibraryFileHandler.startSharingActivity(getActivity(), uri, hasEditProeprties, arguments.getString("com.ibm.lotus.connections.mobile.fileSharesAuthorUserId"), arguments.getString("com.ibm.lotus.connections.mobile.containerIdExtra"));
            }
        };

        String sharePepsOption = getString(R.string.files_sharing_dialog_people);
        options.put(sharePepsOption, peopleShareAction);
        items.add(sharePepsOption);
    }

    private Uri getShareUri()
    {
        Bundle arguments = getArguments();
        return (Uri) arguments.getParcelable("com.ibm.lotus.connections.mobile.fileShareUri");
    }

    public static abstract interface ShareOptionAction
    {
        public abstract void apply(Uri uri);
    }
}
