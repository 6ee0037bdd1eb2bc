/*
 * A ListView that hands pull-to-refresh gestures, header, footer and empty-view state, refresh ids
 * and item listeners to a PullToRefreshHelper, which each constructor builds around this list.
 * Touch events reach the helper first, and only the ones it does not consume reach the ListView.
 * The listener setters check whether the helper exists yet; if it does not, they register a plain
 * AdapterView or scroll listener that passes this list as the ExtendedListView. The list always
 * reports one column and no grid support.
 */
package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that delegates pull-to-refresh, header, footer and empty view
 * handling to a PullToRefreshHelper.
 */
public class PullToRefreshListView extends ListView implements ExtendedListView {
    
    /**
     * Assigned only after super() returns, so it is still null for any call the superclass
     * constructor makes into the overridden setters below.
     */
    private final PullToRefreshHelper delegate;

    public PullToRefreshListView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        delegate = new PullToRefreshHelper(PullToRefreshListView.this, attrs);
    }

    public PullToRefreshListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        delegate = new PullToRefreshHelper(PullToRefreshListView.this, attrs);
    }

    public PullToRefreshListView(final Context context) {
        super(context);
        // No attributes are available here, so the helper gets null and works without XML styling.
        delegate = new PullToRefreshHelper(PullToRefreshListView.this, null);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // A true result means the helper took the gesture (for example, a pull on the header), so
        // the ListView must not also scroll or select.
        if (delegate.handleTouch(event)) {
            return true;
        }

        return super.onTouchEvent(event);
    }
    
    @Override
    public void setAdapter(final ListAdapter adapter) {
        // The helper is given the adapter before the ListView is.
        delegate.setAdapter(adapter);
        super.setAdapter(adapter);
    }

    
    @Override
    public void setOnItemClickListener(final ExtendedListView.ItemClickListener aListener) {
        // The delegate may still be null while the super constructor runs.
        if (delegate != null) {
            delegate.setItemClickCallback(aListener);
        }
        else {
            // The fallback wraps the extended callback so it receives this list rather than a bare
            // AdapterView.
            super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    aListener.onItemClick(PullToRefreshListView.this, view, position, id);
                }
            });
        }
    }

    @Override
    public void setOnItemLongClickListener(final ExtendedListView.ItemLongClickListener aListener) {
        if (delegate != null) {
            delegate.setItemLongClickCallback(aListener);

        }
        else {
            super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    return aListener.onItemLongClick(PullToRefreshListView.this, view, position, id);
                }
            });
        }
    }
    
    @Override
    public void setOnItemSelectedListener(final AdapterView.OnItemSelectedListener aListener) {
        if (delegate != null) {
            delegate.setItemSelectedListener(aListener);
        }
        else {
            // A standard listener needs no wrapping, so it goes straight to the ListView.
            super.setOnItemSelectedListener(aListener);
        }
    }

    @Override
    public void setOnScrollListener(final ExtendedListView.ScrollListener listener) {
        if (delegate != null) {
            delegate.setScrollCallback(listener);
        }
        else {
            // This resolves to the AbsListView overload, because the argument type differs, so it
            // does not recurse. The casts below hold because the scrolled view is this list.
            setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    listener.onScrollStateChanged((ExtendedListView) view, scrollState);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    listener.onScroll((ExtendedListView) view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            });
        }

    }
    
    @Override
    public void setSelectedId(final long anId) {
        // The id goes to the helper as the end of a refresh, not to ListView selection.
        delegate.onRefreshFinished(anId);
    }


    @Override
    public void setOnRefreshListener(final RefreshIdProvider provider) {
        delegate.setTimestampProvider(provider);
    }

    @Override
    public void setHeaderProgressEnabled(final boolean enabled) {
        delegate.setHeaderPullEnabled(enabled);
    }

    @Override
    public void setFooterProgressEnabled(final boolean enabled) {
        delegate.setFooterPullEnabled(enabled);
    }

    @Override
    public void setEmptyViewMessage(final int resId) {
        delegate.setEmptyText(resId);
    }

    @Override
    public void setEmptyViewMessage(final String message) {
        delegate.setEmptyText(message);
    }

    @Override
    public void setSelectionFromTop(final int position, final int x, final int y) {
        // The call goes only to the helper and never to ListView.setSelectionFromTop, so this
        // method does not scroll the list itself.
        delegate.showEmptyState(position, x, y);
    }
    
    @Override
    public void setEmptyViewScreenProgress(final boolean show) {
        delegate.setEmptyLoading(show);
    }

    @Override
    public View getHeader() {
        return delegate.getHeaderContainer();
    }

    public View getFooter() {
        return delegate.getFooterContainer();
    }


    @Override
    public void setHeaderEnabled(final boolean isEnabled) {
        delegate.setHeaderEnabled(isEnabled);
    }
    
    @Override
    public void setFooterEnabled(final boolean isEnabled) {
        delegate.setFooterEnabled(isEnabled);
    }
    
    @Override
    public void setEmptyFooterEnabled(final boolean isEnabled) {
        delegate.setEmptyViewEnabled(isEnabled);
    }
    
    @Override
    public void setEmptyView(final View view) {
        delegate.setEmptyView(view);
    }
    
    @Override
    public View getEmptyView() {
        return delegate.getEmptyView();
    }

    @Override
    public void setEnableFooterFiller(final boolean showFooterFiller) {
        delegate.setSpacerEnabled(showFooterFiller);
    }
    
    /**
     * Always false, paired with a span count of 1, so callers lay items out as a single column.
     */
    @Override
    public boolean getSupportsGrid() {
        return false;
    }

    @Override
    public int getSpanCount() {
        return 1;
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        try {
            // Only IndexOutOfBoundsException is swallowed, which can leave that frame partly
            // drawn. Any other exception still propagates.
            super.dispatchDraw(canvas);
        }
        catch (final IndexOutOfBoundsException ioobe) {
            // Index errors while drawing are ignored.
        }
    }

}
