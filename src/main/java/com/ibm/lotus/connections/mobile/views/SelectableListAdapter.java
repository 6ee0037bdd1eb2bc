/*
 * List adapter that also provides column spans and accepts a refreshing flag.
 */
package com.ibm.lotus.connections.mobile.views;

import android.widget.ListAdapter;

public interface SelectableListAdapter extends ListAdapter, PullToRefreshRecyclerView.ColumnSpanProvider {
    public void setRefreshing(boolean refreshing);
}
