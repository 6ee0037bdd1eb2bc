/*
 * Linear layout that caps its measured width and height at maximums read from XML attributes, with
 * no limit when an attribute is absent.
 */
package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ibm.lotus.connections.mobile.resources.PullToRefreshStyleables;

public class BoundedLinearLayout extends LinearLayout
{
   private int maxWidth = Integer.MAX_VALUE;
   private int maxHeight = Integer.MAX_VALUE;

   public BoundedLinearLayout(Context context, AttributeSet attrs)
   {
      super(context, attrs);
      // Index 0 of the styleable array gives the maximum width and index 1 the maximum height; the
      // TypedArray is recycled once both are read.
      TypedArray styleables = getContext().obtainStyledAttributes(attrs, PullToRefreshStyleables.BoundedLinearLayout);

      maxWidth = styleables.getDimensionPixelSize(0, Integer.MAX_VALUE);
      maxHeight = styleables.getDimensionPixelSize(1, Integer.MAX_VALUE);

      styleables.recycle();
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);

      // After a normal measure, each side above its maximum is replaced by that maximum; with
      // maximums 300x200 and a measured 400x150 the result is 300x150. Children are not measured
      // again.
      if (getMeasuredWidth() > maxWidth && getMeasuredHeight() > maxHeight)
      {
         this.setMeasuredDimension(maxWidth, maxHeight);
      }
      else if (getMeasuredWidth() > maxWidth)
      {
         this.setMeasuredDimension(maxWidth, getMeasuredHeight());
      }
      else if (getMeasuredHeight() > maxHeight)
      {
         this.setMeasuredDimension(getMeasuredWidth(), maxHeight);
      }
   }
}
