/*
 * Places children left to right in rows, wrapping to a new row when the next child would pass the
 * right padding, and mirrors the rows for right-to-left locales. onMeasure does all the placement
 * arithmetic and stores each child's left and top in its LayoutParams; onLayout only reads those
 * back, so it relies on a measure pass having run first. The gap after a child is
 * horizontalPadding unless that child sets a positive layout_spacing, and rows are separated by
 * verticalPadding.
 */
package com.pelrara.android.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelrara.android.common.ui.ResourceIds.Styleable;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.util.Locale;

public class ChipFlowLayout extends ViewGroup {

    /**
     * Default gap in pixels after each child in a row, from XML; stays 0 when the attribute is
     * absent or the context-only constructor is used.
     */
    private int horizontalPadding;
    /**
     * Gap in pixels added between rows.
     */
    private int verticalPadding;

    /**
     * When non-null, addView puts new children before the last child, so that last child stays at
     * the end.
     */
    private EditText textInputChip;

    public ChipFlowLayout(Context context) {
        super(context);
    }

    public ChipFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, Styleable.ChipFlowLayout);
        try {
            horizontalPadding = attributes.getDimensionPixelSize(Styleable.ChipFlowLayout_horizontalPadding, 0);
            verticalPadding = attributes.getDimensionPixelSize(Styleable.ChipFlowLayout_verticalPadding, 0);
        } finally {
            attributes.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Widest row extent seen so far, measured from the left edge and including the left
        // padding.
        int width = 0;
        int height = getPaddingTop();

        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        int lineHeight = 0;
        int xPos = getPaddingLeft();

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            // Children are measured with the parent's specs as given, without padding subtracted.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            int childWidth = child.getMeasuredWidth();
            // Wraps when the child plus the right padding would pass the available width. Example:
            // width 300, paddings 10, xPos 250, child 50: 250 + 50 + 10 = 310 > 300, so the child
            // starts a new row at xPos 10.
            if (xPos + childWidth + getPaddingRight() > availableWidth) {
                // need to start a new line so update the y position
                height += lineHeight + verticalPadding;
                lineHeight = 0;
                // xPos includes the gap after the row's last child, so the recorded width includes
                // that gap too.
                width = Math.max(width, xPos);
                xPos = getPaddingLeft();
            }

            // A positive layout_spacing replaces the default gap after this child only; 0 falls
            // back to horizontalPadding.
            int currentHorizontalPadding = horizontalPadding;
            if (layoutParams.spacing > 0) {
                currentHorizontalPadding = layoutParams.spacing;
            }

            // now place the child
            layoutParams.left = xPos;
            layoutParams.top = height;

            // now advance the left /x position
            xPos += childWidth + currentHorizontalPadding;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }

        // Adds the last row's height; with no children the height is just the top and bottom
        // padding.
        height += lineHeight + getPaddingBottom();
        width = Math.max(width, xPos);
        // resolveSize keeps the wanted size within an AT_MOST limit and takes an EXACTLY size as
        // given.
        setMeasuredDimension(resolveSize(width + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();

            // a layout direction of 1 means right-to-left
            if (BidiHelper.getLayoutDirection(Locale.getDefault()) == 1) {
                // Mirrors the stored left-to-right position against the right edge. Example:
                // getWidth() 300, left 20 and width 50 give 230..280.
                int start = getWidth() - (layoutParams.left + child.getMeasuredWidth());
                int end = getWidth() - layoutParams.left;
                int top = layoutParams.top;
                int bottom = top + child.getMeasuredHeight();
                child.layout(start, top, end, bottom);
            } else {
                // Left-to-right uses the stored offsets as they are; the l, t, r and b arguments
                // are not used.
                int start = layoutParams.left;
                int end = start + child.getMeasuredWidth();
                int top = layoutParams.top;
                int bottom = top + child.getMeasuredHeight();
                child.layout(start, top, end, bottom);
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams are accepted, because measure and layout cast to it and
        // keep positions in it.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Converting other params keeps only width and height, so spacing starts at 0.
        return new LayoutParams(layoutParams.width, layoutParams.height);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Child position relative to this layout, written by onMeasure and read by onLayout.
         */
        int top;
        int left;
        /**
         * Gap in pixels after this child, from layout_spacing; 0 means use the layout's default.
         */
        public int spacing;

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            TypedArray attributes = context.obtainStyledAttributes(attrs, Styleable.ChipFlowLayout_LayoutParams);
            try {
                spacing = attributes.getDimensionPixelSize(Styleable.ChipFlowLayout_LayoutParams_layout_spacing, 0);
            } finally {
                attributes.recycle();
            }
        }
    }

    public EditText getTextInputChip() {
        return textInputChip;
    }

    @Override
    public void addView(View child) {
        // Appends normally when no input chip is set or the layout is empty; otherwise index
        // childCount - 1 places the new child just before the current last child.
        if (textInputChip == null || getChildCount() <= 0) {
            super.addView(child);
        } else {
            addView(child, getChildCount() - 1);
        }
    }
}
