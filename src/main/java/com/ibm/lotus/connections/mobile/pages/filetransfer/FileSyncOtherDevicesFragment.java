/*
 * Shows the transfers recorded for one device, chosen by the device id given to newInstance, and
 * lets the user queue for sync every listed file this device does not manage. Each finished load
 * goes through onCursorLoaded, which rebuilds otherDeviceTransfers from the cursor and refreshes
 * the menu. onCreateFragmentMenu offers the sync-all item only while that list is non-empty, and
 * choosing it runs syncAll, which drains the list into one feed for the edit service. Rows use an
 * adapter that labels each transfer as on this device or on another.
 */
package com.ibm.lotus.connections.mobile.pages.filetransfer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.download.FileSyncListTask;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransferFeed;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.ArrayList;
import java.util.List;

public class FileSyncOtherDevicesFragment extends FileTransferListFragment {
	// updated from cursor with items not managed on this device that may be exported
	private List<FileTransfer> otherDeviceTransfers;

	/**
	 * The instance is retained across configuration changes; getSelection and getTitle3 read the
	 * two argument keys back, so the key names must stay in step.
	 */
	public static Fragment newInstance(String deviceId, String deviceLabel) {
		FileSyncOtherDevicesFragment fragment = new FileSyncOtherDevicesFragment();
		fragment.setRetainInstance(true);

		Bundle args = new Bundle();
		args.putString("deviceIdKey", deviceId);
		args.putString("deviceLabelKey", deviceLabel);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		onCursorLoaded(loader, data);
	}
	  
	@Override
	public String getTitle3() {
		// A null or empty label falls back to the superclass title.
		return TextUtils.isEmpty(getArguments().getString("deviceLabelKey")) ? 
				super.getTitle3() :
					getArguments().getString("deviceLabelKey");
	}
	
	@Override
	public int getContainerId() {
		return R.id.filesync_other_devices_container;
	}

	@Override
	protected String getSelection() {
		return FileTransferProvider.getDeviceFilter(getArguments().getString("deviceIdKey"));
	}

	@Override
	public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
		super.onCreateFragmentMenu(menu, inflater);

		if (otherDeviceTransfers != null && otherDeviceTransfers.size() > 0) {
			// The string resource id doubles as the menu item id, which handleFragmentMenuItem
			// matches.
			menu.add(0, R.string.sync_all, 0, "").setIcon(R.drawable.ic_sync_all);
		}
	}

	@Override
	public boolean handleFragmentMenuItem(MenuItem item) {
		final int id = item.getItemId();
		if (id == R.string.sync_all) {
			syncAll();
			return true;
		}

		return super.handleFragmentMenuItem(item);
	}

	@Override
	protected boolean canOpen(FileTransfer itemAtPosition) {
		return super.canOpen(itemAtPosition);
	}

	/**
	 * Queues all collected files from other devices for sync.
	 */
	protected void syncAll() {
		// Returns silently when there is no connection or nothing was collected.
		if (!checkNetworkConnection() || otherDeviceTransfers == null || otherDeviceTransfers.size() == 0) {
			return;
		}

		FileTransferFeed syncFeed = new FileTransferFeed();

		// Every queued transfer gets the user's auto-sync default, whatever the cursor held.
		boolean autoSync = ServerConfig.getCurrentInstance().isUserAutoSyncDefault();

		// Removing from the head empties the list, so the refreshMenu call below drops the
		// sync-all item until a later load collects files again.
		while (otherDeviceTransfers.size() > 0) {
			FileTransfer transfer = otherDeviceTransfers.remove(0);
			transfer.setIsAutoSync(autoSync);
			syncFeed.addEntries(transfer);
		}

		EditService.startTransactionService(getActivity(), FileSyncListTask.class, null, syncFeed);

		// Toast to let the user know what is happening
        Toast.makeText(getActivity(), getString(R.string.files_added_to_sync), Toast.LENGTH_LONG).show();

        refreshMenu();
	}

	@Override
	public Uri getPageUri() {
		// Adds includeConnectors=true to the transfer URI for this page's queries.
		return FileTransferProvider.TRANSFER_URI.buildUpon().appendQueryParameter("includeConnectors", "true").build();
	}

	@Override
	public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
		super.onCursorLoaded(loader, cursor);

		// Reset before scanning. The list is created lazily, so it stays null when no row
		// qualifies, and both the menu and syncAll treat that as nothing to sync.
		otherDeviceTransfers = null;

		if (cursor != null && cursor.moveToFirst()) {
			ServerConfig config = ServerConfig.getCurrentInstance();

			do {
				FileTransfer transfer = new FileTransfer();
				transfer.read(cursor);
				// A row qualifies only if this device does not manage it and the server config
				// allows export of its title and mime type.
				if (!FileTransferManager.isManagedOnDevice(transfer) && config.isFileExportAllowed(transfer.getTitle(), transfer.getMimeType(), true, true)) {
					if (otherDeviceTransfers == null) {
						otherDeviceTransfers = new ArrayList<FileTransfer>();
					}
					otherDeviceTransfers.add(transfer);
				}
			} while (cursor.moveToNext());
		}

		refreshMenu();
	}

	@Override
	protected void onItemSelected(FileTransfer entry) {
		updateTransfer(entry, true);
	}

	@Override
	protected void createAdapter() {
		adapter = new FileTransferAdapter(this, listView) {
			private String getOwnershipLabel(FileTransfer transfer) {
				// Resolves to the on-this-device or on-other-device string for each transfer.
				return FileSyncOtherDevicesFragment.this.getString(FileTransferManager.isManagedOnDevice(transfer) ? R.string.filesync_on_device : R.string.filesync_on_other_device);
			}

		    @Override
		    protected String getDetailText(Context context, FileTransfer source) {
		    	// Puts the ownership label in front of the default detail, giving label | size |
		    	// status.
		    	return getOwnershipLabel(source) + " | " + super.getDetailText(context, source);
		    }

			@Override
			protected String getSubtitleText(Context context, FileTransfer source) {
				return getOwnershipLabel(source);
			}
		};
	}
}
