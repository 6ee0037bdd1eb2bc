package com.pelrara.android.common.ui;

/**
 * onSwipeCancelled also fires on every close and on wrong-direction moves.
 */
public interface SwipeCallback {

    /**
     * Called when a swipe is committed
     */
    void onSwipeCommitted();

    /**
     * called when a swipe is cancelled
     */
    void onSwipeCancelled();

}
