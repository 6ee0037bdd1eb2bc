/*
 * Binds file models into list rows (bindPrimaryView) or grid cells (bindAltView), setting the type
 * icon, sync badge, lock, pin and external markers, a title, and either a subtitle with an actions
 * menu or an inline download progress bar. The choice comes from
 * FileTransferManager.computeStatus: when it returns 1, the adapter registers itself with
 * FileDownloader under the file's local version uri. The row view is passed as the callback tag,
 * and the same uri is stored on the progress bar. onTransferProgress uses that tag to move the
 * bar, and onMovedToScrapHeap uses the stored uri to unregister when the row is recycled.
 * Subclasses supply createIntent and may fill the empty menu hooks, which addActionsMenu calls in
 * a fixed order.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.files.model.CommonFile;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.download.FileDownloader;
import com.ibm.lotus.connections.mobile.filetransfer.download.FileSyncCallback;
import com.ibm.lotus.connections.mobile.menus.ActionPopupMenu;
import com.ibm.lotus.connections.mobile.pages.ViewTypeAdapter;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.providers.FileTypeIcons;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.support.BitmapCache2;
import com.ibm.lotus.connections.mobile.support.ViewUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * The adapter is the list view's recycler listener, the download callback for every in-progress
 * row, and the bitmap callback for grid thumbnails, so one instance receives events for many rows
 * at once.
 */
