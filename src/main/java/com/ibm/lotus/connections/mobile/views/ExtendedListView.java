/*
 * Declares the list-view methods and callbacks that list-like views implement, so that callers can
 * drive either kind through one type. Most methods copy the signatures of the platform ListView
 * and AbsListView. The nested callback interfaces take an ExtendedListView where the platform ones
 * take an AbsListView or AdapterView, so a callback can talk back to the list through this
 * interface. The interface has one default method, setEmptyState, which delegates to
 * setSelectionFromTop; every other method must be implemented.
 */
package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Defines a generic interface for list view sub-classes.
 */
public interface ExtendedListView {
    /// Public Interfaces
    public static interface ScrollListener {
        /**
         * {@link AbsListView.OnScrollListener#onScroll(AbsListView, int, int, int)}
         */
        public void onScroll(ExtendedListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        /**
         * {@link AbsListView.OnScrollListener#onScrollStateChanged(AbsListView, int)}
         */
        public void onScrollStateChanged(ExtendedListView view, int scrollState);
    }
    
    /**
     * Registered through setOnRefreshListener; each method takes the list and one list item and
     * returns a long ID for that item.
     */
    public static interface RefreshIdProvider {
        /**
         * Retrieves the last item ID.
         * 
         * @param list
         *        The list view.
         * @param listItem
         *        The list item.
         */
        public long getLastItemId(ExtendedListView list, Object listItem);

        /**
         * Retrieves the first item ID.
         * 
         * @param list
         *        The list view.
         * @param listItem
         *        The list item.
         */
        public long getFirstItemId(ExtendedListView list, Object listItem);
    }

    /**
     * Has the same shape as the platform long-click listener, with the ExtendedListView in place
     * of the AdapterView; the boolean is the implementation's result.
     */
    public static interface ItemLongClickListener {
        /**
         * {@link AdapterView.OnItemLongClickListener}
         */
        public boolean onItemLongClick(ExtendedListView list, View view, int position, long id);
    }

    /**
     * Has the same shape as the platform item-click listener, but hands over the ExtendedListView
     * rather than the underlying AdapterView.
     */
    public static interface ItemClickListener {
        /**
         * {@link AdapterView.OnItemClickListener}
         */
        public void onItemClick(ExtendedListView list, View view, int position, long id);
    }

    /// Public Methods
    public void addFooterView(View footer);
    /**
     * The cookie and isSelectable arguments follow the same order as the matching ListView
     * overload.
     */
    public void addFooterView(View footer, Object cookie, boolean isSelectable);
    public void addHeaderView(View header);
    /**
     * T is inferred at the call site, so asking for the wrong view type fails with a
     * ClassCastException there and not inside the implementation.
     */
    public <T extends View> T findViewById(int id);
    public int getCount();
    public Context getContext();
    public View getEmptyView();
    public int getFirstVisiblePosition();
    public int getFooterViewsCount();
    public View getHeader();
    public int getHeaderViewsCount();
    public int getHeight();
    public Object getItemAtPosition(int position);
    public int getLastVisiblePosition();
    public ViewGroup.LayoutParams getLayoutParams();
    public ViewParent getParent();
    public Resources getResources();
    /**
     * These two go with the grid case; getSpanCount gives a count of columns per row for layouts
     * that use one.
     */
    public int getSpanCount();
    public boolean getSupportsGrid();
    public int getTop();
    public void invalidate();
    public void offsetTopAndBottom(int offset);
    public boolean removeFooterView(View footer);
    public boolean requestFocus();
    public void setAdapter(ListAdapter adapter);
    public void setBackgroundColor(int color);
    public void setEmptyFooterEnabled(boolean enable);
    public void setEmptyView(View emptyView);
    /**
     * This overload takes a string resource ID; the one below takes literal text.
     */
    public void setEmptyViewMessage(int message);
    public void setEmptyViewMessage(String message);
    public void setEmptyViewScreenProgress(boolean enableProgress);
    public void setEnableFooterFiller(boolean enable);
    public void setFastScrollEnabled(boolean enabled);
    public void setFooterDividersEnabled(boolean footerDividersEnabled);
    public void setFooterEnabled(boolean enabled);
    public void setFooterProgressEnabled(boolean progressEnabled);
    public void setHeaderDividersEnabled(boolean headerDividersEnabled);
    public void setHeaderEnabled(boolean enabled);
    public void setHeaderProgressEnabled(boolean progressEnabled);
    public void setId(int id);
    public void setLayoutParams(ViewGroup.LayoutParams params);
    /**
     * The click listeners use the interfaces declared above, so their callbacks receive this
     * interface.
     */
    public void setOnItemClickListener(ItemClickListener itemClickListener);
    public void setOnItemLongClickListener(ItemLongClickListener itemLongClickListener);
    /**
     * Unlike the click listeners, this one and setRecyclerListener take the platform listener
     * types, so their callbacks see the platform view and not an ExtendedListView.
     */
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener);
    public void setOnRefreshListener(RefreshIdProvider listener);
    public void setOnScrollListener(ScrollListener scrollListener);
    public void setRecyclerListener(AbsListView.RecyclerListener listener);
    public void setSelectedId(long id);
    public void setSelection(int position);
    /**
     * Takes three ints, one more than the two-argument ListView method with the same name.
     */
    public void setSelectionFromTop(int position, int y, int offset);
    /**
     * Shows the empty state (icon, title, long text); the implementations take it through
     * setSelectionFromTop(int, int, int).
     */
    public default void setEmptyState(int emptyIconResId, int emptyTextResId, int emptyTextLongResId) {
        setSelectionFromTop(emptyIconResId, emptyTextResId, emptyTextLongResId);
    }
    public void setSelector(int backgroundResId);
    public void setSmoothScrollbarEnabled(boolean enabled);
    public void smoothScrollToPosition(int position);
}
