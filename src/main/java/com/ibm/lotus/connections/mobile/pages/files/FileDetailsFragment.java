/*
 * Android fragment that shows one file's detail page and keeps it current through several cursor
 * loaders. The base class loads the file entry first; its result reaches onEntryLoaded's default
 * branch, which then starts secondary loaders for the file's transfer record, sharing permissions,
 * pin state and folder membership. Each secondary result updates shared fields (counts, transfer,
 * visibility flag) that rebuildLinks, the pin and sync buttons and the options menu read back.
 * Files that updateFollowState reports as community files skip the permission and pin loaders, and
 * load folders only when the server allows community-owned folders. Content observation is refused
 * until the loaders have been started once.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.notification.FileDownloadNotification;
import com.ibm.lotus.connections.mobile.filetransfer.download.FileDownloader;
import com.ibm.lotus.connections.mobile.filetransfer.download.FileSyncCallback;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.support.BitmapCache2;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.Date;

/**
 * Detail page for a single file; also listens for download progress and for preview bitmaps loaded
 * by BitmapCache2.
 */
public class FileDetailsFragment extends BaseFileDetailsFragment implements
		FileSyncCallback, BitmapCache2.OnBitmapLoadedListener {

	/**
	 * Intent extra read in loadPreview; only an explicit false value makes the preview use the
	 * locally recorded modification time.
	 */
	public static final String DOWNLOADLATEST_KEY = "downloadLatest";
	//In case of sub-folders
	public static final String PARENT_FOLDER_ID_KEY = "com.ibm.lotus.connections.mobile.ParentFolderId";

	// added to get transaction status of entry
	private FileTransfer fileTransfer;
	/**
	 * Set only when updateSyncButton sees a download in progress; it is the key used to unregister
	 * the progress listener in updateSyncButton and onPause.
	 */
	private Uri transferUri;
	/**
	 * Number of permission rows of type "user" from the last permissions cursor; kept between
	 * rebuilds because a null cursor does not reset it.
	 */
	private int peopleCount;
	/**
	 * Number of permission rows of type "collection", counted the same way as peopleCount.
	 */
	private int communityCount;
	/**
	 * True when the entry's visibility equals "public"; refreshed on every rebuildLinks.
	 */
	private boolean isPublic;
	/**
	 * Row count of the folders loader; for community files rebuildLinks reduces it to 0 or 1.
	 */
	private int folderCount; 
	/**
	 * Text of the most recently built sharing row; it stays empty until createSharingView runs.
	 */
	private String sharingSummary = "";
	/** Set once the secondary loaders have been started; they start only once per fragment. */
	private boolean loadersStarted;
	/**
	 * Assigned in createContentView; updateSyncButton uses it without a null check, so the content
	 * view must exist before a transfer result arrives.
	 */
	protected ProgressBar syncProgressBar;
	
	
	
	/**
	 * The model for this page is always a new File, created through createAboutRow.
	 */
	@Override
	protected StorableModelObject createModel() {
		return createAboutRow();
	}
	
	/**
	 * Every loader result, the base entry loader included, is dispatched through onEntryLoaded by
	 * loader id.
	 */
	@Override 
	public void onLoadFinished(Loader<Cursor> loader, Cursor result) { 
		onEntryLoaded(loader, result); 
	}

	
	/**
	 * 
	 * @param aEntryId
	 *            the entryId for the file
	 * @param aContainerId
	 *            the connections containerID
	 * @param aFileSytncKey
	 *            the fileSyncKey
	 * @param aParentFolderId
	 * 				Parent folder id
	 * @return the fragment to be shown
	 * 
	 */
	public static FileDetailsFragment newInstance(String aEntryId,
			String aContainerId, String aFileSytncKey, String aParentFolderId) {
		FileDetailsFragment df = new FileDetailsFragment();
		Bundle b = df.buildArguments(aEntryId, aContainerId, aFileSytncKey);
		// The parent folder id travels in the arguments and is read back when the move dialog is
		// opened from the options menu.
		b.putString(PARENT_FOLDER_ID_KEY, aParentFolderId);
		df.setArguments(b);
		df.loadArguments(null);
		return df;
	}

	protected Entry createAboutRow() {
		return new File();
	}

	/**
	 * Content URI of this file in the files provider; it is also the data of the versions intent
	 * and the input of getContentUrl.
	 */
	@Override
	public Uri getPageUri() {
		return Uri.withAppendedPath(FilesProvider.FILES_URI, entryId);
	} 
	
	/**
	 * Besides the base behaviour, this turns content observation on or off; observeUris ignores
	 * the call until startLoaders has run.
	 */
	@Override
	public void setActionsEnabled(boolean enabled) {
		super.setActionsEnabled(enabled);
		observeUris(enabled);
	}

	/**
	 * Builds the four loaders owned by this page; every other id, including the file entry loader,
	 * is created by the base class.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Loader<Cursor> loader = null;
		switch (id) {
		case R.id.filesync_add_to_sync:
			// The selection is built from the loaded entry, which is why startLoaders returns
			// early while entry is null.
			loader = new CursorLoader(getActivity(), FileTransferProvider.TRANSFER_URI, null,
					FileTransferManager.buildSelection((File) entry), null, null);
			break;
		
		case R.id.folders_loader:
			
			Uri u = FilesProvider.getFoldersUri(entryId);
			// For community files the folders query also carries the community id as a query
			// parameter.
			if(updateFollowState()) {
				u = u.buildUpon().appendQueryParameter("com.ibm.lotus.connections.mobile.CommunityId", ((File)entry).getCommunityId()).build();
			}
			loader = new CursorLoader(getActivity(), u, null, null, null, null);
			break;
		case R.id.permissions_loader:
			// Only the TYPE column is projected, so countSharingAndPeople reads it as column 0.
			loader = new CursorLoader(getActivity(), FilesProvider.getPermissionsUri(
					containerId, entryId), new String[] { "TYPE" },
					null, null, null);
			break;
		case R.id.pinned_loader:
			// Selects pinned rows whose ID equals this file's id; a non-empty result means the
			// file is pinned.
			loader = new CursorLoader(getActivity(), FilesProvider.PINNED_URI, null,
					"ID=?", new String[] { entryId }, null);
			break;
		default:
			loader = super.onCreateLoader(id, bundle);
		}

		return loader;
	}

	/**
	 * Routes each loader's cursor to the view or field it affects.
	 */
	@Override
	public void onEntryLoaded(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
		case R.id.filesync_add_to_sync:
			// creates filetransfer if one does not exist for the file
			loadTransferState((File) entry, data, true);
			break;
		case R.id.folders_loader:
			// The folder count is the number of returned rows; rebuildLinks then redraws the
			// folders row with it.
			folderCount = data.getCount();
			rebuildLinks();
			break;
		case R.id.permissions_loader:
			countSharingAndPeople((File) entry, data);
			rebuildLinks();
			break;
		case R.id.pinned_loader:
			updatePinButton(data);
			break;
		default:
			// This is the base entry loader; once the entry exists the secondary loaders can
			// start, and the menu is rebuilt because its items depend on the file.
			super.onEntryLoaded(loader, data);
			startLoaders();
			updateDetailViews();
		}

	}

	/**
	 * Runs when the stored file changes; containerId is refreshed from the library id, so later
	 * permission URIs and intents use the file's current library.
	 */
	@Override
	protected void onEntryChanged(StorableModelObject updatedObject) {
		super.onEntryChanged(updatedObject);
		File actualModel = (File) updatedObject;
		containerId = actualModel.getLibraryId();
		updateShareVisibility(actualModel);
		// fileTransfer is still null until the transfer loader has delivered, and
		// syncTransferVersion then returns without doing anything.
		syncTransferVersion(fileTransfer, actualModel);
        
        // No pin button for community files
		if(FileActions.getHandler(actualModel).isCommunityFile(actualModel)) {
			// The pin button is hidden here; it is looked up in contentView, so this needs the
			// content view to have been created.
			View v = contentView.findViewById(R.id.fileDetailsPinButton);
			v.setVisibility(View.GONE);
		}
	}

	@Override
	protected void rebuildLinks() {
		super.rebuildLinks();
		countSharingAndPeople((File) entry, (Cursor) null);
		//Add "Sharing" and "In Folders" views 
		//only if the file is not a community file
		if (!updateFollowState()) {
			// Non-community files get a sharing row at position 1 and a folders row at position 3.
			addRowView(createSharingView(), 1);
			addRowView(createFoldersView(), 3);
		} else {
			
			if(ServerConfig.getCurrentInstance().isCommunityOwnedFoldersAllowed()) {
				// Community files show at most one folder, for example 3 folder rows become 1 and
				// 0 stays 0, and get no sharing row.
				folderCount = folderCount > 0 ? 1: 0;
				addRowView(createFoldersView(), 3);
			}
		}
	}

	@Override
	protected void loadPreview(CommonFile aModel, ImageView previewImageView) {
		super.loadPreview(aModel, previewImageView);

		if (ServerConfig.getCurrentInstance().hasCapability(17)) {

			boolean fromService = true;

			// Both checks pass only when the intent carries DOWNLOADLATEST_KEY set to false: a
			// missing extra yields true under the first default and keeps fromService true.
			if ((getActivity().getIntent() != null)
					&& !getActivity().getIntent().getBooleanExtra(
							DOWNLOADLATEST_KEY, true)) {
				if ((getActivity().getIntent() != null)
						&& !getActivity().getIntent().getBooleanExtra(
								DOWNLOADLATEST_KEY, false)) {
					fromService = false;
				}
			}

			Date lastModifiedByUser = null;
			
			if (!fromService) {
				lastModifiedByUser = aModel.getLocalLastmodifiedtimeAsDate();
			}
			// Falls back to the server's modification date when no local date exists or when the
			// preview comes from the service.
			if (lastModifiedByUser == null) {
				lastModifiedByUser = aModel.getModifiedAsDate();
			}

			// The date is passed into the preview URL, so a newer modification produces a
			// different URL than an older cached one.
			String _uri = FilesDataProvider.getPreviewUrl(aModel.getLibraryId(), aModel.getIdAsString(), lastModifiedByUser);
          
			// The last argument is true exactly when fromService is false.
			BitmapCache2.display(getActivity(), _uri, previewImageView, this,
					false, fromService ? false : true);
			
		}
	}

	@Override
	public void onBitmapLoaded(String url, Object item, Bitmap bitmap) {
		ImageView iv = (ImageView) item;

		// clear out xml styling
		iv.setPadding(0, 0, 0, 0);
		// Resource id 0 removes the layout's background so that only the bitmap is drawn.
		iv.setBackgroundResource(0);

		iv.setImageBitmap(bitmap);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// no menu changes required unless attached.
		if (getActivity() == null) {
			return;
		}

		MenuItem menuItem = menu.findItem(R.id.fileDetailsMenuAddFolder);

		menuItem.setVisible(true);

		if (menuItem.isVisible()) {
			File aModel = (File)entry;

			if (aModel == null) {
				return;
			}

			// Community file: the item is hidden when the server disallows community folders, and
			// is otherwise shown only to users with edit-content permission in the community.
			if(updateFollowState()) {
				
				if (!ServerConfig.getCurrentInstance().isCommunityOwnedFoldersAllowed()) {
					menuItem.setVisible(false);
					return;
				}
								
				if (CommunityUtils.hasEditContentPermission(this.getActivity(), aModel.getCommunityId())) {
					
					menuItem.setVisible(true);
					int resId = R.string.file_details_add_to_folder_item;
					if(folderCount > 0) {
						// A file already in a folder offers "move" instead of "add";
						// onOptionsItemSelected tells the two apart by this title.
						resId = R.string.file_details_move_to_folder_item;
					}
					menuItem.setTitle(resId);
				} else {
					menuItem.setVisible(false);
				}
				
				return;
			}
			// Non-community files show the item only when the entry's permissions include
			// GrantAccessView.
			boolean grantAccessExists = FileActions.hasEntryPermission(aModel, "GrantAccessView");
			if (grantAccessExists) {
				menuItem.setVisible(true);
			} else {
				menuItem.setVisible(false);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		File aModel = (File)entry;
		boolean handled = true;

		int menuId = menuItem.getItemId();
		switch (menuId) {
		case R.id.fileDetailsMenuSave:
			// Queues the file for download; a notification with a title is shown only when
			// computeStatus returns 2 for the queued transfer.
			FileTransfer transfer = FileTransferManager.queueCommonFile(getActivity(), aModel, true, false, false);
			int status = FileTransferManager.computeStatus(transfer);
			if (status == 2) {
				FileDownloadNotification p = new FileDownloadNotification(getActivity(), transfer);
				p.showTitledMessage(getActivity(), transfer);
			}
			break;
		case R.id.fileDetailsMenuAddFolder:
			// The title set in onPrepareOptionsMenu selects between the move dialog, which needs
			// the parent folder id and category, and the add-to-folder dialog.
			if(getString(R.string.file_details_move_to_folder_item).equals(menuItem.getTitle())) {
				FileActions.showMoveDialog(getActivity()
						.getSupportFragmentManager(), aModel, getArguments().getString(PARENT_FOLDER_ID_KEY), aModel.getCategory());
				
			} else {
				FileActions.showAddToFolderDialog(getActivity()
						.getSupportFragmentManager(), aModel);
			}
			break;	
		default:
			handled = super.onOptionsItemSelected(menuItem);
		}

		return handled;
	}
	
	/**
	 * Returns whether the file's handler treats the entry as a community file; entry must be
	 * non-null because it is cast and passed on.
	 */
	private boolean updateFollowState() {
		return FileActions.getHandler((CommonFile)entry).isCommunityFile((File)entry);
	}

	/*
	 * Content observing for permissions, pin status and folder membership.
	 */
	private synchronized void observeUris(boolean enable) {
		// Before startLoaders has run there are no models to refresh, so requests are ignored.
		if (loadersStarted == false)
			return;

		if(!updateFollowState()) {
			// We care about changes to permissions, pin status and folder
			// membership.
			requestRefresh(FilesProvider.getPermissionsUri(containerId, entryId), 3, enable);
			requestRefresh(FilesProvider.PINNED_URI, 3, enable);
			requestRefresh(FilesProvider.getFoldersUri(entryId), 3, enable);
		} else {
			/*
			 * Same as above, but only the folders, which need the community id
			 */
			if(ServerConfig.getCurrentInstance().isCommunityOwnedFoldersAllowed()) {
				Uri u = FilesProvider.getFoldersUri(entryId);
				u = u.buildUpon().appendQueryParameter("com.ibm.lotus.connections.mobile.CommunityId", ((File)entry).getCommunityId()).build();
			
				requestRefresh(u, 3, enable);
			}
		}	
	}

	/**
	 * The options menu is built from the loaded file (its permissions, lock and community), so it
	 * is rebuilt once the file is loaded.
	 */
	private void updateDetailViews() {
		if (getActivity() != null) {
			getActivity().invalidateOptionsMenu();
		}
	}

	/**
	 * Starts the secondary loaders after the file entry has been loaded.
	 */
	private synchronized void startLoaders() {
		if (entry == null) {
			return;
		}

		// The transfer loader is restarted on every entry load because its selection depends on
		// the current entry; the other loaders are only initialized once.
		getLoaderManager().restartLoader(R.id.filesync_add_to_sync, null, this);

		if (loadersStarted) {
			return;
		}

		loadersStarted = true;
		if (!updateFollowState()) {
			getLoaderManager().initLoader(R.id.permissions_loader, null, this);
			getLoaderManager().initLoader(R.id.pinned_loader, null, this);
			getLoaderManager().initLoader(R.id.folders_loader, null, this);
		} else {
			if(ServerConfig.getCurrentInstance().isCommunityOwnedFoldersAllowed()) {
				getLoaderManager().initLoader(R.id.folders_loader, null, this);
			}
		}
		// Models have to be loaded before we can observe content changes.
		observeUris(false);
	}

	/**
	 * Shows the pin button as selected at full opacity when the pinned cursor has rows, and dimmed
	 * to 0.3 when it is empty.
	 */
	private void updatePinButton(Cursor data) {
		// Enable the provided pin button. Fragment caller will have to initiate
		// transitions.
        ImageButton pinButton = (ImageButton) getActivity().findViewById(R.id.fileDetailsPinButton);

        int count = data.getCount();

        // The pin button is looked up through the activity, so this assumes the fragment is still
        // attached.
        pinButton.setAlpha(count > 0 ? 1.0f : 0.3f);
        pinButton.setSelected(count > 0);
        pinButton.setClickable(true);
        pinButton.setVisibility(View.VISIBLE);
        pinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only handle pinned actions if the transaction state is not pending for this model
                if (!TransactionStateBits.hasState(((File) entry).getTransactionStateAsLong(), 4))
                {
                    // The button stays unclickable after a tap until the next pinned cursor result
                    // calls updatePinButton again.
                    v.setClickable(false);
                    Boolean isPinned = ((File) entry).getPinnedAsBoolean();
                    // A null pinned flag counts as not pinned and leads to editFileContent; only a
                    // true flag leads to editFileMetadata.
                    if ((isPinned != null) && isPinned)
                        FileActions.editFileMetadata(getActivity(), ((File) entry).getIdAsString());
                    else
                        FileActions.editFileContent(getActivity(), ((File) entry).getIdAsString());
                }
            }
        });
	}

	/**
	 * Update the visibility of the external share icon based on the external
	 * flag.
	 * 
	 * @param aModel
	 */
	private void updateShareVisibility(File aModel) {
		View externalShareView = contentView
				.findViewById(R.id.fileDetailsCanShareExternal);
		externalShareView
				.setVisibility(ServerConfig.getCurrentInstance().isExternalSharingEnabled()
						&& (aModel.getIsExternalAsBoolean() != null)
						&& aModel.getIsExternalAsBoolean() ? View.VISIBLE
						: View.GONE);
	}

	/**
	 * Compares version labels as floats and brings the stored transfer up to date with the file.
	 */
	private void syncTransferVersion(FileTransfer transfer, File file) {
		if (transfer == null || file == null)
			return;

		// update title if there is a new version
		float transferLabel = transfer.getVersionLabelAsFloat();
		float fileLabel = file.getVersionLabelAsFloat();
		// A transfer with a higher label only re-enables actions, calling the base method directly
		// so observation is left unchanged.
		if (transferLabel > fileLabel) {
			// In this one transfer is newer than the file.
			super.setActionsEnabled(true);

		} else if (fileLabel > transferLabel) {

			// Example: transfer 2.0 and file 3.0 copy the file's title, label 3.0, version id,
			// type and size into the transfer and write it back through the content resolver;
			// equal labels change nothing.
			String newTitle = FileActions.getHandler(file).getDisplayTitle(file);
			transfer.setTitle(newTitle);
			transfer.setVersionLabelAsFloat(fileLabel);
			transfer.setVersionId(file.getVersionId());
			transfer.setMimeType(file.getType());
			transfer.setMediaSize(file.getSize());
			getActivity().getContentResolver().update(
					FileTransferProvider.getTransferUri(transfer),
					transfer.getContentValues(), null, null);
		}
	}

	/**
	 * Uses the first row of the transfer cursor when there is one; otherwise it builds a transfer
	 * from the file.
	 */
	private void loadTransferState(File file, Cursor data, @SuppressWarnings("unused")
	boolean isViewable) {
		// get filetransfer from data
		if (data != null && data.moveToFirst()) {
			fileTransfer = new FileTransfer();
			fileTransfer.read(data);
			syncTransferVersion(fileTransfer, (File) entry);
		}

		// create filetransfer if one does not exist
		else {
			fileTransfer = FileTransferManager.transferFromFile(getActivity(), file)
					;
		}
		// turn sync button on or off depending if file is still synced
		updateSyncButton(file);
	}

	/**
	 * Shows the sync control only when the server enables sync for this file, and hides it
	 * otherwise.
	 */
	private void updateSyncButton(File aModel) {
		View syncContainer = getActivity().findViewById(
				R.id.fileDetailsFileSyncContainer);
		if (ServerConfig.getCurrentInstance().isFileSyncEnabled(aModel)) {
			ImageButton syncButton = (ImageButton) getActivity().findViewById(
					R.id.fileDetailsFileSyncButton);
			FileTransferClickListener clickListener = new FileTransferClickListener(
					this, fileTransfer, aModel);
			int status = clickListener.getTransferState();

			// 1: downloading
			if (status == 1) {
				syncProgressBar.setVisibility(View.VISIBLE);
				transferUri = FileTransferProvider.getTransferUriForFile(aModel.getId());
				FileDownloader.addListener(transferUri, this, null);
			} else {
				// In any other state the listener is removed and the bar is reset to 0 and hidden.
				FileDownloader.removeListener(transferUri, this);
				syncProgressBar.setProgress(0);
				syncProgressBar.setVisibility(View.INVISIBLE);
			}

			clickListener.setIcon(syncButton, false);
			// The button is drawn at full opacity only for states 2 and 4, and dimmed to 0.3
			// otherwise.
			syncButton.setAlpha(status == 2
					|| status == 4 ? 1.0f : 0.3f);
			syncContainer.setOnClickListener(clickListener);
		} else {
			if (syncContainer != null) {
				syncContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Counts permission rows by type. Example: rows user, user, collection give peopleCount 2 and
	 * communityCount 1.
	 */
	private void countSharingAndPeople(File selectionValue, Cursor data) {
		if (selectionValue != null) {
			// isPublic is read from the entry's visibility, not from the parameter, which only has
			// to be non-null.
			isPublic = "public".equals(((File)entry).getVisibility());
		}
		// With a null cursor the counts are left as they were, so rebuildLinks can redraw without
		// a new query.
		if (data != null) {
			peopleCount = 0;
			communityCount = 0;
			if (data.moveToFirst()) {
				do {
					final String type = data.getString(0);
					if ("collection".equals(type)) {
						communityCount++;
					}
					if ("user".equals(type)) {
						peopleCount++;
					}
				} while (data.moveToNext());
			}
		}
	}

	/**
	 * Folder row showing folderCount; a tap opens FileFolders with the entry id, the library id
	 * and the entry itself.
	 */
	private View createFoldersView() {
		return createTwoLabelRow(
				getResources().getString(R.string.files_folders),
				String.format("%d", folderCount), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(), FileFolders.class);
						i.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", entryId);
						i.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra",
								((File)entry).getLibraryId());
						i.putExtra("com.ibm.lotus.connections.mobile.modelExtra", entry);
						startActivity(i);
					}
				});
	}

	/**
	 * Builds the sharing summary by joining the public label, the people plural and the
	 * communities plural with " | ", leaving out any part whose value is false or zero.
	 */
	private View createSharingView() {
		StringBuilder sb = new StringBuilder();

		if (isPublic) {
			sb.append(getString(R.string.visibility_public));
		}

		if (peopleCount > 0) {
			if (sb.length() > 0) {
				sb.append(" | ");
			}
			sb.append(getResources().getQuantityString(R.plurals.people,
					peopleCount, peopleCount));
		}
		// Communities are listed only when the server offers the communities service.
		if (ServerConfig.getCurrentInstance().hasService("communities")) {
			if (communityCount > 0) {
				if (sb.length() > 0) {
					sb.append(" | ");
				}
				sb.append(getResources().getQuantityString(
						R.plurals.communities_content, communityCount,
						communityCount));
			}
		}

		View twoLabelRow = createTwoLabelRow(
				getResources().getString(R.string.files_detail_view_sharing),
				sb.toString(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().startActivity(FilesDataProvider.fileSharesIntent(getActivity(),
								(File) entry, FileActions.getPermissionsString((File) entry)));
					}
				});

		// Kept for getSharingSummary after the row has been built.
		sharingSummary = sb.toString();
		
		return twoLabelRow;
	}

	/**
	 * Tracks a read event for this file and returns true only when it was sent; a missing URL,
	 * library id, author id or title sends nothing and returns false.
	 */
	@Override
	protected boolean shouldSendMetrics() {
		String communityId = null;
		
		// communityId stays null for non-community files and is passed to the tracker as null.
		if (FileActions.getHandler((File) entry).isCommunityFile((File) entry)) {
			communityId = ((File) entry).getCommunityId();
		}
		
		String fileId = ((File) entry).getId();
		String added = ((File) entry).getAdded();
		String authorId = (((File) entry).getAuthor() == null ? null : ((File) entry).getAuthor()
				.getUserId());
		String libraryId = ((File) entry).getLibraryId();

		String fileTitle = (((File) entry).getTitle() == null) ? null : ((File) entry).getTitle().getText();
		String activityUrl = null;
		if (FileActions.getHandler((File) entry).isCommunityFile((File) entry)) {
			activityUrl = buildCommunityUrl(getContext(), communityId, fileId);
		} else {
			activityUrl = buildFileUrl(fileId);
		}

		if (!TextUtils.isEmpty(activityUrl) && !TextUtils.isEmpty(libraryId)
				&& !TextUtils.isEmpty(authorId) && !TextUtils.isEmpty(fileTitle)) {
			EventTracker.trackEventAndSearch(getActivity(), EventTracker.FILES, 
					"FILESUMMARY", "READ", fileId,
					fileTitle, ServerConfig.getCurrentInstance().getServiceUrl("communities")
							+ activityUrl, null, libraryId, authorId,
					added, communityId, true);
			return true;
		}

		return false;
	}

    /**
     * Path template whose three placeholders are replaced by the community id, the Files widget
     * instance id and the file id.
     */
    private static final String COMMUNITY_URL = "/communityview?communityUuid=<arg1>#fullpageWidgetId=<arg2>&file=<arg3>";
	/**
	 * Returns null when the community id, the file id or the widget id looked up for "Files" is
	 * empty.
	 */
	private String buildCommunityUrl(Context context, String communityId, String fileId) {

		String widgetId = CommunityUtils.getInstanceIdByDefId(context, communityId, "Files");

		String builtCommunityUrl = null;
		if (!TextUtils.isEmpty(communityId) && !TextUtils.isEmpty(fileId) && !TextUtils.isEmpty(widgetId)) {
			builtCommunityUrl = FileDetailsFragment.COMMUNITY_URL.replace("<arg1>", communityId)
				.replace("<arg2>", widgetId).replace("<arg3>", fileId);
		}

		return builtCommunityUrl;
	}
    
    /**
     * Template for a personal file path; buildFileUrl replaces <arg1> with the file id.
     */
    private static final String FILE_URL = "/<arg1>/<arg2>";
	/**
	 * Prefixes the filled template with the files service URL, or returns null when the file id is
	 * empty.
	 */
	private String buildFileUrl(String fileId) {
		
		String builtFileUrl = null;
		if (!TextUtils.isEmpty(fileId)) {
			String baseUrl = ServerConfig.getCurrentInstance().getServiceUrl("files");
			builtFileUrl = baseUrl + FileDetailsFragment.FILE_URL.replace("<arg1>", fileId);
		}
		
		return builtFileUrl;	
	}

    @Override
    protected boolean canShareFile(CommonFile file) {
        if(updateFollowState())
            return false;
        else
            return FileActions.isGrantAccess(FileActions.getPermissionsString(file));
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        ViewGroup root = super.createContentView(inflater, container, savedState);

        // Grab the view for the progress bar so that we can update progress on 
        // transfers / zips
        ProgressBar progress = (ProgressBar) root.findViewById(R.id.fileDetailsFileSyncProgress);
        syncProgressBar = progress;
        
        return root;
    }

    @Override
    public void onPause() {
        // transferUri is null unless a download was seen, in which case there is no listener to
        // remove.
        if (transferUri != null) {
            FileDownloader.removeListener(transferUri, this);
        }
        super.onPause();
    }

    @Override
    public void onTransferProgress(FileDownloader downloader, Object argument) {
        // If we're not in foreground, no need to care (or be affected by problems)...
        if (!isResumed()) {
            return;
        }
        if (downloader.isTransient()) {
            return;
        }
        int progress = (int) (100 * (double) (downloader.getBytesTransferred()) / (double) (downloader.getTotalSize()));
        if (syncProgressBar != null) {
            syncProgressBar.setProgress(progress);
        }
        // At exactly 100 the bar is hidden.
        if (progress == 100) {
            onZipStarted();
        }
    }

    /**
     * The whole file has arrived and is being stored; the byte progress bar is done.
     */
    private void onZipStarted() {
        if (syncProgressBar != null) {
            syncProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True once the base loader has supplied the file entry.
     */
    private boolean hasEntry() {
        return entry != null;
    }

    /**
     * The intent this page was opened with; it resolves the page URI to the server URL.
     */
    private Intent getContentRoot() {
        return getActivity().getIntent();
    }

    /**
     * The file's comment and like feeds are keyed by the file id.
     */
    private String getCommentsUri() {
        return entryId;
    }

    /**
     * Returns the sharing text, or an empty string before the sharing row has been built.
     */
    public String getSharingSummary() {
        String results = "";
        if (!TextUtils.isEmpty(sharingSummary)) {
            results = sharingSummary;
        }
        return results;
    }

    /**
     * Returns an empty string until the entry has been loaded; after that the page URI is resolved
     * against the launching intent.
     */
    public String getContentUrl() {
        String results = "";
        if (hasEntry()) {
            results = IntentUtils.resolveContentUrl(getActivity(), getContentRoot(), getPageUri());    
        }
        return results;
    }
    
    /**
     * The likes page is opened with the file id, which getCommentsUri returns.
     */
    @Override
    protected Intent createRecommendationsIntent() {
        Intent intent = new Intent(getActivity(), FileLikesActivity.class);
        intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", getCommentsUri());
        
        return intent;
    }

    /**
     * The about page receives the file id and the current container id.
     */
    @Override
    protected Intent createAboutIntent() {
        Intent intent = new Intent(getActivity(), FileAboutActivity.class);         
        intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", entryId);
        intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", containerId);
        
        return intent;
    }

    /**
     * The download history page receives the same file and container ids.
     */
    @Override
    protected Intent createDownloadHistoryIntent() {
        Intent intent = new Intent(getActivity(), FileDownloadsActivity.class);       
        intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", entryId);
        intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", containerId);
        
        return intent;
    }

    @Override
    protected Intent createEditIntent(CommonFile model) {
        Intent intent = new Intent(getActivity(), EditFileForm.class);
        intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", model.getId());  
        
        return intent;
    }

    @Override
    protected Intent createVersionsIntent() {
        Intent intent = new Intent(getActivity(), FileVersionsActivity.class);
        intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", containerId);       
        intent.setData(getPageUri());        
        
        return intent;
    }

    @Override
    protected Intent createCommentsIntent() {
        Intent intent = new Intent(getActivity(), ConnectionsFileCommentsActivity.class);
        intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", entryId);  
        intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", containerId); 
        
        return intent;
    }
    
    /**
     * Opens the shares screen with the model's permission string.
     */
    @Override
    protected Intent createShareIntent(CommonFile model) {
        return FilesDataProvider.fileSharesIntent(getActivity(), (File)model, FileActions.getPermissionsString(model));
    }

    /**
     * Turns on the base class's file sync feature for this page.
     */
    @Override
    protected boolean isFileSyncSupported() {
        return true;
    }

    /**
     * Turns on the base class's pin feature for this page.
     */
    @Override
    protected boolean isPinSupported() {
        return true;
    }
}
