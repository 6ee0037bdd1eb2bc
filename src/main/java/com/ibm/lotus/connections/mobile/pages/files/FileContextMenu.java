/*
 * Builds the per-file entries of a file list's context menu and the intent that opens a file's
 * details. The base adapter's hooks for primary, export, extra and custom items each go to one
 * builder here after casting the item to File: Open, pin or unpin, sync or save, and share. Each
 * entry is added to the Menu with an icon and a click listener that captures the context and file,
 * so the action runs on the item the menu was built for. Permission and server-setting checks
 * decide whether an entry appears at all.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.args.EditorIntents;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

public class FileContextMenu extends FileListAdapter {

	@Override
	protected void addPrimaryMenuItems(final Context context, final Menu menu, CommonFile file) {
		addFileMenuEntries(context, menu, (File) file);
	}

	@Override
	protected void addExportMenuItem(final Context context, final Menu menu, CommonFile file) {
		addOpenMenuItem(context, menu, (File) file);
	}

	@Override
	protected void addExtraMenuItems(final Context context, final Menu menu, CommonFile file) {
		addSyncItem(context, menu, (File) file);
	}

    /**
     * Passes a null component name to the base adapter.
     */
    public FileContextMenu(BaseListFragment parentPage, ExtendedListView listView) {
    	super(parentPage, listView, null);
    }
    
	public FileContextMenu(BaseListFragment parentPage, ExtendedListView listView, String componentName) {
		super(parentPage, listView, componentName);
	}

	@Override
	public StorableModelObject createModel() {
		return createFile();
	}
	
	public File createFile() {
		return new File();
	}

	@Override
	protected Intent createIntent(Context context, CommonFile cf) {
		return createFileIntent(context, (File)cf);
	}
	
	protected void addOpenMenuItem(Context context, Menu menu, File file) {
		addPinMenuItem(context, menu, file);
	}

	@Override
	protected void addCustomMenuItems(Context context, Menu menu, CommonFile cf) {
		File f = (File)cf;
		addShareMenuItem(context, menu, f);
	}

	private void addPinMenuItem(final Context context, Menu menu, final File file) {
		// Community files offer no pin entries, as on the file's details.
		if (FileActions.getHandler(file).isCommunityFile(file))
			return;
		// getPinnedAsBoolean can yield null, and Boolean.TRUE.equals treats that as unpinned, so
		// the label, the icon and the click branch all follow one consistent choice.
		final boolean pinned = Boolean.TRUE.equals(file.getPinnedAsBoolean());
		menu.add(
		pinned ? R.string.files_context_unpin : R.string.files_context_pin)
		.setIcon(
				pinned? R.drawable.action_pin_on : R.drawable.action_pin_off)
		.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if(pinned) {
					FileActions.editFileMetadata(context, file.getIdAsString());
				} else {
					FileActions.editFileContent(context, file.getIdAsString());
				}
				return true;
			}
		});

	}

	/**
	 * The entry appears only when canShare passes; a click opens the file-shares screen from the
	 * hosting fragment, passing the file's raw permissions string.
	 */
	protected void addShareMenuItem(final Context context, Menu menu, final File file) {
		if(canShare(file)) {
			menu.add(R.string.share).setIcon(R.drawable.action_share)
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							parentPage.startActivity(FilesDataProvider.fileSharesIntent(context, file, 
									FileActions.getRawPermissions(file)));
							return true;
						}
					});
		}
	}

	/**
	 * Added only when the server configuration allows downloading this file; otherwise the menu
	 * gets no sync or save entry at all.
	 */
	protected void addSyncItem(final Context context, Menu menu, final File file) {
		if (ServerConfig.getCurrentInstance().isFileDownloadAllowed(file)) {
				// The existing transfer is looked up first, so the listener's icon and click
				// handling reflect a transfer already under way or finished for this file.
				FileTransfer transfer = findFileTransfer(context, file);
				final FileTransferClickListener clickListener = 
						new FileTransferClickListener(parentPage, transfer, file);
			// The label is Sync when the server offers the "filesync" service, and the save label
			// otherwise.
			int label = ServerConfig.getCurrentInstance().hasService("filesync") ? R.string.sync : R.string.file_details_save_menu_item;	
			menu.add(label).setIcon(clickListener.getIconResource(true)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					clickListener.handleClick(context);
					return true;
				}
			});
		}
	}

	/**
	 * Queries the transfer provider with a selection built for this file and keeps only the first
	 * transfer read from the cursor.
	 */
	private FileTransfer findFileTransfer(Context context, File file) {
		Cursor c = context.getContentResolver().query(FileTransferProvider.TRANSFER_URI, null, 
				FileTransferManager.buildTransientFileQuery(file), null, null);
		return FileTransferManager.readFirstTransfer(context, c);
	}

	/**
	 * Sharing needs a non-community file plus either authorship or grant-access permission; for
	 * example, the author of a personal file can share it even when its permissions lack grant
	 * access.
	 */
	private boolean canShare(File file) {
		String permissions = FileActions.getRawPermissions(file);
		return !FileActions.getHandler(file).isCommunityFile(file) &&
				(FileActions.isAuthor(file) || FileActions.isGrantAccess(permissions));
	}
	
	/**
	 * The details intent carries the file id, its library id and the parentId field of the base
	 * adapter, so the details screen knows which folder the file was opened from.
	 */
	protected Intent createFileIntent(Context context, File file) {
		Intent intent = new Intent(context, FileDetails.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", file.getId());
		intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", file.getLibraryId());
		intent.putExtra("com.ibm.lotus.connections.mobile.ParentFolderId", parentId);
		return intent;
	}

	protected void addFileMenuEntries(Context context, Menu menu, File file) {
 		addEditMenuItem(parentPage, menu, file);
	}

	/**
	 * Add the Open menu item (if applicable), with an edit icon for editable files
     *
	 * @param fragment the Fragment running the list
	 * @param menu the options menu
	 */
	protected void addEditMenuItem(final Fragment fragment, final Menu menu, final CommonFile file) {
		// Files whose transaction state has any of the listed states set get no Open entry.
		if (TransactionStateBits.hasAnyStateIn(file.getTransactionStateAsLong(), new int[] {10, 1}))
			return;
		// Files the server settings refuse to download with these flags also get no Open entry.
		if (!ServerConfig.getCurrentInstance().isFileDownloadAllowedWith(file, true, false))
			return;
			
		// The icon shows edit only when the user has edit permission and the file type is
		// editable, and a view icon otherwise; the click action is the same in both cases.
		final boolean edit = FileActions.isEditPermission(FileActions.getRawPermissions(file)) && 
				EditorIntents.isEditableFile(file);
		menu.add(R.string.open)
				.setIcon(edit ? R.drawable.ic_edit_dark : R.drawable.view_dark)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// When no editor is installed, the user is prompted to install one instead
						// of the file being opened.
						if (!EditorIntents.isEditorInstalled()) {
							EditorIntents.promptEditorInstall(fragment.getActivity());
						} else
							FileActions.openFile(fragment, file, true, false, FileActions.getRawPermissions(file));
						return true;
					}
				});
	}

}
