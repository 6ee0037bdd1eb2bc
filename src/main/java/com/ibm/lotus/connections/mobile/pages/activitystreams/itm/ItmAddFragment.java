/*
 * Shows the locally cached important entries as a list the user can reorder by dragging and trim
 * by swiping, and writes each change back through the ITM cache on background tasks. A loader
 * delivers the entries to showItems, which applies the fragment's saved order and deletions before
 * handing them to ItmOrderAdapter. The fragment and its adapter share orderedIds and deletedIds:
 * successful moves, removals and undos rebuild orderedIds from the adapter list, and both lists
 * are saved with the instance state, so reloads and recreated fragments show the list as the user
 * left it. ItmSwipeCallback turns drags and swipes into adapter calls. A removal shows at once but
 * reaches the cache only when its undo bar goes away without the undo action.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.itm;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ibm.lotus.actioncenter.ItmEntriesLoader;
import com.ibm.lotus.actioncenter.models.ITMEntry;
import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.support.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ItmAddFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<ITMEntry>> {

    /**
     * Inflated layout; showItems finds the list in it, and the undo bar is anchored to it.
     */
    private ViewGroup rootView;
    /**
     * Created on the first load only and reused by later loads; null means no load has finished
     * yet, which onSaveInstanceState checks before rebuilding orderedIds.
     */
    private ItmOrderAdapter adapter = null;
    /**
     * Set in attachTouchHelper; the drag handle's touch listener uses it to start drags.
     */
    private ItemTouchHelper touchHelper;
    /**
     * Entry ids in the order last shown; showItems sorts new data by it. updateOrderedIds replaces
     * the list rather than editing it.
     */
    private ArrayList<String> orderedIds;
    /**
     * Ids removed on this screen, kept so reloaded data still hides them; an undo takes an id out
     * again.
     */
    private ArrayList<String> deletedIds;


    public static ItmAddFragment newInstance(Uri uri) {
        return new ItmAddFragment();
    }

    /**
     * Restores both id lists from saved state, or starts them empty, before any load can reach
     * showItems.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.activitystream_itm_add, container, false);
        if (savedInstanceState != null) {
            orderedIds = savedInstanceState.getStringArrayList("orderedItmIds");
            deletedIds = savedInstanceState.getStringArrayList("deletedItmIds");
        } else {
            orderedIds = new ArrayList<>();
            deletedIds = new ArrayList<>();
        }
        return rootView;
    }

    /**
     * Refreshes orderedIds from the adapter first so the saved order matches the list on screen;
     * before the first load there is no adapter, and the restored or empty list is saved as it is.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (adapter != null) {
            updateOrderedIds();
        }
        outState.putStringArrayList("orderedItmIds", orderedIds);
        outState.putStringArrayList("deletedItmIds", deletedIds);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loader id 0; initLoader reuses an existing loader with that id, so returning to this
        // screen redelivers its data instead of building a new loader.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<ITMEntry>> onCreateLoader(int id, Bundle args) {
        return new ItmEntriesLoader(getContext(), ServerConfig.getCurrentInstance().getItmCache());
    }

    @Override
    public void onLoadFinished(Loader<List<ITMEntry>> loader, List<ITMEntry> data) {
        showItems(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<List<ITMEntry>> loader) {
    }

    /**
     * Copies the data so that sorting and removal leave the loader's list untouched, then applies
     * the saved order and deletions. The first call builds the adapter and attaches the touch
     * helper before setting the adapter; later calls swap the adapter's items, redraw every row
     * and keep the same helper.
     */
    public void showItems(Loader<List<ITMEntry>> loader, List<ITMEntry> data) {
        ArrayList<ITMEntry> items = new ArrayList<>(data);
        sortByOrder(items, orderedIds);
        removeDeleted(items, deletedIds);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.itmadd);
        if (adapter == null) {
            adapter = new ItmOrderAdapter(items);
            attachTouchHelper(recyclerView);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sorts by each entry's position in order; an id missing from order gets -1 and so sorts ahead
     * of every listed id. Example: order [b, a] and entries a, b, c give keys 1, 0, -1, so the
     * result is c, b, a. Collections.sort is stable, so with an empty order every key is -1 and
     * the loaded order is kept.
     */
    public void sortByOrder(List<ITMEntry> items, final List<String> order) {
        Collections.sort(items, new Comparator<ITMEntry>() {
            @Override
            public int compare(ITMEntry a, ITMEntry b) {
                return order.indexOf(a.getId()) - order.indexOf(b.getId());
            }
        });
    }

    /**
     * For each deleted id, removes the first entry with that id.
     */
    public void removeDeleted(List<ITMEntry> items, List<String> deleted) {
        // Skips the work when the fragment's deletedIds is null or empty, or when there are no
        // items.
        if (deletedIds != null && deletedIds.size() != 0 && items.size() != 0) {
            for (String id : deleted) {
                for (ITMEntry entry : items) {
                    if (id.equals(entry.getId())) {
                        items.remove(entry);
                        // Leaving the inner loop right after the removal stops the for-each from
                        // continuing over a list it just changed, which can throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
            }
        }
    }


    /**
     * Holds the visible entries and makes the edits in place: swaps during drags, removals with
     * undo, and the background cache writes that persist them.
     */
    private class ItmOrderAdapter extends RecyclerView.Adapter {

        private List<ITMEntry> items = new ArrayList<>();
        private Snackbar undoBar;

        /**
         * Keeps only entries that have metadata and an exId, because row binding reads that exId
         * for community and people entries.
         */
        private ItmOrderAdapter(List<ITMEntry> allItems) {
            for (ITMEntry entry : allItems) {
                if (entry.getMetadata() != null && entry.getMetadata().getExId() != null) {
                    items.add(entry);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Returns the live list; updateOrderedIds and clearView read it.
         */
        public List<ITMEntry> getItems() {
            return items;
        }

        /**
         * Builds a fresh list with the same filter the constructor uses; the caller must still
         * notify the adapter, as showItems does.
         */
        public void setItems(List<ITMEntry> items) {
            this.items = new ArrayList<>();
            for (ITMEntry entry : items) {
                if (entry.getMetadata() != null && entry.getMetadata().getExId() != null) {
                    this.items.add(entry);
                }
            }
        }

        public ITMEntry getItem(int pos) {
            return items.get(pos);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((ItmOrderViewHolder) holder, position);
        }

        public ItmOrderViewHolder createItemHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.list_order_important, parent, false);
            return new ItmOrderViewHolder(view);
        }

        /**
         * Tags the row with its entry so that onMove can tell which entry a drag started on.
         */
        public void bindItemHolder(ItmOrderViewHolder holder, int position) {
            ITMEntry entry = getItem(position);
            holder.bind(entry);
            holder.itemView.setTag(entry);
            final ItmOrderViewHolder holder1 = holder;
            // Starts the drag as soon as the handle is pressed, with no long-press wait; returning
            // false lets the event go on to other handlers.
            holder.handle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN) {
                        touchHelper.startDrag(holder1);
                    }
                    return false;
                }
            });
        }

        /**
         * The entry is read here, before the callback's constructor takes it out of the list.
         */
        private void removeItem(int position) {
            ITMEntry entry = getItem(position);
            showUndoBar(position, entry);
        }

        /**
         * One instance per removal: its constructor applies the removal locally, its click undoes
         * it, and its dismissal commits it to the cache. The snackbar holds it both as the action
         * listener and as the dismiss callback.
         */
        private class UndoRemoveCallback extends Snackbar.Callback implements View.OnClickListener {
            int position;
            ITMEntry entry;

            /**
             * Marks the id as deleted and drops the row at once, then rebuilds orderedIds so saved
             * state already reflects the removal.
             */
            private UndoRemoveCallback(int position, ITMEntry entry) {
                this.position = position;
                this.entry = entry;
                deletedIds.add(entry.getId());
                items.remove(position);
                notifyDataSetChanged();
                updateOrderedIds();
            }

            /**
             * Undo puts the entry back at the index it was removed from and takes its id out of
             * deletedIds; nothing has gone to the cache yet, so nothing needs reverting there.
             */
            @Override
            public void onClick(View view) {
                deletedIds.remove(entry.getId());
                items.add(position, entry);
                notifyDataSetChanged();
                updateOrderedIds();
            }

            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                // commit the removal unless it was undone or replaced by another snackbar
                if (event != DISMISS_EVENT_ACTION && event != DISMISS_EVENT_CONSECUTIVE) {
                    // Deletes the entry from the cache off the main thread and reports a false
                    // result with a toast built from the application context.
                    new AsyncTask<ITMEntry, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(ITMEntry... entries) {
                            return ServerConfig.getCurrentInstance().getItmCache().deleteEntry(entries[0]);
                        }
                        @Override
                        protected void onPostExecute(Boolean success) {
                            onResult(success);
                        }
                        protected void onResult(Boolean success) {
                            if (!success) {
                                Toast.makeText(ConnectionsApplication.getAppContext(), R.string.itm_err_delete, Toast.LENGTH_LONG).show();
                            }
                        }
                    }.execute(entry);
                }
            }
        }

        /**
         * Builds the callback first, which removes the row, then replaces any bar still showing
         * for an earlier removal; dismissing that bar ends its undo window, and its own
         * onDismissed decides whether to commit.
         */
        private void showUndoBar(int position, ITMEntry entry) {
            UndoRemoveCallback callback = new UndoRemoveCallback(position, entry);
            if (undoBar != null) {
                undoBar.dismiss();
            }
            undoBar = Snackbar.make(rootView, R.string.removed, Snackbar.LENGTH_LONG)
                    .setActionTextColor(getResources().getColor(R.color.BLUE_1))
                    .setAction(R.string.undo_upper, callback);
            undoBar.setCallback(callback);
            undoBar.show();
        }

        /**
         * Swaps the two rows, tells the RecyclerView the row moved, and rebuilds orderedIds; equal
         * positions count as no move. Nothing is written to the cache here, because clearView
         * persists the drag once it ends.
         */
        private boolean moveItem(int from, int to) {
            if (from == to) {
                return false;
            } else {
                Collections.swap(items, from, to);
                notifyItemMoved(from, to);
                updateOrderedIds();
                return true;
            }
        }

        /**
         * Asks the cache, off the main thread, to move entry1 relative to entry2, where clearView
         * passes the entry now after the dragged one, or null when the dragged one is last; a
         * false result shows an error toast.
         */
        private void persistMove(ITMEntry entry1, ITMEntry entry2) {
            new AsyncTask<ITMEntry, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(ITMEntry... entries) {
                    return ServerConfig.getCurrentInstance().getItmCache().moveEntry(entries[0], entries[1]);
                }
                @Override
                protected void onPostExecute(Boolean success) {
                    onResult(success);
                }
                protected void onResult(Boolean success) {
                    if (!success) {
                        Toast.makeText(ConnectionsApplication.getAppContext(), R.string.itm_err_move, Toast.LENGTH_LONG).show();
                    }
                }
            }.execute(entry1, entry2);
        }

    }

    /**
     * Row of the reorder list: icon, title, and the drag handle that bindItemHolder wires to the
     * touch helper.
     */
    private class ItmOrderViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private ImageView handle;

        private ItmOrderViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.itemIcon);
            title = (TextView) view.findViewById(R.id.itemTitle);
            handle = (ImageView) view.findViewById(R.id.handleDrag);
        }

        /**
         * Loads the icon from the exId for community and people entries; other types leave the
         * icon unchanged.
         */
        public void bind(ITMEntry item) {
            if ("community".equals(item.getType())) {
                CommunityUtils.loadImage(icon, item.getMetadata().getExId(), null, false);
            } else if ("people".equals(item.getType())) {
                ProfileHelper.loadProfilePhoto(icon, item.getMetadata().getExId(), false);
            }
            title.setText(item.getName());
        }
    }

    /**
     * Must run after the adapter exists, because the callback keeps the adapter passed in here;
     * showItems calls it only on the first load.
     */
    protected void attachTouchHelper(RecyclerView recyclerView) {
        ItemTouchHelper.SimpleCallback callback = new ItmSwipeCallback(adapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Drives drag and swipe: drags reorder through the adapter and are persisted once when the
     * gesture ends, swipes remove with undo, and during a swipe it paints a red strip with the
     * remove label behind the row.
     */
    private class ItmSwipeCallback extends ItemTouchHelper.SimpleCallback {

        private ItmOrderAdapter adapter;
        /**
         * Entry the current drag began on; set on the first onMove and cleared in clearView, so a
         * plain swipe, which never calls onMove, persists nothing.
         */
        private ITMEntry draggedEntry;

        private ItmSwipeCallback(ItmOrderAdapter adapter) {
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            this.adapter = adapter;
        }

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return ItemTouchHelper.LEFT;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // drag vertically, swipe towards start
            return makeMovementFlags(
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START);
        }

        /**
         * Keeps only the first source entry, because later steps of the same drag move that entry
         * to new positions.
         */
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            if (draggedEntry == null) {
                draggedEntry = (ITMEntry) source.itemView.getTag();
            }
            return adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            if (draggedEntry != null) {
                // persist the move
                List<ITMEntry> items = ItmAddFragment.this.adapter.getItems();
                if (items != null) {
                    // Looks the entry up in the current list instead of trusting a stored
                    // position, since the swaps have moved it. Example: list a, b, c with a
                    // dragged below b becomes b, a, c, so a is persisted with c; dragged to the
                    // end, a would be persisted with null.
                    int draggedIndex = items.indexOf(draggedEntry);
                    int preceedingIndex = draggedIndex + 1;
                    ITMEntry preceedingEntry = preceedingIndex < items.size() ? items.get(preceedingIndex) : null;
                    ItmAddFragment.this.adapter.persistMove(draggedEntry, preceedingEntry);
                }

                // Reset so that the next gesture starts a fresh drag.
                draggedEntry = null;
            }
            super.clearView(recyclerView, viewHolder);

        }

        /**
         * Skips rows with no adapter position, such as a row that is already being removed. Only
         * swipes get the painted background; drags use just the default translation from super.
         */
        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    int layoutDir = itemView.getLayoutDirection();
                    // The edge the row slides away from: the right edge in left-to-right layouts
                    // and the left edge otherwise.
                    int itemWidth = layoutDir == View.LAYOUT_DIRECTION_LTR ? itemView.getRight() : itemView.getLeft();
                    c.save();
                    Paint paintBlack = new Paint();
                    paintBlack.setARGB(255, 255, 0, 0);
                    Paint paintWhite = new Paint();
                    paintWhite.setARGB(255, 255, 255, 255);
                    paintWhite.setTextSize(ViewUtils.dpToPx(itemView, 16.0F));
                    String rmText = getResources().getString(R.string.itm_remove);
                    if (layoutDir == View.LAYOUT_DIRECTION_LTR) {
                        // dX is negative when swiping toward the left, so the rectangle runs from
                        // right plus dX to the right edge and grows as the row moves. Example:
                        // right 1080 and dX -300 fill x from 780 to 1080.
                        c.drawRect(itemWidth + dX, itemView.getTop(), itemWidth, itemView.getBottom(), paintBlack);
                        // The text ends 16dp short of the edge; its baseline sits at top plus half
                        // of the row height plus the 10dp offset, near the vertical middle.
                        // Example: top 0, bottom 200 and an offset of 20 give a baseline of 110.
                        c.drawText(rmText, itemWidth - paintWhite.measureText(rmText) - ViewUtils.dpToPx(itemView, 16.0F), (float) itemView.getTop() + ((float) itemView.getBottom() - itemView.getTop() + ViewUtils.dpToPx(itemView, 10.0F)) / 2, paintWhite);
                    } else {
                        // Mirrored for right-to-left: the strip spans from the left edge across
                        // dX, and the text starts 16dp in from that edge.
                        c.drawRect(itemWidth, itemView.getTop(), itemWidth + dX, itemView.getBottom(), paintBlack);
                        c.drawText(rmText, itemWidth + ViewUtils.dpToPx(itemView, 16.0F), (float) itemView.getTop() + ((float) itemView.getBottom() - itemView.getTop() + ViewUtils.dpToPx(itemView, 10.0F)) / 2, paintWhite);
                    }
                    c.restore();
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        /**
         * The undo bar's callback does the actual removal at this position.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            adapter.removeItem(viewHolder.getAdapterPosition());
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
        }

        /**
         * A long press anywhere on the row also starts a drag, in addition to the handle's
         * immediate start.
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }
    }

    /**
     * Rebuilds the id order from the adapter's current list; it needs a non-null adapter, which
     * every caller has.
     */
    private void updateOrderedIds() {
        orderedIds = new ArrayList<>();
        for (ITMEntry entry : adapter.getItems()) {
            orderedIds.add(entry.getId());
        }
    }


}
