/*
 * Binds Folder models into either a list row or a grid cell. Both share a title, a progress
 * spinner, an external badge, a subhead and an actions button; on top of these each adds its own
 * icon and pin marker, and grid cells also add collection and file counts. The actions button
 * builds a popup menu on each click from Open, Pin/Unpin, Move and Delete entries, each added by
 * its own method only when its checks pass. Move and Delete depend on the permission strings given
 * at construction, and with null strings those entries never appear. Menu actions hand off to
 * FileActions, to a move dialog hosted by the parent fragment's activity, or to a confirm dialog
 * shown for the parent fragment.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.menus.ItemPopupMenu;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.ViewTypeAdapter;
import com.ibm.lotus.connections.mobile.pages.files.actions.FolderDelete;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.ViewUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Adapter showing folders either as list rows or as grid items.
 */
public class FolderListAdapter extends ViewTypeAdapter {
    /**
     * The owning fragment: its activity and entry id feed the move dialog, and it hosts the delete
     * confirmation.
     */
    protected BaseListFragment parentFragment;

    /** Permission strings applicable for the context of a particular page list. */
    private String deletePermission;
    private String movePermission;

    /**
     * Either permission may be null, which turns off the matching menu entry (see canDelete and
     * canMove).
     */
    public FolderListAdapter(BaseListFragment controller, Context context, String deletePermission,
                             String movePermission) {
        super(context);
        this.parentFragment = controller;
        this.deletePermission = deletePermission;
        this.movePermission = movePermission;
    }

    public FolderListAdapter(BaseListFragment controller, Context context) {
        this(controller, context, null, null);
    }

    /**
     * @category OVERRIDABLE_METHOD
     */
    public Folder createFolder() {
        // Reached through createModel(), so a subclass can change the row model by overriding only
        // this method.
        return new Folder();
    }

    @Override
    public int getColumnWidth(Context key) {
        // Grid column width: 178 dp passed through ViewUtils.dpToPx for this context.
        return ViewUtils.dpToPx(key, 178f);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.folders_list_item;
    }

    @Override
    public int getAltLayoutResId() {
        return R.layout.folders_grid_item;
    }

    @Override
    public void bindPrimaryView(View view, Context context, StorableModelObject item) {
        // The cast assumes every model in this adapter is a Folder, as createModel produces.
        bindListFolder(view, context, (Folder) item);
    }

