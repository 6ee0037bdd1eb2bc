/*
 * Dialog for choosing where a file or folder moves. The move itself runs through an EditingLoader.
 * onConfirm first checks locally for a private item going into a public folder; otherwise it
 * starts the loader with the operation class that getLoaderClass picks. When the loader returns a
 * MoveError, showError builds an alert whose text and buttons all come from the same violation
 * type. The OK listener may set one option flag and restart the loader with new arguments, while
 * the listener in the cancel slot clears all flags. The three flags are therefore shared state
 * that carries over between retries until resetFlags runs.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.filetransfer.model.MoveError;
import com.ibm.lotus.connections.mobile.pages.files.actions.MoveFileBase;
import com.ibm.lotus.connections.mobile.pages.files.actions.MoveFileToCommunity;
import com.ibm.lotus.connections.mobile.pages.files.actions.MoveFolder;
import com.ibm.lotus.connections.mobile.pages.files.actions.MoveFolderToCommunity;
import com.ibm.lotus.connections.mobile.pages.files.actions.MoveFolderToRoot;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.EditingLoader;
import com.ibm.lotus.connections.mobile.support.AlertDialogs;
import com.pelrara.android.common.model.ModelObject;

/**
 * MoveDialog lets users select a Files Home or Community Collection to which to move a
 * file or folder
 */
public class MoveDialogFragment extends FolderTabsFragment implements LoaderManager.LoaderCallbacks<ModelObject> {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., Copyright Example Corp. 2015    All Rights Reserved.";
	
	/**
	 * These three flags travel with every move request through buildLoaderArgs. The OK listener
	 * sets at most one of them per retry, and resetFlags clears all of them.
	 */
	protected boolean makeMinePublic;
	protected boolean removeReshareOff;
	protected boolean removePrivateFiles;

	/**
	 * categoryType "document" makes isPublicCollection true; any other value, including null,
	 * makes it false.
	 */
	public static MoveDialogFragment newInstance(String parentFolderId, File file, String categoryType) {
		MoveDialogFragment df = new MoveDialogFragment();
		setArguments(df, parentFolderId, file, categoryType);
		return df;
	}

	protected static void setArguments(FolderTabsFragment df, String parentFolderId, File file, String categoryType) {
		setArguments(df, parentFolderId, file, categoryType, null);
	}

	protected static void setArguments(FolderTabsFragment fragment, String parentFolderId, File file,
			String categoryType, Bundle extras) {
		// The extras are copied first, so the three fixed keys below overwrite any extras entries
		// with the same names.
		Bundle args = new Bundle();
		if (extras != null) {
			args.putAll(extras);
		}
		args.putString("com.ibm.lotus.connections.mobile.ParentFolderId", parentFolderId);
		args.putString("com.ibm.lotus.connections.mobile.categoryTypeExtra", categoryType);
		args.putParcelable("com.ibm.lotus.connections.mobile.modelExtra", file);
		fragment.setArguments(args);
	}

	@Override
	protected FolderPickerFragment createContentFragment() {
		return FilePageFragment.newInstance13(initContentRef(), getFile(), toolbar);
	}

	@Override
	protected void refreshUi() {
		super.refreshUi();
		// Because && binds tighter than ||, the move is disabled in two cases: parent and
		// selection are both empty, or the selection equals the parent. For example, parent "A"
		// with selection "A" disables it, since nothing would change.
		if(TextUtils.isEmpty(getParentFolderId()) && TextUtils.isEmpty(getSelectedPath())
				|| (!TextUtils.isEmpty(getParentFolderId()) && getParentFolderId().equals(getSelectedPath()))){
			moveButton.setEnabled(false);
		} else if (isPublicCollection()) {
			// In a "document" category the button also depends on ownership or edit permission.
			moveButton.setEnabled(isMovePermitted());
		} else {
			moveButton.setEnabled(true);
		}
	}

