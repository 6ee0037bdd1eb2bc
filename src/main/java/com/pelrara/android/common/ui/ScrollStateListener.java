package com.pelrara.android.common.ui;

import android.widget.AbsListView;

/**
 * Turns swiping off during finger scrolling and back on when idle or flinging; swipeListener must
 * be set first.
 */
class ScrollStateListener implements AbsListView.OnScrollListener {

    SwipeGestureListener swipeListener;

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        // only allow swiping if the list is not being scrolled by touch.
        swipeListener.setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
    }
}
