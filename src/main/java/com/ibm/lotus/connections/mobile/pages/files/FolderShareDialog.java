/*
 * Shows a list dialog of ways to share a folder and starts the chosen flow on the share URI given
 * to newInstance. onCreateDialog builds a title list for display order and a map from title to
 * action; a click looks the action up by the clicked title. People and groups always appear,
 * community sharing depends on the server's service and capability, and at most one organization
 * or public option is added, chosen by server settings and the folder's private flag.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class FolderShareDialog extends ForwardingDialogFragment {

	/**
	 * allowEmptySelection is always stored as false here; the permissions string is read later,
	 * when the community option is clicked.
	 */
	public static FolderShareDialog newInstance(Uri fileShareUri, boolean isFilePrivate, String fileSharesAuthorUserId, boolean isExternal, String permissions) {
		FolderShareDialog dialog = new FolderShareDialog();
		Bundle args = new Bundle();
		args.putParcelable("com.ibm.lotus.connections.mobile.fileShareUri", fileShareUri);
		args.putBoolean("com.ibm.lotus.connections.mobile.fileIsPrivateExtra", isFilePrivate);
		args.putString("com.ibm.lotus.connections.mobile.fileSharesAuthorUserId", fileSharesAuthorUserId);
		args.putBoolean("isExternal", isExternal);
		args.putBoolean("com.ibm.lotus.connections.mobile.allowEmptySelectionExtra", false);
		args.putString("permissions", permissions);
		dialog.setArguments(args);
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Params
		Bundle args = getArguments();
		final boolean isFilePrivate = args.getBoolean("com.ibm.lotus.connections.mobile.fileIsPrivateExtra");
		final String fileSharesAuthorUserId = args.getString("com.ibm.lotus.connections.mobile.fileSharesAuthorUserId");
		final boolean isExternal = args.getBoolean("isExternal");
		final boolean allowEmptySelection = args.getBoolean("com.ibm.lotus.connections.mobile.allowEmptySelectionExtra", false);
		
		// Action and title items setup; they need to be in sync 
		final HashMap<CharSequence, ShareAction> actions = new HashMap<CharSequence, ShareAction>(3);
		// The map is keyed by title text, so titles must differ: equal titles would let one action
		// replace the other while both rows still show.
		final ArrayList<CharSequence> titles = new ArrayList<CharSequence>(3);

		actions.put(getString(R.string.files_sharing_dialog_people), new ShareAction() {
			@Override
			public void perform(Context context, Uri uri) {
				FileActions.startFolderSharing(getActivity(), uri, false, null, fileSharesAuthorUserId, isExternal);
			}
		});
		titles.add(getString(R.string.files_sharing_dialog_people));

		actions.put(getString(R.string.files_sharing_dialog_groups), new ShareAction() {
			@Override
			public void perform(Context context, Uri uri) {
				FileActions.startFolderGroupSharing(getActivity(), uri, false, null);
			}
		});
		titles.add(getString(R.string.files_sharing_dialog_groups));

		// Offered only when the server lists the communities service and reports capability 4.
		if (ServerConfig.getCurrentInstance().hasService("communities") 
				&& ServerConfig.getCurrentInstance().hasCapability(4)) {
			
			actions.put(ServerConfig.getStringFromResources(getResources(), R.string.share_with_communities), new ShareAction() {
				@Override
				public void perform(Context context, Uri uri) {
					// Grant rights come from the permissions argument, checked for a GrantAccess
					// token at click time.
					boolean mayAclEntry = EntryUtils.containsToken(getArguments().getString("permissions"), "GrantAccess");
					FileActions.startCommunitySharing(getActivity(), uri, allowEmptySelection, isFilePrivate, isExternal, mayAclEntry);
				}
			});
			titles.add(ServerConfig.getStringFromResources(getResources(), R.string.share_with_communities));
		}

		// Only enable one of the Files options
		if (ServerConfig.getCurrentInstance().isShareFilesAllowed()) {
			// If file sharing is allowed the organization option is added; otherwise the public
			// option when both public settings allow it; otherwise neither. A private folder gets
			// the share label, a non-private one the remove label.
			addOption(actions, titles, isFilePrivate, isFilePrivate ? getString(R.string.files_sharing_dialog_my_org) :
					getString(R.string.files_sharing_dialog_remove_org));
		} else if (ServerConfig.getCurrentInstance().isPublicFilesAllowed() && ServerConfig.getCurrentInstance().isShareWithPublicAllowed()) {
			addOption(actions, titles, isFilePrivate, isFilePrivate ? getString(R.string.files_sharing_dialog_public) :
					getString(R.string.files_sharing_dialog_remove_public));
		}

		// Array order matches titles, so the clicked index maps back to its title.
		final CharSequence[] sequences = titles.toArray(new CharSequence[titles.size()]);

		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.folder_sharing_dialog_title)
		.setItems(sequences, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Finds the action by the clicked title and reads the share URI from the arguments
				// at click time.
				actions.get(sequences[which]).perform(getActivity(),getShareUri());
			}
		}).create();
	}

	/**
	 * The action casts the host activity to FileUriListener, so a host that does not implement it
	 * throws ClassCastException on click.
	 */
	private void addOption(HashMap<CharSequence, ShareAction> actions, ArrayList<CharSequence> titles, final boolean isPrivate, String title) {
		titles.add(title);
		actions.put(title, new ShareAction() {
			@Override
			public void perform(Context context, Uri uri) {
				((FileUriListener) getActivity()).onUriSelected(uri, isPrivate);
			}
		});
	}

	private Uri getShareUri() {
		return getArguments().getParcelable("com.ibm.lotus.connections.mobile.fileShareUri");
	}

	private static interface ShareAction {
		public void perform(Context context, Uri uri);
	}
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015 " +
	"   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
}
