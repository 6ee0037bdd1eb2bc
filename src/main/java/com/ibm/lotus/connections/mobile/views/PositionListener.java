/*
 * Callback that reports a single integer offset when the position changes.
 */
package com.ibm.lotus.connections.mobile.views;

public interface PositionListener
{
    public void onPositionChanged(int offset);
}
