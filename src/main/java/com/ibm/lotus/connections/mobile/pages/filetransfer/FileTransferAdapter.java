/*
 * Binds FileTransfer rows for the transfer list fragments in either a list or a grid layout, and
 * tracks live download progress for rows in status 1. bindListItem and bindGridItem fill in text
 * and icons, then bindTransferState chooses between the actions button and a progress view. For a
 * status-1 row the adapter registers itself with FileDownloader under the row's local transfer URI
 * and keeps that URI in the progress bar's tag. onTransferProgress then updates the bar of the
 * view passed back as data, and onMovedToScrapHeap uses the tag to unregister when the row is
 * recycled. Setting activeUri opens that transfer once a bound row shows it locally available.
 */
package com.ibm.lotus.connections.mobile.pages.filetransfer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.filetransfer.FileSourceInfo;
import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.download.FileDownloader;
import com.ibm.lotus.connections.mobile.filetransfer.download.FileSyncCallback;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.pages.ViewTypeAdapter;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.pages.files.FileTransferActionsDialog;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.providers.FileTypeIcons;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.support.BitmapCache2;
import com.ibm.lotus.connections.mobile.support.ViewUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

public class FileTransferAdapter extends ViewTypeAdapter implements AbsListView.RecyclerListener, FileSyncCallback {
    /**
     * The owning fragment, used to open transfers, show the actions dialog and decide whether
     * progress is drawn.
     */
    protected FileTransferListFragment fragment;
    // when set, the transfer with this uri is opened once it is locally available
    protected Uri activeUri = null;

