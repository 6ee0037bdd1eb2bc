/*
 * Merges several list adapters into one flat list, optionally putting a row from a shared header
 * adapter before each section, where section i's header is the header adapter's item i.
 * refreshCounts caches each child's count and view type count, and an observer on every child
 * keeps that cache current and passes the change on. getCount works out which sections are hidden,
 * and resolvePosition uses those flags to map a flat position to an adapter index and position,
 * which the item, id, view, type and span methods decode.
 */
package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * A convenience class useful for combining multiple adapters into
 * a single adapter.  It will presenter each adapters items in the order that they
 * were provided in the constructor.
 *
 */
public class CompositeListAdapter extends BaseAdapter implements SelectableListAdapter {
    /**
     * Bit flag tested against mode; while it is set, a section whose cached count is 0 shows
     * neither its header nor items.
     */
    private static final int HIDE_EMPTY_SECTIONS = 1;

    private boolean enabledState;
    private int mode = HIDE_EMPTY_SECTIONS;

    private ListAdapter[] adapters;
    private ListAdapter headerAdapter;

    /**
     * Cached index for index with adapters and changed only by refreshCounts, so it can lag a
     * child until that child notifies its observers.
     */
    private int[] counts;

    private int[] viewTypeCounts;
    private boolean[] skipItems;
    private boolean[] emptySections;

