/*
 * Provides the shared base for a dialog fragment that shows one file transfer's sync state and
 * offers actions on it. The transfer to show is set by showForTransfer or restored from the saved
 * Bundle. onCreate inflates one view that every row setter, hide helper and the auto-sync switch
 * then work on, so subclasses must build their dialog only after onCreate. Subclasses fill the
 * status rows, collect DialogActionItem objects and pass them to populateActions. The list routes
 * each tap to that item's own listener, and every built-in item dismisses the dialog when it is
 * done.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.download.FileAutoSyncRequest;
import com.ibm.lotus.connections.mobile.filetransfer.download.FileSyncListTask;
import com.ibm.lotus.connections.mobile.filetransfer.download.FileSyncRemoveRequest;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransferFeed;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.ibm.lotus.connections.mobile.views.ForwardingDialogFragment;
import com.pelrara.android.common.LotusUtils;

public abstract class BaseFileSyncDialog extends ForwardingDialogFragment {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * The transfer that every action and the auto-sync switch act on; it is kept across
     * configuration changes through the saved-state Bundle.
     */
    protected FileTransfer transfer;
    /**
     * The one inflated layout that all row, progress and list helpers search; it is null until
     * onCreate runs.
     */
    protected View dialogView;

    public void showForTransfer( FragmentManager manager, FileTransfer transfer ) {
        this.transfer = transfer;
        // The class name is used as the fragment tag, so the same name later finds this fragment
        // again in the fragment manager.
        show( manager, getClass().getName() );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // The transfer is restored before setupAutoSyncSwitch runs below, because that method
        // reads it straight away.
        if( savedInstanceState != null ){
            // Saved instances, typically triggered by config changes
        	transfer = savedInstanceState.getParcelable( "com.ibm.lotus.connections.mobile.fileTransferExtra" );
        }

        // Inflated with no parent because the view is later handed whole to the AlertDialog
        // builder instead of a container.
        dialogView = View.inflate( getActivity(), R.layout.file_sync_dialog, null );
        setupAutoSyncSwitch();
    }

    @Override
    public void onSaveInstanceState( Bundle out ) {
        super.onSaveInstanceState( out );
        // Same key as the restore in onCreate; the two must stay in step or a recreated dialog
        // gets a null transfer.
        out.putParcelable( "com.ibm.lotus.connections.mobile.fileTransferExtra", transfer );
    }

    protected AlertDialog.Builder createBuilder() {
        return new AlertDialog.Builder( getActivity(), android.app.AlertDialog.THEME_HOLO_DARK );
    }

    protected void setPrimaryStatus( int statusResId ) {
    	// The status text is placed into the R.string.status format and then parsed as HTML, so
    	// markup in that format string shows as styled text instead of raw tags.
    	String status = getString( R.string.status, getString( statusResId ) );
    	((TextView)dialogView.findViewById( R.id.filesync_primary_row )).setText( Html.fromHtml( status ), TextView.BufferType.SPANNABLE );
    }

    protected void setPrimaryText( int textResId ) {
        ((TextView)dialogView.findViewById( R.id.filesync_primary_row )).setText( textResId );
    }

    protected void setSecondRowText( int statusTextId, String formatArg ) {
        ((TextView)dialogView.findViewById( R.id.filesync_second_row )).setText( getString( statusTextId, formatArg ) );
    }

    protected void setThirdRowText( int statusTextId, String formatArg ) {
        ((TextView)dialogView.findViewById( R.id.filesync_third_row )).setText( getString( statusTextId, formatArg ) );
    }

    protected void hidePrimaryRow() {
        dialogView.findViewById( R.id.filesync_primary_row ).setVisibility( View.GONE );
    }

    protected void hideSecondRow() {
        dialogView.findViewById( R.id.filesync_second_row ).setVisibility( View.GONE );
    }

    protected void hideThirdRow() {
        dialogView.findViewById( R.id.filesync_third_row ).setVisibility( View.GONE );
    }

    protected void hideProgress() {
        dialogView.findViewById( R.id.progress_layout ).setVisibility( View.GONE );
    }

    protected void hideAutoSyncRow() {
        dialogView.findViewById( R.id.filesync_autosync_row ).setVisibility( View.GONE );
    }
    
    protected void hideActionsSeparator() {
        dialogView.findViewById( R.id.actions_separator ).setVisibility( View.GONE );
    }

    /**
     * One row of the action list: its label is the shown text and its listener runs when the row
     * is tapped. Subclasses set both fields in their constructors.
     */
    protected abstract class DialogActionItem {
        protected String label;
        protected OnItemClickListener clickListener;
    }

    protected void populateActions( DialogActionItem[] actions ) {
        final ListView listView = (ListView)dialogView.findViewById( android.R.id.list );
        // A custom getView is used because the adapter's default would show toString() of each
        // item instead of its label.
        listView.setAdapter( new ArrayAdapter<DialogActionItem>( getActivity(), R.layout.file_sync_dialog_listview_adapter, actions ) {
            @Override
            public View getView( int position, View convertView, ViewGroup parent ) {
                View row;

                if( convertView == null ) {
                    // A new row is inflated only when there is no recycled view to reuse. The
                    // layout's root is cast straight to TextView, so it must be a TextView.
                    row = LayoutInflater.from( getActivity() ).inflate( R.layout.file_sync_dialog_listview_adapter, null );
                } else {
                    row = convertView;
                }

                DialogActionItem item = getItem( position );
                TextView rowText = (TextView)row;
                rowText.setText( item.label );

                return row;
            }
        } );
        listView.setOnItemClickListener( new OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                // The item is looked up again by position, and the tap is passed to that item's
                // own listener, so each action handles its own click.
                Object item = listView.getAdapter().getItem( position );
                if( item != null ) {
                    ((DialogActionItem)item).clickListener.onItemClick( parent, view, position, id );
                }
            }
        });
    }

    protected class SyncCurrentVersionItem extends DialogActionItem {
        public SyncCurrentVersionItem() {
            label = getString( R.string.sync_current_version );
            clickListener = new OnItemClickListener() {
                @Override
                public void onItemClick( AdapterView<?> a, View v, int i, long id ) {
                    // With no network, a message is shown in place of the action. Either way the
                    // dialog is dismissed at the end.
                    if( !LotusUtils.isNetworkConnected( getActivity() ) ) {
                        // No network
                        new ConfirmDialogBuilder<>().showMessage( BaseFileSyncDialog.this, -1, getString( R.string.connect_to_network ), false, false );
                    }
                    else {
                        FileTransferManager.queueTransfer( getActivity(), transfer, false, true, true );
                    }

                    BaseFileSyncDialog.this.dismiss();
                }
            };
        }
    }

    protected class AddToSyncItem extends DialogActionItem {
        public AddToSyncItem() {
            label = ServerConfig.getStringFromResources( getResources(), R.string.add_to_sync );
            clickListener = new OnItemClickListener() {
                @Override
                public void onItemClick( AdapterView<?> a, View v, int i, long id ) {
                    if( !LotusUtils.isNetworkConnected( getActivity() ) ) {
                        // No network
                        new ConfirmDialogBuilder<>().showMessage( BaseFileSyncDialog.this, -1, getString( R.string.connect_to_network ), false, false );
                    }
                    else {
                        // The single transfer is wrapped in a feed because the list-sync task
                        // takes a feed of entries.
                        FileTransferFeed feed = new FileTransferFeed();
                        feed.addEntries( transfer );
                        EditService.startTransactionService( getActivity(), FileSyncListTask.class, null, feed );
                    }

                    BaseFileSyncDialog.this.dismiss();
                }
            };
        }
    }

    protected class RemoveFromSyncItem extends DialogActionItem {
        public RemoveFromSyncItem() {
            label = ServerConfig.getStringFromResources( getResources(), R.string.remove_from_sync );
            clickListener = new OnItemClickListener() {
                @Override
                public void onItemClick( AdapterView<?> a, View v, int i, long id ) {
                    if( !LotusUtils.isNetworkConnected( getActivity() ) ) {
                        // No network
                        new ConfirmDialogBuilder<>().showMessage( BaseFileSyncDialog.this, -1, getString( R.string.connect_to_network ), false, false );
                    }
                    else {
                        // Removal is requested by the managed URI built from the file ID, not by
                        // passing the transfer object.
                        EditService.startTransactionForUri(
                                getActivity(),
                                FileSyncRemoveRequest.class,
                                FileTransferProvider.getManagedUri(
                                        transfer.getFileId() ) );
                    }

                    BaseFileSyncDialog.this.dismiss();
                }
            };
        }
    }

    protected void setupAutoSyncSwitch() {
        // The switch row appears only when the server has auto-sync enabled and offers the
        // "filesync" service; otherwise the row is hidden.
        if( ServerConfig.getCurrentInstance().isAutoSyncEnabled() && ServerConfig.getCurrentInstance().hasService( "filesync" ) ) {
            SwitchCompat sw = (SwitchCompat)dialogView.findViewById( R.id.filesync_switch );

            // For a file already managed on the device, the switch is set from the transfer before
            // the listener is attached, so the first setChecked sends no request.
            if( FileTransferManager.isManagedOnDevice( transfer ) ) {
                sw.setChecked( transfer.getIsAutoSyncAsBoolean() );
                sw.setOnCheckedChangeListener( new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged( CompoundButton buttonView, final boolean isChecked ) {
                        // Update the network
                        Intent i = EditService.createIntentForUri(
                                getActivity(),
                                FileAutoSyncRequest.class,
                                FileTransferProvider.getManagedUri(
                                        transfer.getFileId() ),
                                null );
                        // The new state goes in as the string "true" or "false" under "extra_data"
                        // on the service intent.
                        i.putExtra( "extra_data", Boolean.toString( isChecked ) );
                        getActivity().startService( i );

                        // Update the model
                        transfer.setIsAutoSync( isChecked );
                        
                        // Check if file requires a sync op, otherwise just do nothing
                        if( isChecked && FileTransferManager.computeStatus( transfer ) == 8 ) {
                            // Turning auto-sync on for a transfer whose status is 8 (the case
                            // shown as "requires sync") also queues a download at once and closes
                            // the dialog.
                            FileTransferManager.queueTransfer( getActivity(), transfer, false, true );
                            BaseFileSyncDialog.this.dismiss();
                        }
                    }
                } );
            }
            else {
                // For a file not yet managed, the listener only updates the local model; the
                // choice takes effect when the file is added to sync.
                sw.setOnCheckedChangeListener( new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged( CompoundButton buttonView, final boolean isChecked ) {
                        // Update the model
                        transfer.setIsAutoSync( isChecked );
                    }
                } );

                // Called after the listener is attached, so the user default is copied into the
                // transfer whenever it changes the switch's state. If the default equals the state
                // the layout starts with, the listener does not fire.
                sw.setChecked( ServerConfig.getCurrentInstance().isUserAutoSyncDefault() );
            }
        }
        else {
            hideAutoSyncRow();
        }
    }

    protected class OpenSyncItem extends DialogActionItem {
        public OpenSyncItem() {
            // The label names the sync screen when the server has "filesync", and the downloads
            // screen otherwise.
            label = ServerConfig.getCurrentInstance().hasService( "filesync" ) ? ServerConfig.getStringFromResources(getResources(), R.string.open_filesync) :
            																																		 getString( R.string.open_downloads );
            clickListener = new OnItemClickListener() {
                @Override
                public void onItemClick( AdapterView<?> a, View v, int i, long id ) {

                    // The activity class to open comes from FileTransferManager, so this item
                    // opens whichever screen it returns.
                    Intent intent = new Intent( getActivity(), FileTransferManager.getSyncActivityClass() );
                    getActivity().startActivity( intent );

                    BaseFileSyncDialog.this.dismiss();
                }
            };
        }
    }
}
