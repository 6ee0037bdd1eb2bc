/*
 * Lists transfers for this device that need attention, newest modification first: those whose
 * version differs, that failed or were cancelled, or that match a transaction-state condition.
 * Each load runs onCursorLoaded, which sets needsSync when any row's computed status is 8, and the
 * menu offers sync-all only while that flag is set. syncAll runs the page's own query again
 * through the content resolver and queues every row. Resuming records the view time and cancels
 * the manual notification.
 */
package com.ibm.lotus.connections.mobile.pages.filetransfer;

import android.database.Cursor;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransferBase;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class FileSyncUpdatesFragment extends FileTransferListFragment {
    /**
     * True when the latest load found at least one row with status 8; it decides whether the
     * sync-all menu item appears.
     */
    private boolean needsSync;

	@Override
	public int getContainerId() {
		return R.id.filesync_needs_sync_container;
	}

	@Override
	protected String getEmptyMessage() {
		return getString(R.string.filesync_needs_sync_empty);
	}

	
	@Override
    protected void createAdapter() {
		super.createAdapter();
		// content shown by the list when there are no updates
        listView.setSelectionFromTop(R.drawable.empty_sync, R.string.sync_updates_empty,
                R.string.sync_updates_up_to_date);		
    }
	
	@Override
	protected String getSelection() {
		// include artifacts where the local version does not match, or (if enabled) the local/last modified time do not match,
		// or that failed, were cancelled or match the transaction state condition
		return (ServerConfig.getCurrentInstance().isSyncDraftsEnabled() ?
				"(VERSIONLABEL IS NOT LOCALVERSIONLABEL"
						+ " OR LOCALLASTMODIFIEDTIME IS NOT LASTMODIFIEDTIME"
						+ " OR ISEXCEPTION OR ISCANCELLED"
						+ " OR " + TransactionStateBits.stateCondition(1)
						+ ") AND " : "(VERSIONLABEL IS NOT LOCALVERSIONLABEL"
								+ " OR ISEXCEPTION"
								+ " OR ISCANCELLED"
								+ " OR " + TransactionStateBits.stateCondition(1)
								+ ") AND ") +
				FileTransferProvider.getDeviceIdFilter();
	}

	@Override
	protected String getSortOrder() {
		// syncAll reuses this order, so rows are queued in the order the list shows them.
		return "LASTMODIFIEDTIME DESC";
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The loader callback is routed to onCursorLoaded so needsSync is recomputed on
		// every load.
		onCursorLoaded(loader, data);
	}

	@Override
	public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
		super.onCreateFragmentMenu(menu, inflater);

		if (needsSync) {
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
	
	protected void syncAll() {
		if (!checkNetworkConnection()) {
			return;
		}
		
        // Cleared and the menu refreshed before the query so the item disappears at once; the next
        // load computes the flag again.
        needsSync = false;
        refreshMenu();
		
		// iterate through the cursor and queue transfers
        Cursor cursor = null;

        try {
        	// Uses the page URI, projection, selection, arguments and sort order, so the queued
        	// set matches what the list shows at this moment.
        	cursor = getActivity().getContentResolver().query(getPageUri(), getProjection(), getSelection(), getSelectionArgs(),
        			getSortOrder());
	        // The toast appears only when at least one row was queued; an empty result queues
	        // nothing and shows nothing.
	        if (cursor.moveToFirst()) {
	            do {
	            	FileTransferBase transfer = new FileTransferBase();
	            	transfer.read(cursor);
	            	
	            	FileTransferManager.queueTransfer(getActivity(), transfer, false, true);
	            } while (cursor.moveToNext());
	            
	            // Toast to let the user know what is happening
	            Toast.makeText(getActivity(), getString(R.string.all_files_synced), Toast.LENGTH_LONG).show();
	        }
        } finally {
            // Closed in finally so a failure while queueing does not leak the cursor.
            if (cursor != null) {
                cursor.close();
            }
        }		
	}
	
	@Override
	public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
		super.onCursorLoaded(loader, cursor);
		
        needsSync = false;

        if (cursor != null && cursor.moveToFirst()) {
            do {
                FileTransfer transfer = new FileTransfer();
                transfer.read(cursor);
                
                // The loop condition stops at the first match. For example, rows with statuses 0,
                // 8, 1 are read only up to the second row.
                needsSync |= (FileTransferManager.computeStatus(transfer) == 8);
            } while (!needsSync && cursor.moveToNext());
        }

        refreshMenu();
    }
	
	@Override
	public void onResume() {
		ServerConfig.getCurrentInstance().setSyncRequiresLastView(System.currentTimeMillis());
		FileTransferManager.cancelManualNotification();

		super.onResume();
	}	
	
	@Override
	protected String getPageTitle() {
		return getString(R.string.updates);
	}

	@Override
	protected String getIconName() {
		return getResources().getResourceEntryName(R.drawable.chickselector_sync);
	}
}