	/**
	 * Creates a listener for the dialog builder's positive button
	 */
	protected DialogInterface.OnClickListener createClickListener(final String violationType) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// With no violation type or "ItemExists", OK only closes the dialog and never
				// retries.
				if (TextUtils.isEmpty(violationType) || "ItemExists".equals(violationType)) {
					dismiss();
					return;
				} else if ("PrivateFilesNotAllowedInPublicCollection".equals(violationType)) {
					// The same violation sets a different flag depending on the category, and the
					// retry at the end of the method then sends it.
					if (isPublicCollection()) {
						makeMinePublic = true;
					} else {
						removePrivateFiles = true;
					}
				} else if ("PrivateEmptyCollectionMovedToPublicNeedsError".equals(violationType)) {
					// The item count arrives as a string; a null or non-numeric value throws
					// NumberFormatException. If the count is above zero, the private-files error
					// is shown instead of retrying. A count of 0 falls through to a retry with the
					// flags unchanged.
					int numOfItems = Integer.parseInt(getFile().getItems());
					if (numOfItems > 0) {
						showError(createMoveError("PrivateFilesNotAllowedInPublicCollection"));
						return;
					}					
				} else if ("ReshareFilesNotAllowed".equals(violationType)) {
					if (isPublicCollection()) {
						dismiss();
						return;
					} else {
						removeReshareOff = true;
					}
				}
				// restartLoader is used here because initLoader would reuse an existing loader
				// with this id and ignore the new arguments. Restarting makes the flag set above
				// reach the next request.
				loadData(true);
			}
		};
	}

	/**
	 * No neutral action for messages that have a neutral button
	 */
	protected DialogInterface.OnClickListener createNeutralListener(String violationType) {
		return null;
	}

	/**
	 * Creates a listener for the dialog builder's negative button, which resets the move flags
	 */
	protected DialogInterface.OnClickListener createPositiveListener(final String violationType) {
		// showError passes this listener in the cancel button's slot. It returns null (no
		// listener) for an empty type, "ItemExists", or a reshare violation in a "document"
		// category. Any other type, such as "PrivateFilesNotAllowedInPublicCollection", gets a
		// listener that clears all flags before closing.
		return TextUtils.isEmpty(violationType)
				|| "ItemExists".equals(violationType)
				|| ("ReshareFilesNotAllowed".equals(violationType) && isPublicCollection())
				? null
				: new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {						
						resetFlags();
						dialog.dismiss();				
					}
				};
	}

	/**
	 * Most of the dialogs just have an "OK" button; the reshare prompt for a folder
	 * offers to remove the files instead
	 */
	protected int getPositiveButtonText(String violationType) {
		 // For example, "ReshareFilesNotAllowed" outside a "document" category gets the remove
		 // label, which matches the OK listener setting removeReshareOff.
		 return "ReshareFilesNotAllowed".equals(violationType) && !isPublicCollection() ? R.string.file_details_move_remove : android.R.string.ok;
	}

	/**
	 * Most of the dialogs do not have a neutral button, in which case return -1 to hide it
	 */
	protected int getNeutralButtonText(String violationType) {
		// Only the private-files violation outside a "document" category gets a neutral label.
		// Every other type returns -1.
		return "PrivateFilesNotAllowedInPublicCollection".equals(violationType) && !isPublicCollection() ? R.string.file_details_move_make_files_public : -1;
	}

	/**
	 * All dialogs have a cancel button
	 */
	protected int getCancelButtonText() {
		return R.string.cancel;
	}

	private String getErrorMessage(String violationType) {
		String message;
		// Each known violation type has its own message. Anything else, such as an error code that
		// matches none of them, falls back to the edit-permission message.
		if ("PrivateFilesNotAllowedInPublicCollection".equals(violationType)) {
			message = isPublicCollection()
					? getString(R.string.file_details_move_private_not_allowed_file)
					: getString(R.string.file_details_move_private_not_allowed_remove_public);
		} else if ("ReshareFilesNotAllowed".equals(violationType)) {
			message = isPublicCollection()
					? getString(R.string.file_details_move_contains_reshare_off_file)
					: getString(R.string.file_details_move_contains_reshare_off_folder);
		} else if ("ItemExists".equals(violationType)) {
			String fileName = getFileName();
			// The second argument is the open folder's name, formatted as a label, or an empty
			// string when getFileName returns null.
			message = getString(R.string.file_details_already_exists_generic,
					ConnectionsApplication.getTextFormatter().formatText(getFile().getTitle().getText()),
					fileName != null ? ConnectionsApplication.getTextFormatter().formatLabel(fileName, "file") : "");
		} else if ("PrivateEmptyCollectionMovedToPublicNeedsError".equals(violationType)) {
			message = getString(R.string.file_details_move_private_folder_to_public_empty);
		} else {
			message = getString(R.string.edit_permission_error);
		}
		return message; 
	}
	
	/**
	 * Show Alert Dialog with appropriated error message based on "violationType" value.
	 * 
	 * @param error
	 * 			Instance used to extract "violationType" and "errorCode" information from the server response.
	 */
	private void showError(MoveError error) {
		// Prefer the violation type; fall back to the error code when it is missing.
		String violationType;
		if (!TextUtils.isEmpty(error.getViolationType())) {
			violationType = error.getViolationType();
		} else {
			violationType = error.getErrorCode();
		}
		
		// Message, button labels and listeners are all derived from the one violationType. A new
		// type therefore needs matching branches in getErrorMessage, getPositiveButtonText,
		// createClickListener, createPositiveListener and getNeutralButtonText.
		AlertDialogs.buildAlert(getActivity(), getErrorMessage(violationType), null,
				getPositiveButtonText(violationType), createClickListener(violationType),
				getCancelButtonText(), createPositiveListener(violationType), getNeutralButtonText(violationType), createNeutralListener(violationType)).show();
	}
	
	@Override
	protected void onConfirm() {
		// The check is skipped when no folder is found for the selected path or no file is set. In
		// that case the move goes straight to the loader.
		Folder folder = FileActions.getFolderById(getActivity(), getSelectedPath());
		if (getFile() != null && folder != null
				&& "private".equals(getFile().getVisibility())
				&& "public".equals(folder.getVisibility())) {
			// Shown without any server call. In a "document" category it reports private files
			// directly; otherwise it reports the empty-collection case, whose OK handler then
			// checks the item count.
			showError(createMoveError(isPublicCollection()
					? "PrivateFilesNotAllowedInPublicCollection"
					: "PrivateEmptyCollectionMovedToPublicNeedsError"));
		} else {
			// The first attempt uses initLoader; retries from the OK listener use restartLoader.
			loadData(false);
		}
	}
	
	private MoveError createMoveError(String violationType) {
		// Only the violation type is set, so showError uses it rather than the error code.
		MoveError moveError = new MoveError();
		moveError.setViolationType(violationType);
		return moveError;
	}
	
	/**
	 * Kick off the move loader
	 */
	protected void loadData(boolean restart) {
		if(restart){
			getLoaderManager().restartLoader(R.id.ConnectionsObjectId, buildLoaderArgs(), this);
		} else {
			getLoaderManager().initLoader(R.id.ConnectionsObjectId, buildLoaderArgs(), this);
		}
	}

	@Override
	protected void onCancel() {
		dismiss();
	}

	protected void resetFlags() {
		makeMinePublic = false;
		removePrivateFiles = false;
		removeReshareOff = false;
	}

	/**
	 * Creates an instance of EditingLoader to move the file or folder to the selected destination.
	 */
	@Override
	public Loader<ModelObject> onCreateLoader(int id, Bundle args) {
		// In a "document" category, getFolderId is turned into a file URI; otherwise it becomes a
		// folder URI. The destination URI is null when nothing is selected.
		Uri fileUri = isPublicCollection() ? FilesProvider.fileUri(getFolderId()) : FilesProvider.folderUri(getFolderId());
		Uri toUri = TextUtils.isEmpty(getSelectedPath()) ? null : FilesProvider.optionalFolderFilesFoldersUri(getSelectedPath());
		// The argument bundle is rebuilt at creation time, so the loader gets the flag values in
		// effect when it is created or restarted.
		return new EditingLoader(getActivity(), getLoaderClass(), fileUri, getFile(), toUri, getParentFolderId(), buildLoaderArgs());
	}
	
	/**
	 * The loader returns a MoveError if the move failed, otherwise null
	 */
	@Override
	public void onLoadFinished(final Loader<ModelObject> loader, ModelObject data) {
		// Any non-null result must be a MoveError, or this cast throws ClassCastException.
		final MoveError moveError = (MoveError) data;
		if (moveError == null) {
			// Dismissal is posted to the handler's queue so it runs after onLoadFinished returns,
			// because fragment transactions are not allowed inside that callback.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					dismiss();
					// Display the success message from MoveFileBase
					EditingLoader mfb = (EditingLoader) loader;
					// This cast requires every operation picked by getLoaderClass to be a
					// MoveFileBase.
					Toast.makeText(getActivity(), 
							((MoveFileBase)mfb.getOperation()).getSuccessMessage(), 
							Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			showError(moveError);
		}
	}

	@Override
	public void onLoaderReset(Loader<ModelObject> loader) {
	}
	
	public Bundle buildLoaderArgs() {
		Bundle args = new Bundle();
		// "name" may be null when the picker has no current folder.
		args.putString("name", getFileName());
		args.putBoolean("com.ibm.lotus.connections.mobile.moveMakeMinePublicExtra", makeMinePublic);
		args.putBoolean("com.ibm.lotus.connections.mobile.moveRemovePrivateFilesExtra", removePrivateFiles);
		args.putBoolean("com.ibm.lotus.connections.mobile.moveRemoveReshareOffExtra", removeReshareOff);
		return args;
	}

	/**
	 * Picks the operation class to load, based on what is being moved and where to
	 */
	protected Class<? extends EditTransaction> getLoaderClass() {
		String toFolderId = getSelectedPath();
		File file = getFile();
		// Without a selection, a file with a community id gets MoveFolderToCommunity and one
		// without gets MoveFolderToRoot. With a selection, a Folder gets MoveFolder; any other
		// file gets MoveFileToCommunity if it has a community id, or MoveFileBase if not. The file
		// must be non-null here.
		Class<? extends EditTransaction> klass = TextUtils.isEmpty(toFolderId)
				? !TextUtils.isEmpty(file.getCommunityIdAsString())
						? MoveFolderToCommunity.class
						: MoveFolderToRoot.class
						: file instanceof Folder
						? MoveFolder.class
						: !TextUtils.isEmpty(file.getCommunityIdAsString())
								? MoveFileToCommunity.class
								: MoveFileBase.class;
		return klass;
	}

	@Override
	protected int getActionLabelRes() {
		return R.string.file_details_move_here;
	}

	/**
	 * The name of the destination folder open in the picker; null at the top level.
	 */
	protected String getFileName() {
		// contentRef is read twice; a null referent yields null instead of a name.
		return contentRef.get() != null ? contentRef.get().getCurrentFolderName() : null;
	}

	/**
	 * A file goes into a public folder only when the user owns it or may edit it.
	 */
	protected boolean isMovePermitted() {
		File file = getFile();
		// Either condition is enough: being the author, or a permissions string that
		// FileActions.canEdit accepts.
		return FileActions.isAuthor(file) || FileActions.canEdit(FileActions.getPermissionsString(file));
	}

	protected boolean isPublicCollection() {
		// Reads the category passed to setArguments; only the exact value "document" counts.
		return "document".equals(getArguments().getString("com.ibm.lotus.connections.mobile.categoryTypeExtra"));
	}
	
	protected String getParentFolderId() {
		return getArguments().getString("com.ibm.lotus.connections.mobile.ParentFolderId");
	}
	
	@Override
	protected String getContentTag() {
		return "moveDialogFragment";
	}
}
