/*
 * Frame layout whose height is measured as UNSPECIFIED whatever the parent allows, so it takes the
 * height its children need, even beyond the space available; width constraints pass through
 * unchanged.
 */
package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CustomHeightFrameLayout extends FrameLayout
{
    public CustomHeightFrameLayout(Context context)
    {
        super(context);
    }

    public CustomHeightFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomHeightFrameLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Measure height unconstrained so the layout does not fill the parent vertically
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }
}
