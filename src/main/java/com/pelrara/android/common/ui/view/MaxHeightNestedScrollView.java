/*
 * Caps the height of a NestedScrollView at the maxHeight attribute and keeps an
 * IllegalArgumentException thrown during touch handling from leaving onTouchEvent.
 */
package com.pelrara.android.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.ui.ResourceIds.Styleable;

public class MaxHeightNestedScrollView extends NestedScrollView {

    /**
     * Height cap in pixels; 0, the default and the value with the context-only constructor, means
     * no cap.
     */
    private int maxHeight;

    public MaxHeightNestedScrollView(Context context) {
        super(context);
    }

    public MaxHeightNestedScrollView(Context context, AttributeSet attributeSet) {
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
        // With a cap set, the parent's height spec is replaced by AT_MOST maxHeight, so the
        // parent's own limit or exact size is ignored. Example: a cap of 300 with 500 pixels of
        // content measures 300 and scrolls.
        super.onMeasure(widthMeasureSpec, maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // An IllegalArgumentException from the superclass is logged and the event is reported
            // as not handled.
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            AppLogger.logFineThrowable(e);
            return false;
        }
    }
}
