/*
 * Builds a list dialog of sharing targets for one file or a set of files. People is always offered
 * and communities when the server has that service. One organization or public share/unshare entry
 * is added when server settings and the caller's permissions allow it. Both factories store their
 * inputs in fragment arguments. onCreateDialog rebuilds a map from each visible label to a
 * ShareListener, and a tap looks up the label and calls that listener with the share URI from the
 * arguments.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.files.model.FileShare;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class SharingDialog extends ForwardingDialogFragment  {

    private static final String COPYRIGHT = "Licensed Materials - Property of ExampleCo, " +
    "5724-S68, " +
    "Copyright ExampleCo 2015 " +
    "   All Rights Reserved. US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
    "Contract with ExampleCo.";

	private ShareListener shareListener;

	public static SharingDialog newInstanceForFile(Fragment target, File file, String permissions) {
		
		SharingDialog dlg = new SharingDialog();
		
		Uri shareUri = FilesProvider.fileShareUri(
				file.getLibraryId(), file.getId());
		// Any visibility other than exactly "public", including null, counts as private.
		boolean isPrivate = !"public".equals(file.getVisibility());
		
		Bundle args = new Bundle();

		String tag = target.getTag();
		
		args.putString("parentFragmentTag", tag);
				
		args.putParcelable("com.ibm.lotus.connections.mobile.fileShareUri", shareUri);
		args.putBoolean("com.ibm.lotus.connections.mobile.fileIsPrivateExtra", isPrivate);
		// A null external flag is stored as false.
		args.putBoolean("isExternal", file.getIsExternalAsBoolean()!=null ? file.getIsExternalAsBoolean() : false);
		args.putString("com.ibm.lotus.connections.mobile.fileSharesAuthorUserId", file.getAuthor().getUserId());
		args.putString("permissions", permissions);
		
		dlg.setArguments(args);
		
		return dlg;
	}
	
	/**
	 * 
	 * create dialog instance only for sharing two or more files, not for detail page.
	 * @param isPrivate - indicate whether to support share to public. when multi share files, 
	 * if there are private file in share files set it into true
	 * @param peopleShares - not null for two or more files
	 * @param communityShares -not null for two or more files
	 * @param listener - could be null
	 */
	public static SharingDialog newInstance(Fragment target, boolean isPrivate, boolean isExternal, boolean canRemovePublicSharing, String permissions, ArrayList<FileShare> peopleShares, ArrayList<FileShare> communityShares, ShareListener listener) {		
		
		SharingDialog dlg = new SharingDialog();		
				
		Bundle args = new Bundle();

		String tag = target.getTag();		
		args.putString("parentFragmentTag", tag);
		// Multi-file sharing allows an empty selection; newInstanceForFile never sets this key, so
		// single-file sharing reads the false default.
		args.putBoolean("com.ibm.lotus.connections.mobile.allowEmptySelectionExtra", true);
		args.putBoolean("com.ibm.lotus.connections.mobile.fileIsPrivateExtra", isPrivate);
		args.putBoolean("isExternal", isExternal);
		args.putString("permissions", permissions);
		args.putBoolean("canRemovePublicSharing", canRemovePublicSharing);
		args.putParcelableArrayList("peopleShares", peopleShares);
		// No share URI is stored by this factory, so getShareUri yields null and every listener
		// receives null here.
		args.putParcelableArrayList("communityShares", communityShares);
		
		// The listener is kept only in a field, not in the arguments, so after recreation it is
		// null and addShareOption installs the default public-share listener.
		dlg.shareListener = listener;
		
		dlg.setArguments(args);
		
		return dlg;
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Bundle args = getArguments();
		
		final boolean isPrivate = args.getBoolean("com.ibm.lotus.connections.mobile.fileIsPrivateExtra");
		final boolean isExternal = args.getBoolean("isExternal");
		final boolean allowEmptySelection = args.getBoolean("com.ibm.lotus.connections.mobile.allowEmptySelectionExtra", false);

		final String authorUserId = args.getString("com.ibm.lotus.connections.mobile.fileSharesAuthorUserId");
		
		// Labels are the map keys, so options with identical text would replace each other; names
		// keeps the order in which options are shown.
		final HashMap<CharSequence, ShareListener> map = new HashMap<CharSequence, ShareListener>(3);
		final ArrayList<CharSequence> names = new ArrayList<CharSequence>(3);
		
		map.put(getString(R.string.files_sharing_dialog_people), new ShareListener() {
			@Override
			public void onShare(Uri shareUri) {
				
				// Managing access is allowed only when the permissions string contains the
				// GrantAccessEdit token.
				boolean allowManageAccess = 
					EntryUtils.containsToken(getArguments().getString("permissions"), "GrantAccessEdit");
				
				@SuppressWarnings("unchecked")
				ArrayList<FileShare> existingShares = getArguments().getParcelableArrayList("peopleShares");
				
				FileActions.startFileSharing(getActivity(), shareUri, allowEmptySelection, allowManageAccess, existingShares, authorUserId, isExternal);
			}
		});
		names.add(getString(R.string.files_sharing_dialog_people));

		if( ServerConfig.getCurrentInstance().hasService("communities")){
			map.put(ServerConfig.getStringFromResources(getResources(), R.string.share_with_communities), new ShareListener() {
				@Override
				public void onShare(Uri shareUri) {
					
					String perms = getArguments().getString("permissions");
					// Edit and sharing rights are checked as separate tokens, and both results go
					// to the community picker along with the privacy and external flags.
					boolean isEditShare = EntryUtils.containsToken(perms, "GrantAccessEdit");
					boolean isSharingShare = EntryUtils.containsToken(perms, "GrantAccess");
					
					@SuppressWarnings("unchecked")
					ArrayList<FileShare> communityShares = getArguments().getParcelableArrayList("communityShares");
					
					FileActions.startCommunitySharing(getActivity(), shareUri, allowEmptySelection, isPrivate, isExternal, isSharingShare, isEditShare, communityShares);
				}
			});
			names.add(ServerConfig.getStringFromResources(getResources(), R.string.share_with_communities));
		}

		// Organization sharing takes priority. The public option is offered only when organization
		// sharing is off and the server allows both public files and sharing with public, so at
		// most one of the two is added.
		if (ServerConfig.getCurrentInstance().isShareFilesAllowed()) {
			addShareOption(args, map, names, isPrivate,
					getString(R.string.files_sharing_dialog_my_org), 
					getString(R.string.files_sharing_dialog_remove_org));
		} else if (ServerConfig.getCurrentInstance().isPublicFilesAllowed() && 
				ServerConfig.getCurrentInstance().isShareWithPublicAllowed()) {			
			// Server supports the "public" library type and client supports sharing with public
			addShareOption(args, map, names, isPrivate,
					getString(R.string.files_sharing_dialog_public), 
					getString(R.string.files_sharing_dialog_remove_public));
		}
		
		final CharSequence[] sequences = names.toArray(new CharSequence[names.size()]);
		
	 	return new AlertDialog.Builder(getActivity())
	 		.setTitle(R.string.files_sharing_dialog_title)
	 		.setItems(sequences, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					
					CharSequence name = sequences[which];
					
					// The label is read from the same array the dialog displays, and each label
					// was put in the map together with its name, so the lookup finds the matching
					// listener.
					final ShareListener listener = map.get(name); 

					listener.onShare(getShareUri());
				}

			})
			.create();
	}

	private void addShareOption(Bundle args, final HashMap<CharSequence, ShareListener> map, ArrayList<CharSequence> names,
			final boolean isPrivate, String shareName, String unshareName) {
		
		// The default listener calls setFilePublicShare with isPrivate; a listener passed to
		// newInstance is used instead when present.
		if (shareListener == null) {
			shareListener = new ShareListener() {
				@Override
				public void onShare(Uri shareUri) {
					FileActions.setFilePublicShare(getActivity(), shareUri, isPrivate);
				}
			};
		}

		final ShareListener listener = shareListener;

		// A private file gets the share label when the permissions contain GrantAccess. A
		// non-private file gets the unshare label when they contain GrantAccess and
		// canRemovePublicSharing is true, which is the default when the key is absent, as in
		// newInstanceForFile. Example: a private file whose permissions lack GrantAccess adds no
		// option at all.
		if (isPrivate){
			if(EntryUtils.containsToken(args.getString("permissions"), "GrantAccess")){
				map.put(shareName, listener);
				names.add(shareName);
			}
		} else{
			String perms = args.getString("permissions");
			boolean canRemovePublicSharing = args.getBoolean("canRemovePublicSharing", true);
			if(canRemovePublicSharing && EntryUtils.containsToken(perms, "GrantAccess")){ 
				map.put(unshareName, listener);
				names.add(unshareName);
			}
		}

	}

	/**
	 * Returns null when the arguments hold no share URI, as with dialogs made by newInstance.
	 */
	private Uri getShareUri() {
		return getArguments().getParcelable("com.ibm.lotus.connections.mobile.fileShareUri")
				;
	}
	
	public static interface ShareListener {
		public void onShare(Uri shareUri);
	}
	
}