    public void bindListFolder(View view, Context context, Folder item) {
        // true appends the file count to the subhead. List rows ask for it; grid cells don't,
        // because they show their counts in separate fields.
        bindCommonFields(view, context, item, true);

        ImageView imageView = (ImageView) view.findViewById(R.id.itemIcon);
        imageView.setImageResource(FileActions.getListFolderIcon(item.getCollectionType(), item.getVisibility()));

        ImageView pinned = (ImageView) view.findViewById(R.id.itemFlagged);
        // The marker is explicitly set to GONE when not pinned, so a recycled row from a pinned
        // folder does not keep showing the pin.
        if (FileActions.isPinned(item)) {
            pinned.setImageResource(R.drawable.pin);
            pinned.setVisibility(View.VISIBLE);
        }
        else {
            pinned.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindAltView(View view, Context context, StorableModelObject item) {
        bindGridFolder(view, context, (Folder) item);
    }

    public void bindGridFolder(View view, Context context, Folder item) {
        bindCommonFields(view, context, item, false);

        ImageView imageView = (ImageView) view.findViewById(R.id.itemIcon);
        imageView.setImageResource(FileActions.getGridFolderIcon(item.getCollectionType(), item.getVisibility()));

        View pinned = view.findViewById(R.id.itemPin);
        pinned.setVisibility(FileActions.isPinned(item) ? View.VISIBLE : View.GONE);

        // show counts
        TextView col = (TextView) view.findViewById(R.id.numCollections);
        // An empty or null count is still shown as a formatted 0 rather than left blank, so a
        // recycled cell never keeps an old count; the file count below follows the same rule.
        col.setText(TextUtils.isEmpty(item.getCollections())
                   ? TextFormatUtils.formatNumber("0")
                   : TextFormatUtils.formatNumber(item.getCollections()));

        TextView doc = (TextView) view.findViewById(R.id.numFiles);
        doc.setText(TextUtils.isEmpty(item.getDocuments())
                   ? TextFormatUtils.formatNumber("0")
                   : TextFormatUtils.formatNumber(item.getDocuments()));
    }

    protected void bindCommonFields(View view, Context context, Folder item, boolean displayFolderCount) {
        // True when any transaction state bit is set. This one flag shows the spinner, replaces
        // the date with Pending and disables the actions button.
        boolean items = TransactionStateBits.hasAnyStateSet(item.getTransactionStateAsLong());
        View progressIndicator = view.findViewById(R.id.itemEditProgressIndicator);
        progressIndicator.setVisibility(items ? View.VISIBLE : View.GONE);

        TextView title = (TextView) view.findViewById(R.id.itemTitle);
        title.setText(FileActions.getFolderTitle(item));

        // bind is_external
        boolean isExternal = item.getIsExternal() != null ? item.getIsExternalAsBoolean() : false ;
        // A null external flag counts as not external, so the badge stays hidden.
        View isExternalView = view.findViewById(R.id.is_external);
        isExternalView.setVisibility(isExternal ? View.VISIBLE : View.GONE);
        
        // the subhead is either Pending, or the updated date, optionally preceded by the item count
        String subhead = items
                         ? context.getString(R.string.pending)
                         : FileActions.formatDate(context, item.getUpdatedAsDate());
        // Example: getItems() "12" gives the plural string for 12, then " | ", then the date or
        // Pending. A null or non-numeric count makes parseInt throw NumberFormatException, which
        // leaves 0.
        if (displayFolderCount) {
            StringBuilder itemsText = new StringBuilder();
            int numItems = 0;
            try {
                numItems = Integer.parseInt(item.getItems());
            }
            catch (NumberFormatException nfe) {
                // do nothing, default to 0
            }
            // numItems is passed twice: once to pick the plural form and once as the format
            // argument.
            itemsText.append(context.getResources().getQuantityString(R.plurals.files, numItems, numItems));
            itemsText.append(" | ").append(subhead);
            subhead = itemsText.toString();
        }

        TextView subheadView = (TextView) view.findViewById(R.id.itemSubhead);
        subheadView.setText(subhead);

        // actions are disabled while the item is pending, or when showsActions() returns false
        setupActionsButton(view, item, items || !showsActions());
    }

    /**
     * Hook for subclasses: returning false hides the actions button on every row.
     */
    protected boolean showsActions() {
        return true;
    }

    /**
     * @param disable Set true when whole item is disabled.
     */
    protected void setupActionsButton(View view, final Folder item, boolean disable) {
        final ImageView actions = (ImageView) view.findViewById(R.id.actionsButton);

        // A disabled button is hidden as well as disabled, and the method returns before any
        // listener is set, so that row never opens a popup.
        actions.setVisibility(disable ? View.GONE : View.VISIBLE);
        actions.setEnabled(!disable);
        if (disable) {
            return;
        }

        actions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new popup and menu are built on every click, so checks inside
                    // addMenuItems, such as the network test in canMove, run at click time rather
                    // than at bind time.
                    final ItemPopupMenu pu = new ItemPopupMenu(v.getContext(), v);
                    final Menu m = pu.getMenu();

                    addMenuItems(v.getContext(), m, item);

                    // Shows nothing only if an override of addMenuItems adds no visible entry,
                    // since the base version always adds Open.
                    if (m.hasVisibleItems()) {
                        pu.show();
                    }
                }
            });
    }


    protected void addMenuItems(final Context context, final Menu m, final Folder item) {
        MenuItem mi;
        // Open is added first and unconditionally. Pin, Move and Delete follow in that order, each
        // method deciding whether to add its entry.
        mi = m.add(R.string.open);
        mi.setIcon(R.drawable.view_dark);

        mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item_) {
                // Goes through openFolder, so its null and transaction-state checks apply here
                // too.
                openFolder(context, item);
                return true;
            }
        });


        addPinItem(context, m, item);
        addMoveItem(context, m, item);
        addDeleteItem(context, m, item);
    }

    protected void addDeleteItem(Context context, Menu m, final Folder item) {
        // can't delete pending items or ones with no delete permission
        if (!TransactionStateBits.hasState(item.getTransactionStateAsLong(), 11) && canDelete(context, item)) {
            MenuItem mi = m.add(R.string.delete);
            mi.setIcon(R.drawable.ic_delete_dark);
            mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item_) {
                    // The confirmation wording depends on whether the server allows nested
                    // folders. The dialog is shown for the parent fragment with FolderDelete as
                    // its action, and receives the folder's URI string and the folder itself.
                    int resid = ServerConfig.getCurrentInstance().isNestedFoldersAllowed()
                          ? R.string.files_confirm_delete_nested_folder
                          : R.string.files_confirm_delete_folder;
                    new ConfirmDialogBuilder<>().show(parentFragment, -1, resid, true, false,
                                 FolderDelete.class, FilesProvider.folderUri(item.getId()).toString(), item);
                    return true;
                }
            });
        }
    }

    protected void addPinItem(final Context context, Menu m, final Folder item) {
        // Community folders offer no pin entries, as on the folder's details.
        if (!"community".equals(item.getCollectionType())) {
            MenuItem mi;
            // Boolean.TRUE.equals treats a null pinned value as not pinned, so such folders get
            // the Pin entry.
            if (Boolean.TRUE.equals(item.getPinnedAsBoolean())) {
                mi = m.add(R.string.files_context_unpin);
                mi.setIcon(R.drawable.action_pin_on);
                mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item_) {
                        FileActions.editFolderMetadata(context, item.getIdAsString());
                        return true;
                    }
                });
            }
            else {
                mi = m.add(R.string.files_context_pin);
                mi.setIcon(R.drawable.action_pin_off);
                mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item_) {
                        FileActions.editFolderContent(context, item.getIdAsString());
                        return true;
                    }
                });
            }
        }
    }

    protected void addMoveItem(final Context context, Menu m, final Folder item) {
        // can only add it if there isn't already one there
        if (null != m.findItem(R.id.files_move_item)) {
            return;
        }

        if (canMove(context, item)) {
            MenuItem mi = m.add(Menu.NONE, R.id.files_move_item, Menu.NONE, R.string.file_details_move);
            mi.setIcon(R.drawable.ic_contextual_move);
            mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item_) {
                    // The move dialog is hosted by the parent fragment's activity and receives the
                    // folder, the parent's entry id and the "collection" type string.
                    FileActions.showMoveDialog(parentFragment.getActivity().getSupportFragmentManager(),
                                               item,
                                               parentFragment.getEntryId(),
                                               "collection");
                    return true;
                }
            });
        }
    }

    @Override
    public StorableModelObject createModel() {
        // Delegating to createFolder lets subclasses change the model by overriding only that
        // method.
        return createFolder();
    }

    public void openFolder(Context context, Folder item) {
        // A null item is ignored, as is a folder whose transaction state has bit 7 set; otherwise
        // the folder details open by id.
        if (null != item && !TransactionStateBits.hasState(item.getTransactionStateAsLong(), 7)) {
            FileActions.openFolderDetails(context, item.getId());
        }
    }

    public boolean canMove(Context context, Folder item) {
        // All four must hold: a network connection, nested folders allowed by the server, a move
        // permission given, and the folder holding that permission. The null check comes before
        // hasPermission, so that call never receives a null permission.
        return LotusUtils.isNetworkConnected(context)
               && ServerConfig.getCurrentInstance().isNestedFoldersAllowed()
               && movePermission != null
               && FileActions.hasPermission(item, movePermission);
    } // public boolean canMove(Context context, Folder item) def


    public boolean canDelete(Context context, Folder item) {
        // Unlike canMove there is no network or server check: it needs only a given delete
        // permission that the folder holds.
        return deletePermission != null
               && FileActions.hasPermission(item, deletePermission);
    } // public boolean canDelete(Context context, Folder item) def

}
