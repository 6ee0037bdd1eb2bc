/*
 * Flows visible children in rows using RelativeLayout only for measuring them, wrapping a row when
 * the next child would cross the padding. onMeasure lets RelativeLayout measure the children and
 * then walks them to find the height; onLayout repeats the walk and places children from the left
 * or right side, chosen from text direction and END gravity. Gone children take no space, and each
 * new row is moved down by the height of the child that starts it.
 */
package com.pelrara.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.util.Locale;

public class FlowLayout extends RelativeLayout {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures every child, giving the measured sizes the loops below read.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // Holds the last visible child's height. Example: no padding and two rows of 40-pixel
        // children give top 40, so the result is 40 + 40 = 80.
        int height = 0;
        for (int i = 0;i < getChildCount();i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int childWidth = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
                if (left + childWidth + getPaddingRight() > width) {
                    left = getPaddingLeft();
                    top += height;
                }
                left += childWidth;
            }
        }
        // Width always takes the spec's size, whatever its mode.
        setMeasuredDimension(width, height + top + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean isRtlText = false;
        if (LotusUtils.isJellyBeanMr1OrLater()) {
            // a layout direction of 1 means right-to-left
            isRtlText = BidiHelper.getLayoutDirection(Locale.getDefault()) == 1;
        }

        boolean isRtlGravity = false;
        if (LotusUtils.isJellyBeanOrLater()) {
            isRtlGravity = (getGravity() == Gravity.END);
        }

        // Right-to-left text and END gravity cancel each other: either alone flips the flow, both
        // together give left to right.
        boolean isRtl = isRtlText != isRtlGravity;

        // In right-to-left, left is the next child's right edge x; otherwise it is the distance
        // from that child's left edge to the view's right edge, turned into x by getWidth() -
        // left.
        int availableWidth = getWidth() - (isRtl ? getPaddingRight() : getPaddingLeft());
        int left = availableWidth;
        int top = getPaddingTop();
        for (int i = 0;i < getChildCount();i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int childWidth = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                // Wraps when the child would cross the end padding. Example: width 300, paddings
                // 10: left starts at 290, children of 150 and 100 leave 40, and a 50-pixel child
                // gives -10 < 10, so it starts a new row.
                if (left - childWidth < (isRtl ? getPaddingLeft() : getPaddingRight())) {
                    left = availableWidth;
                    // The row moves down by this wrapping child's height, the same rule onMeasure
                    // uses.
                    top += height;
                }
                if (!isRtl) {
                    child.layout(getWidth() - left, top, getWidth() - left + childWidth, top + height);
                } else {
                    child.layout(left - childWidth, top, left, top + height);
                }
                left -= childWidth;
            }
        }
    }
}
