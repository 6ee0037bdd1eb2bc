/*
 * Adds a flag that suspends child layout. Layout passes made while the flag is set are skipped,
 * and an ArrayIndexOutOfBoundsException thrown during layout is logged instead of propagating.
 */
package com.pelrara.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.pelrara.android.common.logging.AppLogger;

public class SaveScrollPositionPullToRefreshListView extends ListView {

  private boolean blockLayoutChildren;

  public SaveScrollPositionPullToRefreshListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SaveScrollPositionPullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

  }

  /**
   * Blocks {@link #layoutChildren()} while set.
   * 
   * @param blockLayoutChildren true to skip laying out the children
   */
  public void setBlockLayoutChildren(boolean blockLayoutChildren) {
    this.blockLayoutChildren = blockLayoutChildren;
  }

  @Override
  protected void layoutChildren() {
    // While blocked, layout requests leave the current child views where they are.
    if (!blockLayoutChildren) {
      try {
        super.layoutChildren();
      }
      catch (ArrayIndexOutOfBoundsException aioobe) {
        AppLogger.logFineThrowable(aioobe);
      }
    }
  }

}