    public CompositeListAdapter(Context context, final ListAdapter headerAdapter, ListAdapter... adapters) {
        this.adapters = adapters;
        this.headerAdapter = headerAdapter;
        counts = new int[adapters.length];
        viewTypeCounts = new int[adapters.length];
        skipItems = new boolean[adapters.length];
        emptySections = new boolean[adapters.length];
        refreshCounts();

        // One observer is shared by all children: any child change recaches every count, then
        // repeats the same notification to this adapter's own observers.
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshCounts();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                refreshCounts();
                notifyDataSetInvalidated();
            }
        };

        for (ListAdapter adapter: adapters)
        {
            adapter.registerDataSetObserver(observer);
        }

    }

    private void refreshCounts() {
        for (int i = 0; i <counts.length; i++) {
            viewTypeCounts[i] = adapters[i].getViewTypeCount();
            counts[i] = adapters[i].getCount();
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        enabledState = refreshing;
        for (ListAdapter adapter: adapters) {
            if (adapter instanceof SelectableListAdapter)
            {
                SelectableListAdapter sla = (SelectableListAdapter) adapter;
                sla.setRefreshing(refreshing);
            }
        }
        //This is a composite, so notify the listview to refresh
        notifyDataSetChanged();
    }

    @Override
    public int getMaxColumns(Context context) {
        // Returns 0 while refreshing and 1 otherwise; enabledState holds the last value passed to
        // setRefreshing.
        return enabledState ? 0 :1;
    }

    @Override
            public int getColumnWidth(Context context) {
        // Widest column reported by any selectable child; 0 when no child implements
        // SelectableListAdapter.
        int maxWidth = 0;
        for (ListAdapter adapter: adapters) {
            SelectableListAdapter selectable = (adapter instanceof SelectableListAdapter) ? (SelectableListAdapter)adapter : null;
            if (selectable != null) {
                int w = selectable.getColumnWidth(context);
                maxWidth = w > maxWidth ? w : maxWidth;
            }
        }

        return maxWidth;
    }

    // Packs the adapter index into the upper 32 bits and the position within it into the lower bits;
    // 0xFFFF in the lower bits marks the section header.
    private long resolvePosition(int pos) {
        // Walks the sections in order, using one slot for a header when a header adapter exists
        // and counts[i] slots for items. Example with a header adapter and counts {3, 0, 2}:
        // section 1 is hidden, so pos 4 lands on section 2's header and pos 5 becomes section 2,
        // item 0. emptySections is only filled in by getCount, so that must have run since the
        // counts last changed.
        int i;
        for (i = 0; i < adapters.length; i ++) {
            if (emptySections[i]) continue;
            //We pick out the top position header, if it exists
            if (headerAdapter != null) {
                if (pos == 0) return (long) i << 32 | 0xFFFF;
                pos--;
            }
            if (skipItems[i]) continue;

            if (pos < counts[i])
                break;

            pos -= counts[i];
        }

        // Reached when pos is at or past getCount().
        if (i == adapters.length)
            throw new ArrayIndexOutOfBoundsException();

        return (long) i << 32 | pos;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < adapters.length; i++) {
            // Writing emptySections here is a side effect that resolvePosition relies on.
            emptySections[i] = (mode & HIDE_EMPTY_SECTIONS) != 0 && counts[i] == 0;
            if (!emptySections[i]) {
                if (headerAdapter != null)
                    count ++;
                if (!skipItems[i])
                    count += counts[i];
            }
        }
        return count;
    }

    @Override
    public Object getItem(int pos) {
        long i = resolvePosition(pos);
        int adapter = (int) (i >> 32);
        int position = (int) (i & 0xFFFF);

        return position == 0xFFFF ? headerAdapter.getItem(adapter) : adapters[adapter].getItem(position);
    }

    @Override
    public long getItemId(int pos) {
        long i = resolvePosition(pos);
        int adapter = (int) (i >> 32);
        int position = (int) (i & 0xFFFF);
        // Ids are rebuilt so that equal ids from different children stay distinct: the child's id
        // keeps its low 56 bits, bits 56 to 60 hold the adapter index, and bit 61 marks a header.
        // Example: item id 5 in adapter 2 gives 0x0200000000000005, and that section's header id
        // gets 0x22 in its top byte.
        long typeMask = (long) (adapter & 0x1F) << 56;

        long id =
                position == 0xFFFF
                        ? headerAdapter.getItemId(adapter) & 0x00FFFFFFFFFFFFFFL | 0x2000000000000000L | typeMask
                        : adapters[adapter].getItemId(position) & 0x00FFFFFFFFFFFFFFL | typeMask;
        return id;
    }

    @Override
    public View obtainItemView(int pos, ViewGroup container)
    {
        // Here pos is a combined view type, not a list position: the header adapter's types come
        // first, then each child's range in order, as getItemViewType assigns them. Example: with
        // 1 header type and child type counts {2, 1}, type 3 goes to child 1 as its type 0. A type
        // past the total returns null.
        if (headerAdapter != null) {
            int headerCount = headerAdapter.getViewTypeCount();
            if (pos < headerCount) {
                return ((PullToRefreshRecyclerView.ColumnSpanProvider)headerAdapter).obtainItemView(pos, container);
            }
            pos -= headerCount;
        }
        for (int i = 0; i < viewTypeCounts.length; i++) {
            if (pos < viewTypeCounts[i]) {
                return ((PullToRefreshRecyclerView.ColumnSpanProvider)adapters[i]).obtainItemView(pos, container);
            }
            pos -= viewTypeCounts[i];
        }

        return null;

    }



    @Override
    public View getView(int pos, View convertView, ViewGroup container) {
        long i = resolvePosition(pos);
        int adapter = (int) (i >> 32);
        int position = (int) (i & 0xFFFF);

        View view = position == 0xFFFF
                ? headerAdapter.getView(adapter, convertView, container)
                : adapters[adapter].getView(position, convertView, container);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        boolean stable = true;

        for (int i = 0; stable && i < adapters.length; i++) {
            // The loop stops at the first child without stable ids.
            stable &= adapters[i].hasStableIds();
        }

        return stable;
    }

    @Override
    public int getItemViewType(int pos) {
        long i = resolvePosition(pos);
        int adapter = (int) (i >> 32);
        int position = (int) (i & 0xFFFF);

        if (position == 0xFFFF) {
            return headerAdapter.getItemViewType(adapter);
        }
        // The child's own type is offset by the header types and every earlier child's type count,
        // so the ranges don't overlap; with the example above, child 1's type 0 becomes 3.
        int type = headerAdapter == null ? 0 : headerAdapter.getViewTypeCount();
        for (int j = 0; j < adapter; j++) {
            type += viewTypeCounts[j];
        }
        return type + adapters[adapter].getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        int size = headerAdapter == null ? 0 : headerAdapter.getViewTypeCount();

        for (int i : viewTypeCounts) {
            size += i;
        }

        return size;
    }

    @Override
    public boolean isEnabled(int pos) {
        long i = resolvePosition(pos);
        int adapter = (int) (i >> 32);
        int position = (int) (i & 0xFFFF);

        return position == 0xFFFF
                ? headerAdapter.isEnabled(adapter)
                : adapters[adapter].isEnabled(position);
    }

    @Override
    public int getSpanIndexFor(int pos, int spanCount) {
        long i = resolvePosition(pos);
        int adapter = (int) (i >> 32);
        int position = (int) (i & 0xFFFF);

        // Headers start at column 0; items are placed by their position within their own section,
        // so each section restarts at column 0.
        return position == 0xFFFF
                ? 0
                : position % spanCount;

    }

    @Override
    public int getSpanSizeFor(int pos, int spanCount) {
        long i = resolvePosition(pos);
        int adapter = (int) (i >> 32);
        int position = (int) (i & 0xFFFF);

        // Headers take the whole row; item spans come from the child adapter.
        return position == 0xFFFF
                ? spanCount
                : ((PullToRefreshRecyclerView.ColumnSpanProvider)adapters[adapter]).getSpanSizeFor(position, spanCount);
    }
}
