/*
 * Caps a ScrollView's height at the maxHeight attribute and catches IllegalArgumentException
 * thrown while it handles touch events.
 */
package com.pelrara.android.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.ui.ResourceIds.Styleable;

public class MaxHeightScrollView extends ScrollView {

    /**
     * Height cap in pixels from XML; 0 when the attribute is absent, which leaves the height spec
     * unchanged.
     */
    private int maxHeight;

    public MaxHeightScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, Styleable.MaxHeightScrollView);
        try {
            this.maxHeight = attributes.getDimensionPixelSize(Styleable.MaxHeightScrollView_maxHeight, 0);
        } finally {
            attributes.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A positive cap replaces the incoming height spec with AT_MOST maxHeight, so content
        // taller than the cap scrolls inside it even when the parent offers more room.
        super.onMeasure(widthMeasureSpec, maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // When the superclass throws IllegalArgumentException, the error is logged and false
            // is returned, so the event counts as not consumed.
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            AppLogger.logFineThrowable(e);
            return false;
        }
    }
}
