/*
 * Shows a ListAdapter's items in a RecyclerView while exposing the list-style calls of
 * ExtendedListView, with header and footer views placed before and after the data. setAdapter
 * wraps the ListAdapter in a WrapperAdapter, which maps each position to a header, data or footer
 * row and gives each kind its own band of view types. Pull-to-refresh, the empty state and item
 * callbacks go to a PullToRefreshHelper, which also sees every touch event first. The grid span
 * count is worked out again on each measure and after data changes, and the result is kept so a
 * later layout manager gets the same value. The layout manager should be set before setAdapter,
 * because the span lookup is only installed when a GridLayoutManager is present as the wrapper is
 * built.
 */
package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PullToRefreshRecyclerView extends RecyclerView implements ExtendedListView {
    /**
     * Header entries in display order: position i, while below the header count, binds
     * headerViews.get(i). Footers come after all data rows.
     */
    private ArrayList<FixedViewEntry> headerViews = new ArrayList<FixedViewEntry>();
    private ArrayList<PullToRefreshRecyclerView.FixedViewEntry> footerViews = new ArrayList<FixedViewEntry>();
    /**
     * Created in every constructor, so it is non-null afterwards; most of the list-style setters
     * below only forward to it.
     */
    private PullToRefreshHelper helper;
    private ListAdapter listAdapter;
    private DataSetObserver dataSetObserver;
    /**
     * Last span count that was applied successfully. It stays 0 until the first apply, and
     * setLayoutManager skips reapplying it while it is 0.
     */
    private int spanCount;

    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;

    public PullToRefreshRecyclerView(Context context) {
        super(context);
        helper = new PullToRefreshHelper(this, null);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new PullToRefreshHelper(this, attrs);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        helper = new PullToRefreshHelper(this, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The helper sees each touch before RecyclerView scrolling handles it; RecyclerView's own
        // result is returned.
        helper.handleTouch(event);
        return super.onTouchEvent(event);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // Carries the span computed for the previous layout manager over to the new one, since
        // onMeasure only reapplies it when the value changes.
        if (spanCount != 0) {
            setSpanCount(spanCount);
        }
    }

    /**
     * Describes one header or footer. When its row is bound, the view is re-parented into that
     * row's FrameLayout.
     */
    private static class FixedViewEntry {
        public View view;
        public Object data;
        public boolean selectable;
    }

    @Override
    public void setFooterDividersEnabled(boolean arg0) {
        // not implemented

    }

    @Override
    public void setHeaderDividersEnabled(boolean arg0) {
        // not implemented

    }

    @Override
    protected View findViewTraversal(int id) {
        View v;
        if (id == getId()) {
            return this;
        } else {
            // Attached children are searched first. Header and footer views that are scrolled off
            // screen are not children, so their entries are searched afterwards.
            for (int i = 0, N = getChildCount(); i < N; i++) {
                View child = getChildAt(i);
                v = child.findViewById(id);
                if (v != null) {
                    return v;
                }
            }

            v = findViewInList(id, headerViews);
            if (v != null) {
                return v;
            }

            v = findViewInList(id, footerViews);
            if (v != null) {
                return v;
            }
            return null;
        }
    }

    /**
     * Returns the first match in list order, or null for a null list or when nothing matches.
     */
    public View findViewInList(int id, ArrayList<FixedViewEntry> views) {
        if (views != null) {
            for (FixedViewEntry fve : views) {
                View v = fve.view.findViewById(id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private void insertFixedView(View v, Object data, boolean selectable, List<FixedViewEntry> list) {
        FixedViewEntry fve = new FixedViewEntry();
        fve.view = v;
        fve.data = data;
        fve.selectable = selectable;
        list.add(fve);

        // Notifying makes the wrapper recount rows and view types. Without an adapter the entry is
        // only stored, and the wrapper reads the lists directly once setAdapter creates it.
        Adapter ra = getAdapter();
        if (ra != null) {
            ra.notifyDataSetChanged();
        }
    }

    private boolean removeFixedView(View v, ArrayList<FixedViewEntry> list) {
        // Scans from the end and compares by identity, so only the last entry holding this exact
        // view is removed; returns false if there is none.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).view == v) {
                list.remove(i);
                getAdapter().notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    public void addHeaderEntry(View v, Object data, boolean selectable) {
        insertFixedView(v, data, selectable, headerViews);
    }

    @Override
    public void addHeaderView(View v) {
        addHeaderEntry(v, null, true);
    }

    @Override
    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    @Override
    public void addFooterView(View v, Object doesNothing, boolean arg2) {
        insertFixedView(v, doesNothing, arg2, footerViews);
    }

    @Override
    public void addFooterView(View v) {
        addFooterView(v, null, true);
    }

    @Override
    public int getFooterViewsCount() {
        return footerViews.size();
    }

    @Override
    public boolean removeFooterView(View v) {
        return removeFixedView(v, footerViews);
    }

    @Override
    public void setOnRefreshListener(RefreshIdProvider arg0) {
        helper.setTimestampProvider(arg0);
    }

    @Override
    public void setSelectedId(long id) {
        // The helper treats this id as a finished refresh.
        helper.onRefreshFinished(id);
    }

    @Override
    public int getSpanCount() {
        return spanCount;
    }

    @Override
    public boolean getSupportsGrid() {
        return true;
    }

    /**
     * Example: a measured width of 1000, a column width of 300 and a maximum of 2 give 1000/300 =
     * 3, which is capped to 2. With a column width of 0 the maximum is used, and with a maximum of
     * 0 as well the floor of 1 applies.
     */
    private void updateSpanCount() {
        Context context = getContext();
        int spanCount = 0;
        if (listAdapter != null) {
            // The adapter must implement ColumnSpanProvider; otherwise this cast throws
            // ClassCastException.
            int maxSpans = ((ColumnSpanProvider) listAdapter).getMaxColumns(context);
            int width = ((ColumnSpanProvider) listAdapter).getColumnWidth(context);
            int myWidth = getMeasuredWidth();

            spanCount = maxSpans;

            // Before the first measure myWidth is 0, so the adapter's maximum stands alone.
            if (width > 0 && myWidth > 0) {
                spanCount = myWidth / width;
                if (maxSpans > 0 && spanCount > maxSpans) {
                    spanCount = maxSpans;
                }
            }

            applySpanCount(Math.max(1, spanCount));
        }
    }

    /**
     * The field is updated only after the span is set, so a posted retry does not hit this early
     * return.
     */
    private void applySpanCount(final int spanCount) {
        if (this.spanCount == spanCount) {
            return;
        }

        try {
            setSpanCount(spanCount);
            this.spanCount = spanCount;
        } catch (IllegalStateException ex) {
            // Retries the same value on a later message-loop pass until it succeeds.
            post(new Runnable() {
                @Override
                public void run() {
                    applySpanCount(spanCount);
                }
            });
        }
    }

    private void setSpanCount(int spanCount) {
        // Only grid layout managers have spans; a plain LinearLayoutManager is left unchanged.
        LayoutManager lm = getLayoutManager();

        if (lm instanceof GridLayoutManager) {
            ((GridLayoutManager) lm).setSpanCount(spanCount);
        } else if (lm instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) lm).setSpanCount(spanCount);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Runs after super so getMeasuredWidth reflects the new measurement.
        super.onMeasure(widthSpec, heightSpec);
        updateSpanCount();
    }

    /**
     * Rows run headers, then data, then footers. View types run 0..H-1 for headers, H..H+F-1 for
     * footers, and H+F plus the ListAdapter's type for data.
     */
    public class WrapperAdapter extends Adapter<ItemViewHolder> implements RecyclerPoolAdapter {
        private WrapperAdapter() {
            if (listAdapter != null) {
                if (listAdapter instanceof ItemViewAdapter) {
                    ((ItemViewAdapter) listAdapter).attachWrapper(this);
                }

                // This observer is unregistered in setAdapter before the next wrapper registers
                // its own, so only one is ever attached.
                dataSetObserver = new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        refreshLater();
                    }

                    @Override
                    public void onInvalidated() {
                        refreshLater();
                    }
                };
                listAdapter.registerDataSetObserver(dataSetObserver);
                updateSpanCount();
            }

            // Installed only if a GridLayoutManager is already set, so the layout manager must
            // come before setAdapter.
            if (getLayoutManager() instanceof GridLayoutManager) {
                ((GridLayoutManager) getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanIndex(int position, int spanCount) {
                        return spanIndexFor(position, spanCount);
                    }

                    @Override
                    public int getSpanSize(int position) {
                        return spanSizeFor(position);
                    }
                });
            }
        }

        public void refreshLater() {
            // Posting moves the span update and the notification out of the ListAdapter's own call
            // stack.
            post(new Runnable() {
                @Override
                public void run() {
                    updateSpanCount();
                    notifyDataSetChangedSafely();
                }
            });
        }

        private void notifyDataSetChangedSafely() {
            try {
                // RecyclerView throws IllegalStateException if notified while it computes a layout
                // or scrolls, so the call is posted again until it succeeds.
                notifyDataSetChanged();
            } catch (IllegalStateException ex) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChangedSafely();
                    }
                });
            }
        }

        public int spanIndexFor(int position, int spanCount) {
            // Header and footer rows sit in column 0; data rows ask the adapter with a position
            // relative to the data.
            int hvc = getHeaderViewsCount();
            if (position < hvc) {
                return 0;
            } else {
                position -= hvc;
                int count = getDataCount();
                if (position < count) {
                    return ((ColumnSpanProvider) listAdapter).getSpanIndexFor(position, spanCount);
                } else {
                    return 0;
                }
            }
        }

        public int spanSizeFor(int position) {
            // Header and footer rows span the full width. Example: with 3 spans a header gets 3,
            // and data rows get whatever getSpanSizeFor returns.
            int hvc = getHeaderViewsCount();
            if (position < hvc) {
                return getSpanCount();
            } else {
                position -= hvc;
                int count = getDataCount();
                if (position < count) {
                    return ((ColumnSpanProvider) listAdapter).getSpanSizeFor(position, getSpanCount());
                } else {
                    return getSpanCount();
                }
            }
        }

        @Override
        public ViewHolder createPooledViewHolder(ViewGroup parent, int viewType) {
            // data view types are offset past the header and footer view types
            viewType += getHeaderViewsCount() + getFooterViewsCount();
            
            // Takes a holder from the shared pool first. createViewHolder reaches
            // onCreateViewHolder, which lands on the data path because of the offset.
            ViewHolder holder = getRecycledViewPool().getRecycledView(viewType);
            if (holder == null) {
                holder = createViewHolder(parent, viewType);
            }
            return holder;
        }

        @Override
        public void recycleViewHolder(ViewHolder holder) {
            // Holders built through createPooledViewHolder may never have been attached, so
            // RecyclerView layout params are added before the pool accepts them.
            if (!(holder.itemView.getLayoutParams() instanceof RecyclerView.LayoutParams)) {
                holder.itemView.setLayoutParams(generateDefaultLayoutParams());
            }
            getRecycledViewPool().putRecycledView(holder);
        }

        @Override
        public void setRecycledViewLimit(int viewType, int max) {
            // Uses the same offset as createPooledViewHolder so the limit applies to the matching
            // wrapper view type.
            viewType += getHeaderViewsCount() + getFooterViewsCount();
            getRecycledViewPool().setMaxRecycledViews(viewType, max);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            bindItemViewHolder(holder, position);
        }

        @Override
        public void onViewRecycled(ItemViewHolder holder) {
            releaseViewHolder(holder);
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder holder;
            boolean needsListeners = false;

            View view;

            // Reverses getItemViewType. Example: with 2 headers and 1 footer, type 1 is a header,
            // type 2 is a footer, and type 5 becomes adapter type 2.
            if (viewType < getHeaderViewsCount()) {
                view = new FrameLayout(getContext());
            } else {
                viewType -= getHeaderViewsCount();

                if (viewType < getFooterViewsCount()) {
                    view = new FrameLayout(getContext());
                } else {
                    viewType -= getFooterViewsCount();
                    if (listAdapter instanceof ItemViewAdapter) {
                        // An ItemViewAdapter builds its own holder, so no click listeners are
                        // wired here.
                        holder = ((ItemViewAdapter) listAdapter).createItemView(parent, viewType);
                        holder.owner = PullToRefreshRecyclerView.this;
                        return holder;
                    } else {
                        view = ((ColumnSpanProvider) listAdapter).obtainItemView(viewType, parent);
                        // Plain adapter views get click and long-click listeners from the holder;
                        // header and footer containers do not.
                        needsListeners = true;
                    }
                }
            }
            holder = new ItemViewHolder(view, needsListeners);
            holder.owner = PullToRefreshRecyclerView.this;
            return holder;
        }

        public void bindItemViewHolder(ItemViewHolder holder, int position) {
            // Recorded here and reset to -1 in releaseViewHolder.
            holder.position = position;

            if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                // StaggeredGridLayoutManager has no span sizes, only normal and full-span items,
                // so any other size is rejected.
                int spanSize = spanSizeFor(position);
                if (spanSize != 1 && spanSize != spanCount) {
                    throw new RuntimeException("StaggeredGridLayoutManager only supports single or fullsize spans");
                }

                // if we're not a single-span we must be a full-span, so fix it if we have to
                if (spanSize != 1) {
                    // Holders that have not yet been laid out may lack staggered layout params, so
                    // defaults are generated before marking full span.
                    LayoutParams lp = (LayoutParams) holder.itemView.getLayoutParams();
                    if (!(lp instanceof StaggeredGridLayoutManager.LayoutParams)) {
                        lp = getLayoutManager().generateDefaultLayoutParams();
                    }
                    if (!((StaggeredGridLayoutManager.LayoutParams) lp).isFullSpan()) {
                        ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                        holder.itemView.setLayoutParams(lp);
                    }
                }
            }

            if (position < getHeaderViewsCount()) {
                FixedViewEntry fve = headerViews.get(position);
                // The header view is moved into this holder's FrameLayout.
                attachView((ViewGroup) holder.itemView, fve.view);
            } else {
                position -= getHeaderViewsCount();
                if (position < getDataCount()) {
                    if (listAdapter instanceof ItemViewAdapter) {
                        ((ItemViewAdapter) listAdapter).bindItemView(holder, position);
                    } else {
                        // The holder's itemView must stay the displayed view, so getView has to
                        // fill the passed view rather than return a new one.
                        View view = listAdapter.getView(position, holder.itemView, null);
                        if (view != holder.itemView) {
                            throw new IllegalStateException("getView() must reuse passed view");
                        }
                    }
                } else {
                    // Positions after the data map to footers; anything past them binds nothing.
                    position -= getDataCount();
                    if (position < getFooterViewsCount()) {
                        FixedViewEntry fve = footerViews.get(position);
                        attachView((ViewGroup) holder.itemView, fve.view);
                    }
                }
            }
        }

        public void releaseViewHolder(ItemViewHolder holder) {
            holder.position = -1;
            if (listAdapter instanceof ItemViewAdapter) {
                // Only data-typed holders, at H+F or above, go back to the adapter; header and
                // footer holders were created by the wrapper.
                if (holder.getItemViewType() - getHeaderViewsCount() - getFooterViewsCount() >= 0) {
                    ((ItemViewAdapter) listAdapter).releaseItemView(holder);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            int headers = getHeaderViewsCount();
            int footers = getFooterViewsCount();

            // Example: with 2 headers, 1 footer and 4 data rows, position 1 gives type 1, position
            // 3 gives 3 plus the adapter's type, and position 6 gives footer type 2.
            if (position < headers) {
                return position;
            } else {
                position -= headers;
                int count = getDataCount();
                if (position < count) {
                    return headers + footers + listAdapter.getItemViewType(position);
                } else {
                    return headers + (position - count);
                }
            }
        }

        public int getDataCount() {
            if (listAdapter == null) {
                return 0;
            } else {
                return listAdapter.getCount();
            }
        }

        @Override
        public int getItemCount() {
            return getHeaderViewsCount() + getFooterViewsCount() + getDataCount();
        }

        /**
         * Returns null for header and footer positions.
         */
        public Object getItemForPosition(int position) {
            position -= getHeaderViewsCount();
            if (position < 0 || position >= getDataCount()) {
                return null;
            } else {
                return listAdapter.getItem(position);
            }
        }

        private void attachView(ViewGroup owner, View view) {
            // A view can only have one parent, so it is removed from its previous row before being
            // added here; nothing changes if it is already in this owner.
            ViewGroup vp = (ViewGroup) view.getParent();
            if (vp != owner) {
                if (vp != null) {
                    vp.removeView(view);
                }
                // Views added without layout params fill the row's width and wrap their height.
                if (view.getLayoutParams() == null) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

                owner.addView(view);
            }
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaches the old wrapper's observer from the old adapter before the field is replaced.
        if (listAdapter != null && dataSetObserver != null) {
            listAdapter.unregisterDataSetObserver(dataSetObserver);
            dataSetObserver = null;
        }
        listAdapter = adapter;
        helper.setAdapter(listAdapter);
        // The wrapper's constructor reads listAdapter, so the field must be set first. Passing
        // false means the existing views are not removed and recycled before the swap.
        swapAdapter(new WrapperAdapter(), false);
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener arg0) {
    }

    @Override
    public void setOnItemClickListener(final ItemClickListener listener) {
        if (helper != null) {
            // The helper exists after any constructor, so the listener goes to it.
            helper.setItemClickCallback(listener);
        } else {
            itemClickListener = listener;
        }
    }

    @Override
    public void setOnItemLongClickListener(final ItemLongClickListener listener) {
        if (helper != null) {
            helper.setItemLongClickCallback(listener);
        } else {
            itemLongClickListener = listener;
        }
    }

    @Override
    public void setOnScrollListener(final ScrollListener listener) {
        if (helper != null) {
            helper.setScrollCallback(listener);
        } else {
            addOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView rv, int newState) {
                    listener.onScrollStateChanged((ExtendedListView)rv, newState);
                }

                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    // Reports only vertical movement. Example: first 3 and last 7 are reported as
                    // 5 visible rows, with a total that includes headers and footers.
                    if (dy != 0) {
                        int first = getFirstVisiblePosition();
                        int last = getLastVisiblePosition();
                        listener.onScroll((ExtendedListView)rv, first, last - first + 1, getCount());
                    }
                }
            });
        }
    }

    @Override
    public void setRecyclerListener(final AbsListView.RecyclerListener listener) {
        // This calls RecyclerView's own overload, not this method again, and passes each recycled
        // holder's itemView to the list-style listener.
        setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(ViewHolder holder) {
                listener.onMovedToScrapHeap(holder.itemView);
            }
        });
    }

    @Override
    public void setHeaderProgressEnabled(boolean arg0) {
        helper.setHeaderPullEnabled(arg0);
    }

    @Override
    public void setFooterProgressEnabled(boolean arg0) {
        helper.setFooterPullEnabled(arg0);
    }

    @Override
    public void setEmptyViewMessage(int arg0) {
        helper.setEmptyText(arg0);
    }

    @Override
    public void setEmptyViewMessage(String arg0) {
        helper.setEmptyText(arg0);
    }

    @Override
    public void setSelection(int arg0) {
    }

    @Override
    public void setSelectionFromTop(int arg0, int arg1, int arg2) {
        // The three values are forwarded to the helper's empty-state display.
        helper.showEmptyState(arg0, arg1, arg2);
    }

    @Override
    public void setEmptyView(View arg0) {
        helper.setEmptyView(arg0);
    }

    @Override
    public void setEmptyViewScreenProgress(boolean arg0) {
        helper.setEmptyLoading(arg0);
    }

    @Override
    public View getEmptyView() {
        return helper.getEmptyView();
    }

    @Override
    public View getHeader() {
        return helper.getHeaderContainer();
    }

    public View getFooter() {
        return helper.getFooterContainer();
    }

    @Override
    public void setHeaderEnabled(boolean arg0) {
        helper.setHeaderEnabled(arg0);
    }

    @Override
    public void setFooterEnabled(boolean arg0) {
        helper.setFooterEnabled(arg0);
    }

    @Override
    public void setEmptyFooterEnabled(boolean arg0) {
        helper.setEmptyViewEnabled(arg0);
    }

    @Override
    public void setEnableFooterFiller(boolean arg0) {
        helper.setSpacerEnabled(arg0);
    }

    @Override
    public Object getItemAtPosition(int position) {
        // Needs an adapter installed through setAdapter, since the cast expects the wrapper;
        // returns null for header and footer rows.
        return ((WrapperAdapter) getAdapter()).getItemForPosition(position);
    }

    @Override
    public void setSelector(int arg0) {
        // not implemented

    }

    @Override
    public int getFirstVisiblePosition() {
        LayoutManager lm = getLayoutManager();
        if (lm instanceof StaggeredGridLayoutManager) {
            // Each span reports its own first position, or -1. Example: [4, -1, 2] gives 2, and -1
            // when no span shows an item.
            int[] firsts = ((StaggeredGridLayoutManager) lm).findFirstVisibleItemPositions(null);
            int first = -1;
            for (int i = 0; i < firsts.length; i++) {
                int f = firsts[i];
                if (f != -1) {
                    if (first == -1 || f < first) {
                        first = f;
                    }
                }
            }
            return first;
        } else {
            return ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        }
    }

    @Override
    public int getLastVisiblePosition() {
        LayoutManager lm = getLayoutManager();
        if (lm instanceof StaggeredGridLayoutManager) {
            // Takes the largest non -1 position across spans, or -1 when none is visible.
            int[] lasts = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null);
            int last = -1;
            for (int i = 0; i < lasts.length; i++) {
                int f = lasts[i];
                if (f != -1) {
                    if (last == -1 || f > last) {
                        last = f;
                    }
                }
            }
            return last;
        } else {
            return ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        }
    }

    @Override
    public void setFastScrollEnabled(boolean arg0) {
        // not implemented

    }

    @Override
    public void setSmoothScrollbarEnabled(boolean arg0) {
        // not implemented

    }

    @Override
    public int getCount() {
        // This total counts header and footer rows as well as data.
        return getAdapter().getItemCount();
    }

    /**
     * Clicks are reported only for holders built with needsListeners; owner is set when the
     * wrapper creates the holder.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements OnClickListener, OnLongClickListener {
        private PullToRefreshRecyclerView owner;
        
        /**
         * Holds the bound position, or -1 while the holder is unbound.
         */
        private int position = -1;

        public ItemViewHolder(View v, boolean needsListeners) {
            super(v);

            if (needsListeners) {
                v.setOnClickListener(this);
                v.setOnLongClickListener(this);
            }
        }

        public ItemViewHolder(View v) {
            this(v, true);
        }

        @Override
        public void onClick(View v) {
            if (owner != null && owner.itemClickListener != null) {
                // Reports the adapter position, which counts headers, along with the holder's item
                // id.
                owner.itemClickListener.onItemClick(owner, v, getAdapterPosition(), getItemId());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns false, leaving the long click unconsumed, when there is no owner or
            // listener.
            return owner != null &&
                owner.itemLongClickListener != null &&
                owner.itemLongClickListener.onItemLongClick(owner, v, getAdapterPosition(), getItemId());
        }
    }

    /**
     * Given to an ItemViewAdapter through attachWrapper so it can take holders from the shared
     * pool and return them using its own view types.
     */
    public static interface RecyclerPoolAdapter {
        ViewHolder createPooledViewHolder(ViewGroup parent, int viewType);

        void recycleViewHolder(ViewHolder holder);

        void setRecycledViewLimit(int viewType, int max);
    }

    public static interface ItemViewAdapter<T extends ItemViewHolder> extends ColumnSpanProvider {
        public void attachWrapper(RecyclerPoolAdapter wrapper);

        public T createItemView(ViewGroup parent, int viewType);

        public void bindItemView(T holder, int position);

        public void releaseItemView(T holder);
    }

    /**
     * Supplies column width, maximum columns and per-item span data for the wrapper's grid lookup.
     */
    public static interface ColumnSpanProvider {
        public int getMaxColumns(Context context);

        public int getColumnWidth(Context context);

        public int getSpanIndexFor(int position, int spanCount);

        public int getSpanSizeFor(int position, int spanCount);

        public View obtainItemView(int viewType, ViewGroup parent);
    }
}