    @Override
    public int getColumnWidth(Context context) {
        // Grid column width: 178 dp converted to pixels for the given context.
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

    @Override
    public StorableModelObject createModel() {
        // Goes through newTransfer so a subclass changes the model type in one place;
        // bindPrimaryView and bindAltView cast the model to FileTransfer.
        return newTransfer();
    }

    protected String getStatusText(Context context, FileTransfer transfer) {
        int status = FileTransferManager.computeStatus(transfer);
        // Status 0 yields no text, so getDetailText shows only the size; any other status shows
        // the container label.
        if (status == 0) {
            return null;
        }

        return FileSourceInfo.getContainerLabel(context, transfer);
    }

    protected String getSubtitleText(Context context, FileTransfer transfer) {
        return getStatusText(context, transfer);
    }

    protected String getDetailText(Context context, FileTransfer transfer) {
        String size = FileActions.formatFileSize(context, transfer.getMediaSizeAsLong());
        String status = getStatusText(context, transfer);

        // A size text plus a non-empty label gives size | label; a null or empty status leaves
        // just the size.
        return (!TextUtils.isEmpty(status) ? (size + " | " + status) : size);
    }

    protected void bindTransferState(Context context, View view, FileTransfer transfer) {
        // Computed once and captured by both the cancel listener and the progress tag, so each
        // refers to the transfer bound at this moment.
        final Uri transferUri = FileTransferProvider.getLocalTransferUri(transfer);

        // bind status icon
        ImageView syncStatus = (ImageView) view.findViewById(R.id.itemSyncStatus);
        FileActions.showFileIcon(context, syncStatus, null, transfer);

        ((TextView)view.findViewById(R.id.itemTitle)).setText(ConnectionsApplication.getUiConfig().formatTitle(transfer.getTitle(), "file"));

        // do not show the content
        view.findViewById(R.id.itemContent).setVisibility(View.GONE);

        // show/hide cancel progress view if current syncing
        ImageView actionsButton = (ImageView) view.findViewById(R.id.actionsButton);
        View syncProgressView = view.findViewById(R.id.listItemSyncProgress);
        // Rows are recycled, so each branch sets the visibility of both views and resets the bar;
        // otherwise a reused view could keep another row's state.
        if (FileTransferManager.computeStatus(transfer) != 1) {
            actionsButton.setVisibility(View.VISIBLE);
            syncProgressView.setVisibility(View.GONE);
            // reset progress bar
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.filetransferRowProgress);
            progressBar.setProgress(0);
            // This can hide the button again when export of this file is not allowed.
            bindActionsButton(context, transfer, view);
        } else {
            actionsButton.setVisibility(View.GONE);
            syncProgressView.setVisibility(View.VISIBLE);
            ImageView cancelButton = (ImageView) view.findViewById(R.id.filetransferRowCancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    FileDownloader.cancel(clicked.getContext(), transferUri);
                }
            });
            // make sure the progress bar is properly reset
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.filetransferRowProgress);
            progressBar.setProgress(0);
            progressBar.setMax(100);
            progressBar.setVisibility(View.VISIBLE);
            // The view is passed as the listener's data, and onTransferProgress casts it back to
            // find this row's progress bar.
            FileDownloader.addListener(transferUri, this, view);
            // set the "uri" as the view's tag. this will be retrieved in onMovedToScrapHeap() to check if the listener is still
            // needed
            progressBar.setTag(transferUri);
        }

        // Opens the requested transfer on the first bind that shows it locally available, then
        // clears activeUri so it opens only once.
        if (activeUri != null && FileTransferManager.isLocallyAvailable(transfer) && activeUri.equals(transferUri)) {
            activeUri = null;
            FileTransferManager.openTransfer(fragment, transfer);
        }
    }

    protected void setTextOrHide(FileTransfer transfer, TextView textView, String text) {
        // Hides the text for status-1 rows, the same case in which bindTransferState shows the
        // progress view.
        if (FileTransferManager.computeStatus(transfer) != 1) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public FileTransferAdapter(FileTransferListFragment fragment, ExtendedListView listView) {
        super(fragment.getActivity());
        this.fragment = fragment;

        // Add a recycler listener in so we can always stop listeners from
        // being attached to a list item that has been removed from screen
        listView.setRecyclerListener(this);
    }

    public FileTransfer newTransfer() {
        return new FileTransfer();
    }

    public void bindListItem(View view, Context context, FileTransfer transfer) {
        ((ImageView) view.findViewById(R.id.itemIcon)).setImageResource(getIconResource(transfer, false));
        setTextOrHide(transfer, (TextView)view.findViewById(R.id.itemTime), getDetailText(context, transfer));

        bindTransferState(context, view, transfer);
    }

    public void bindGridItem(View view, Context context, FileTransfer transfer) {
        ImageView icon = (ImageView) view.findViewById(R.id.itemIcon);

        // The type icon is set first so the view keeps an image when no thumbnail is requested
        // because capability 17 is off.
        icon.setImageResource(getIconResource(transfer, true));
        loadThumbnail(context, transfer, icon);

        bindTransferState(context, view, transfer);

        setTextOrHide(transfer, (TextView)view.findViewById(R.id.itemContent), getSubtitleText(context, transfer));
    }

    protected void loadThumbnail(Context context, FileTransfer transfer, ImageView icon) {
        if (!ServerConfig.getCurrentInstance().hasCapability(17)) {
            return;
        }

        // load thumbnail
        String url = FilesDataProvider.thumbnailUrl(transfer.getLibraryId(), transfer.getFileId(), transfer.getLocalLastmodifiedtimeAsDate());
        BitmapCache2.display(context, url, icon, null);
    }

    protected void bindActionsButton(Context context, final FileTransfer transfer, View view) {
        ImageView actionsButton = (ImageView) view.findViewById(R.id.actionsButton);

        // Button visibility follows the server's export rule for this title and mime type, and the
        // dialog gets the transfer captured at bind time.
        if (ServerConfig.getCurrentInstance().isFileExportAllowed(transfer.getTitle(), transfer.getMimeType(), true, true)) {
            actionsButton.setVisibility(View.VISIBLE);
            actionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    new FileTransferActionsDialog().showForTransfer(fragment.getFragmentManager(), transfer);
                }
            });
        } else {
            actionsButton.setVisibility(View.GONE);
        }
    }

    protected int getIconResource(FileTransfer transfer, boolean isGrid) {
        String mimetype= transfer.getMimeType();
        // Index 1 selects the grid icon and index 0 the list icon.
        return FileTypeIcons.getIconAt(mimetype, (isGrid)?1:0);
    }

    @Override
    public void bindPrimaryView(View view, Context context, StorableModelObject object) {
        bindListItem(view, context, (FileTransfer) object);
    }

    @Override
    public void bindAltView(View view, Context context, StorableModelObject object) {
        bindGridItem(view, context, (FileTransfer) object);
    }

    @Override
    public void onTransferProgress(FileDownloader task, Object data) {
        // Progress is also dropped while the fragment is not resumed.
        if (!fragment.isResumed() || task.isTransient()) {
            // do not display progress for transient transfers
            return;
        }

        long bytesTransferred = task.getBytesTransferred();
        long totalSize = task.getTotalSize();
        // The multiplication happens in long before the cast, so large byte counts do not
        // overflow. For example, 512 of 2048 bytes gives 51200 / 2048 = 25, and a total size of 0
        // gives 0 instead of dividing by zero.
        int percentage = (int) ((totalSize == 0) ? 0 : (bytesTransferred * 100 / totalSize));
        View view = (View) data;

        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.filetransferRowProgress);
        // The null check skips views that have no progress bar.
        if (progressBar != null) {
            progressBar.setMax(100);
            progressBar.setProgress(percentage);
        }
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // remove listener to prevent redundant onTransferProgress() calls
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.filetransferRowProgress);
        if (progressBar != null) {
            Object uriToken = progressBar.getTag();
            // The tag is cleared only when the listener was actually removed; a view whose tag
            // holds no Uri is skipped.
            if (uriToken instanceof Uri && FileDownloader.removeListener((Uri) uriToken, this)) {
                progressBar.setTag(null);
            }
        }
    }

    protected void openTransfer(FileTransfer transfer, boolean showSource) {
        // Opens the file details screen for the transfer's file id and passes showSource through.
        fragment.startActivity(FilesDataProvider.fileDetailsIntent(fragment.getContext(), transfer.getFileId(), showSource));
    }
}