public abstract class FileListAdapter<T extends CommonFile>  
extends ViewTypeAdapter<T>
implements AbsListView.RecyclerListener, FileSyncCallback, BitmapCache2.OnBitmapLoadedListener
{

	/**
	 * Owning page; used to start activities, request refreshes, resolve the page uri for
	 * null-title cleanup and own delete confirmations, and its resumed state gates progress
	 * updates.
	 */
	protected BaseListFragment parentPage;
	/**
	 * Passed unchanged to confirmDelete when a file is deleted from the menu.
	 */
	protected String parentId;
	
	@Override
	public void bindListView(View v, Context context, StorableModelObject model) {
		// Unchecked cast; the adapter relies on every model it is given being of type T.
		bindPrimaryView(v, context, (T)model);
	}
	
	@Override
	public void bindGridView(View v, Context context, StorableModelObject model) {
		bindAltView(v, context, (T)model);
	}
	
	/**
	 * Pass in the list view so we can detach recyclable views
	 */
	public FileListAdapter(BaseListFragment parent, ExtendedListView view, String id) {
		super(parent.getActivity());
		this.parentPage = parent;
		this.parentId = id;
		// Registering here is what lets onMovedToScrapHeap detach the download listeners that the
		// bind methods attach.
		view.setRecyclerListener(this);
		
	}
	
	@Override
	public int getColumnWidth(Context context) {
		// A 178 dp grid column, converted to pixels for the device density.
		return ViewUtils.dpToPx(context, 178.0F);
	}
	
	@Override
	public int getLayoutResId() {
		return R.layout.files_list_item;
	}

	@Override
	public int getAltLayoutResId() {
		return R.layout.files_grid_item;
	}

	
	/**
	 * Binds a file to a row of the list view.
	 */
	public void bindPrimaryView(View view, final Context context, final T model) {

		ImageView fileImage = (ImageView) view.findViewById(R.id.itemIcon);
		fileImage.setImageDrawable(context.getResources().getDrawable(getIconResId(model, false)));

		//	Setup sync status
		ImageView badge = (ImageView) view.findViewById(R.id.itemSyncStatus);
		FileActions.showFileIcon(context, badge, model);
		final int transferStatus;
		// Computed once per bind; a value of 1 selects the progress-bar layout, and any other
		// value selects the subtitle and actions layout.
		transferStatus = FileTransferManager.computeStatus(model);
		
		
		// Check for a lock. Need to test for nullity because the view may not exist in the resource 
		View v = view.findViewById(R.id.itemLock);
		if (v != null) {
			v.setVisibility(FileActions.getHandler(model).isLocked(model) ? View.VISIBLE : View.GONE);
		}
		
		ImageView pinImg = (ImageView) view.findViewById(R.id.itemFlagged);
		// Pinned files show the pin drawable; the view is hidden otherwise, so a recycled row
		// never keeps a stale pin.
		if (FileActions.isPinned(model)) {
			pinImg.setImageResource(R.drawable.pin);
			pinImg.setVisibility(View.VISIBLE);
		} else {
			pinImg.setVisibility(View.GONE);
		}
		
		// The delete removes every row under the page uri whose title is null, not only this
		// model, and the row is hidden while that happens.
		if (model.getTitle() == null) {
			// The file title may be null.
			AppLogger.logFine("File %s has a null title.", model.getId());
			// Get rid of the bad data 
			context.getContentResolver().delete(
					parentPage.getPageUri(), "TITLE_TEXT IS NULL ", null);
			view.setVisibility(View.GONE);
		}
		else {
		    // Needed because a recycled view may have been hidden by the null-title branch above.
		    view.setVisibility(View.VISIBLE);
			
		    ((TextView) view.findViewById(R.id.itemTitle)).setText(
		        ConnectionsApplication.getUiConfig().getDisplayName(
		             FileActions.getHandler(model).getDisplayTitle(model),
		                    "file"));
			view.findViewById(R.id.itemContent).setVisibility(View.GONE);
			
			
			// Any transaction state bit counts as pending: the actions button is disabled and the
			// subtitle switches to getPendingText.
			boolean isPending = TransactionStateBits.hasAnyStateSet(model.getTransactionStateAsLong());
			
			ImageView el = (ImageView) view.findViewById(R.id.actionsButton);
			el.setEnabled( ! isPending);
			View listItemSyncProgress = view.findViewById(R.id.listItemSyncProgress);
			View subtitle = view.findViewById(R.id.itemUpdatedRow);
			// A status other than 1 shows the normal row; the progress bar is reset to 0 so a
			// recycled row does not show an earlier file's progress.
			if (transferStatus != 1) { 
				listItemSyncProgress.setVisibility(View.GONE);
				((ProgressBar) view.findViewById(R.id.filetransferRowProgress)).setProgress(0);
				el.setVisibility(View.VISIBLE);
				subtitle.setVisibility(View.VISIBLE);
				view.findViewById(R.id.itemEditProgressIndicator).setVisibility(isPending ? View.VISIBLE : View.GONE);
				TextView et = (TextView) view.findViewById(R.id.itemTime);
				CharSequence viewText = isPending ? getPendingText(context, model) :  getSubtitle(context, model);
				et.setText(viewText);
				// addActionsMenu also forces the actions button visible and replaces its click
				// listener for this model.
				addActionsMenu(context, model, view);

			}
			else {
				subtitle.setVisibility(View.GONE);
				el.setVisibility(View.GONE);
				listItemSyncProgress.setVisibility(View.VISIBLE);
				final ImageView cancelButton = (ImageView) view.findViewById(R.id.filetransferRowCancel);
				// The same uri is the key for the cancel action, for addListener and for the
				// progress tag, so onMovedToScrapHeap removes exactly the listener added here.
				final Uri uri = FileTransferProvider.getLocalVersionUri(model.getId(), model.getLocalVersionId());
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FileDownloader.cancel(v.getContext(), uri);
					}
				});
				ProgressBar progress = (ProgressBar) view.findViewById(R.id.filetransferRowProgress);
				progress.setVisibility(View.VISIBLE);
				// The row view becomes the tag that FileDownloader hands back in
				// onTransferProgress.
				FileDownloader.addListener(uri, this, view);
				progress.setTag(uri);
			}
			
			// Check for newer versions of the file and update the content
			view.findViewById(R.id.is_external).setVisibility(model.getIsExternal() != null && model.getIsExternalAsBoolean() ?
					View.VISIBLE : View.GONE);
			// A transfer version label above the stored version label (for example 3.0 against
			// 2.0) while online makes the page refresh this file's uri.
			if (model.getTransferVersionLabelAsFloat() > model.getVersionLabelAsFloat() && LotusUtils.isNetworkConnected(context)) {
				parentPage.requestRefresh(FilesProvider.fileUri(model.getId()), 2, true);
			}

		}
		
	}


	
	/**
	 * Grid variant of bindPrimaryView. It starts with the large type icon stretched with FIT_XY as
	 * a placeholder, and loadThumbnail may later replace it with a thumbnail.
	 */
	public void bindAltView(View view, final Context context, final T model) {
		ImageView fileImage = (ImageView) view.findViewById(R.id.itemIcon);
		fileImage.setScaleType(ImageView.ScaleType.FIT_XY);
		fileImage.setImageDrawable(context.getResources().getDrawable(getIconResId(model, true)));
		loadThumbnail(context, model, fileImage);

		ImageView badge = (ImageView) view.findViewById(R.id.itemSyncStatus);
		FileActions.showFileIcon(context, badge, model);
		final int transferStatus;
		transferStatus = FileTransferManager.computeStatus(model);
		
		// Need to test for nullity because the view may not exist in the resource 
		View v = view.findViewById(R.id.itemLock);
		if (v != null) {
			v.setVisibility(FileActions.getHandler(model).isLocked(model) ? View.VISIBLE : View.GONE);
		}
		View pin = view.findViewById(R.id.itemPin);
		// itemPin is optional in the grid layout, so it is checked for null like itemLock.
		if (pin != null) {
			 
			pin.setVisibility(FileActions.isPinned(model) ? View.VISIBLE : View.GONE);
		}
		
		((TextView) view.findViewById(R.id.itemTitle)).setText(
				ConnectionsApplication.getUiConfig().getDisplayName(
						FileActions.getHandler(model).getDisplayTitle(model),
		                "file"));
		((TextView) view.findViewById(R.id.itemContent)).setText(
				model.getAuthor()  ==  null ? 
						null :
						model.getAuthor().getName());
		
		boolean isPending = TransactionStateBits.hasAnyStateSet(model.getTransactionStateAsLong());
		ImageView actionsButton = (ImageView) view.findViewById(R.id.actionsButton);
		View editProgressIndicator = view.findViewById(R.id.itemEditProgressIndicator);
		View listItemSyncProgress = view.findViewById(R.id.listItemSyncProgress);

		actionsButton.setVisibility(isPending ? View.GONE : View.VISIBLE);
		
		addActionsMenu(context, model, view);
		
		editProgressIndicator.setVisibility(isPending ? View.VISIBLE : View.GONE);

		// Same status split as in the list row, but the actions menu and edit indicator are set up
		// before it regardless of the status.
		if (transferStatus != 1) { 
			listItemSyncProgress.setVisibility(View.GONE);
			((ProgressBar) view.findViewById(R.id.filetransferRowProgress)).setProgress(0);
		}
		else {
			listItemSyncProgress.setVisibility(View.VISIBLE);
			final ImageView cancelButton = (ImageView) view.findViewById(R.id.filetransferRowCancel);
			final Uri uri = FileTransferProvider.getLocalVersionUri(model.getId(), model.getLocalVersionId());
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FileDownloader.cancel(v.getContext(), uri);
				}
			});
			
			ProgressBar progress = (ProgressBar) view.findViewById(R.id.filetransferRowProgress);
			progress.setVisibility(View.VISIBLE);
			FileDownloader.addListener(uri, this, view);
			progress.setTag(uri);
		}

		// Check for newer versions of the file and update the content
		view.findViewById(R.id.is_external).setVisibility(Boolean.TRUE.equals(model.getIsExternalAsBoolean()) ? 
				View.VISIBLE: View.GONE);
		
		if (model.getTransferVersionLabelAsFloat() > model.getVersionLabelAsFloat() && LotusUtils.isNetworkConnected(context)) {
			parentPage.requestRefresh(FilesProvider.fileUri(model.getId()), 2, true);
		}
	}

	
	/**
	 * Called by BitmapCache2 for the ImageView passed to display in loadThumbnail.
	 */
	@Override
	public void onBitmapLoaded(String key, Object view, Bitmap bitmap) {
		final ImageView imageView = (ImageView) view;
		// Switches from the placeholder's FIT_XY to CENTER_CROP so the thumbnail fills the cell
		// without distortion.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageBitmap(bitmap);
	}

	
	/**
	 * Set the thumbnail for the file. 
	 */
	protected void loadThumbnail(Context context, final T model, ImageView fileImage)  {
		
		// Thumbnails are requested only when the server configuration reports capability 17;
		// otherwise the type icon stays.
		if (ServerConfig.getCurrentInstance().hasCapability(17)) {
			// The thumbnail url is built from the library id, the file id and the modification
			// date.
			String imgUrl = FilesDataProvider.thumbnailUrl(model.getLibraryId(), model.getIdAsString(), 
                    model.getModifiedAsDate());
			BitmapCache2.display(context, imgUrl, fileImage, this);
		}
	}

	/**
	 * Create the menu item for the file. 
	 */
	protected void addActionsMenu(final Context context, final T model, View view) {
        
    	// The listener captures the model from this bind, and the popup menu is built anew on each
    	// click.
    	ImageView actionsButton = (ImageView) view.findViewById(R.id.actionsButton);
		actionsButton.setVisibility(View.VISIBLE);
		actionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				ActionPopupMenu menu = new ActionPopupMenu(context, view);
				Menu menuItems = menu.getMenu();

				// The call order below is the order the items appear in the menu; only the export
				// and delete steps add items unless a subclass overrides the hooks.
				addPrimaryMenuItems(context, menuItems, model);
				addExportMenuItem(context, menuItems, model);
				addCustomMenuItems(context, menuItems, model);
				addExtraMenuItems(context, menuItems, model);
				addLinkMenuItems(context, menuItems, model);
				addDeleteMenuItem(context, menuItems, model);
				addFinalMenuItems(context, menuItems, model);

				
				// An empty menu is never shown, so a click with no applicable actions does
				// nothing.
				if (menuItems.hasVisibleItems()) {
					menu.show();
				}
			}
		});
	}
	
	
	/**
	 * Add menu items at the top of the menu
	 */
	protected void addPrimaryMenuItems(final Context context, Menu menuItems, final T model) {
	}
	
	/**
	 * Add the menu item for exporting the file
	 */
	protected void addExportMenuItem(final Context context, Menu menuItems, final T model) {
		// Export is offered only when neither state 10 nor state 1 is set and the server
		// configuration allows downloading this file.
		if (!TransactionStateBits.hasAnyStateIn(model.getTransactionStateAsLong(), 
				new int[] {10, 1})
				&& ServerConfig.getCurrentInstance().isFileDownloadAllowedWith(model, false, true)) {
				menuItems.add(R.string.export).setIcon(R.drawable.ic_menu_export)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					downloadFile(context, model);
					return true;
				}
			});
		}
	}
	

	/**
	 * Add Menu Items before the delete button. 
	 */
	protected void addCustomMenuItems(final Context context, Menu menuItems, final T model) {
	}
	
	/**
	 * Add Menu Items before the delete button. 
	 */
	protected void addExtraMenuItems(final Context context, Menu menuItems, final T model) {
	}
	
	/**
	 * Add Menu Items before the delete button. 
	 */
	protected void addLinkMenuItems(final Context context, Menu menuItems, final T model) {
	}
	
	protected void addDeleteMenuItem(final Context context, Menu menuItems, final T model) {
		// Because && binds tighter than ||, the community check is one alternative. Delete shows
		// when state 11 is not set and the user is the author, holds the "Delete" permission, or
		// owns the community of a community file. That last test casts the model to File.
		if (!TransactionStateBits.hasState(model.getTransactionStateAsLong(), 11) && 
				(FileActions.isAuthor(model) || 
						FileActions.hasPermission(model, "Delete") || 
						FileActions.getHandler(model).isCommunityFile(model) && 
								CommunityUtils.isOwner(context, ((File)model).getCommunityIdAsString()))) {
			menuItems.add(R.string.delete).setIcon(R.drawable.ic_delete_dark)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// The delete itself happens only after the handler's confirmation, which
						// runs against parentPage and parentId.
						FileActions.getHandler(model).confirmDelete(parentPage, model, parentId, false);
						return true;
					}
				});
		}
	}
	
	/**
	 * Add menu items after the main MenuItems
	 */
	protected void addFinalMenuItems(final Context context, Menu menuItems, final T model) {
	}
	
	//	-----------------------------------------------------------
	//	Methods to allow subclasses to override the behavior 
	//-----------------------------------------------------------
	protected CharSequence getSubtitle(Context context, CommonFile model) {
		// Produces "name | date", or only the date when the file has no author or no author name.
		String dt = FileActions.formatDate(context, model.getModifiedAsDate());
		String userName = model.getAuthor() != null ? model.getAuthor().getName() : null;
		return userName != null ? userName + " | " + dt : dt;
	}
	
	protected CharSequence getPendingText(Context context, final T model) {
		// State 10 shows the upload text; any other pending state shows the generic pending text.
		return TransactionStateBits.hasState(model.getTransactionStateAsLong(), 10)
				? context.getString(R.string.upload_initial_text) : context.getString(R.string.pending);
	}
	
	protected abstract Intent createIntent(Context context, T model);

	/**
	 * Get the icon that represents this media
	 * @param model
	 * @param large when true, will return a larger icon that is hires and suitable for thumbnail views
	 */
	protected int getIconResId(final T model, boolean large) {
		// Index 1 picks the large icon for grid cells and index 0 the small one for list rows.
		return FileTypeIcons.getIconAt(model.getType(), large ? 1 : 0);
	}

	/**
	 * Do whatever is needed to open the file 
	 */
	public void openFile(Context context, T model) {
		
		// While state 10 is set, tapping the file does nothing; otherwise the subclass's intent is
		// started from the owning page.
		if (!TransactionStateBits.hasState(model.getTransactionStateAsLong(), 10)) {
			Intent startIntent = createIntent(context, model);
			parentPage.startActivity(startIntent);
		}
	}

	/**
	 * Runs the open path only when neither state 10 nor state 1 is set.
	 */
	public void downloadFile(Context context, T model) {
		if (!TransactionStateBits.hasAnyStateIn(model.getTransactionStateAsLong(), 
				new int[] {10, 1})) {
				if (ServerConfig.getCurrentInstance().isFileDownloadAllowedWith(model, false, true)) {
			}
			FileActions.openFile(parentPage, model, false, false, FileActions.getRawPermissions(model));
		}	
	}


	@Override
	public void onTransferProgress(FileDownloader ft, Object tag) {
		
		// Updates are dropped while the page is not resumed and for transient downloaders, so no
		// view is touched in those cases.
		if (!parentPage.isResumed() || ft.isTransient()) {
			return;
		}
		
		long complete = ft.getBytesTransferred();
		long total = ft.getTotalSize();
		// Computed in long arithmetic to avoid overflow before dividing, and truncated. For
		// example 512 of 2048 bytes gives 51200 / 2048 = 25. A total of 0 gives 0 instead of
		// dividing by zero.
		int percent = total == 0 ? 0 : (int)((complete * 100) / total);

		// The tag is the row view that was passed to addListener when the row was bound.
		View listItemView = (View) tag;
		ProgressBar progress = (ProgressBar) listItemView.findViewById(R.id.filetransferRowProgress);
		if (progress != null) {
			// The max is set to 100 to match the percent scale.
			progress.setMax(100);
			progress.setProgress(percent);
		}
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		// Cleanup before it gets recycled.
		ProgressBar progress = (ProgressBar) view.findViewById(R.id.filetransferRowProgress);
		if (progress != null) {
			Object tag = progress.getTag();
			// removeListener returns a boolean, and the tag is cleared only when it returns true;
			// a tag that is not a Uri is left alone.
			if (tag instanceof Uri && 
					FileDownloader.removeListener((Uri)tag, this)) {
				progress.setTag(null);
			}
		}
	}

	
}
