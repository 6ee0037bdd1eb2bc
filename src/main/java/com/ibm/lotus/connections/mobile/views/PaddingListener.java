/*
 * Receives the new padding values in left, top, right, bottom order.
 */
package com.ibm.lotus.connections.mobile.views;

public interface PaddingListener
{
    /**
     * Callback for padding changes.
     */
    public void onPaddingChanged(final int left, final int top, final int right, final int bottom);
}
