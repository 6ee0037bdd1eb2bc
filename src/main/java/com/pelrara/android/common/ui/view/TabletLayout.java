/*
 * A LinearLayout that keeps its children in add order in viewIds, separate from child index, and
 * maps ids back to indexes in indexByViewId. Off-screen children are measured at their own size
 * and placed past the container edge, and the measured size grows by the largest of them. The add
 * and remove overrides keep both structures in step with the children, and onMeasure and onLayout
 * walk the children in add order. After a measure pass, setupViewsImmediate sizes and translates
 * the children up to the last hidden off-screen view. It lets them overlap by their obscurable
 * part and spends leftover space on resizing and translation.
 */
package com.pelrara.android.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelrara.android.common.ui.ResourceIds;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

/**
 * A LinearLayout that places off-screen children beyond its edge and can
 * slide them into view by translation.
 */
public class TabletLayout extends LinearLayout {

    /* ************************************************************************
     * Structures
     */

    public static interface SlideAnimationListener {
    }

    public static interface OffScreenVisibilityListener {
    }

    public static interface OffScreenSizeCalculator {
        /**
         * The result is the child's size along the layout direction. measureChild clamps negative
         * results to 0.
         */
        int calculateWidth(Context context, int viewId, int containerWidth);

        int calculateHeight(Context context, int viewId, int containerHeight);
    }

    /**
     * Layout parameters used for child views of TabletLayout
     */
    public static class LayoutParams extends LinearLayout.LayoutParams {
        /**
         * Whether this view should be shown in an off-screen slot.
         */
        @ViewDebug.ExportedProperty(category = "layout")
        public boolean offScreen;

        /**
         * If true, this view can be translated off-screen.  If not, it acts
         * like a normal view as in linear layout.  Value defaults to offScreen
         * attribute value.
         */
        @ViewDebug.ExportedProperty(category = "layout")
        public boolean translatable;

        /**
         * If true, this view can be resized from its natural size to fill
         * available off-screen space
         */
        @ViewDebug.ExportedProperty(category = "layout")
        public boolean resizable;

        /**
         * If resizable, the minimum size of view in its direction of sliding
         */
        @ViewDebug.ExportedProperty(category = "layout")
        public int minSize;

        /**
         * A pixel value describing the size of the part of this view that CANNOT
         * be obscured by children located farther (logically) from the top.
         */
        @ViewDebug.ExportedProperty(category = "layout")
        public int unobscurableSize;

        /**
         * The fraction (0 to 1) of the size of this view that CANNOT be
         * obscured by children located farther (logically) from the top.
         * Used only when unobscurableSize is not set.
         */
        @ViewDebug.ExportedProperty(category = "layout")
        public float unobscurablePercentage;

        /**
         * Whether the unobscurableSize attribute has been set.
         */
        protected boolean hasUnobscurableSize;

        /**
         * If the layout is from right-to-left
         */
        @ViewDebug.ExportedProperty(category = "layout")
        public boolean layoutRtl;

        /**
         * Size of the child along the layout direction, used when measuring it.
         */
        public int offScreenSize;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            TypedArray a = c.obtainStyledAttributes(attrs, ResourceIds.Styleable.TabletLayout_Layout);
            offScreen = a.getBoolean(ResourceIds.Styleable.TabletLayout_Layout_offScreen, false);
            // translatable defaults to whatever offScreen resolved to. unobscurablePercentage
            // defaults to 1 and is clamped into [0,1], so 1.5 becomes 1 and -0.2 becomes 0.
            translatable = a.getBoolean(ResourceIds.Styleable.TabletLayout_Layout_translatable, offScreen);
            resizable = a.getBoolean(ResourceIds.Styleable.TabletLayout_Layout_resizable, false);
            minSize = a.getDimensionPixelSize(ResourceIds.Styleable.TabletLayout_Layout_minSize, 0);
            unobscurableSize = a.getDimensionPixelSize(ResourceIds.Styleable.TabletLayout_Layout_unobscurableSize, 0);

            unobscurablePercentage = a.getFloat(ResourceIds.Styleable.TabletLayout_Layout_unobscurablePercentage, 1);
            unobscurablePercentage = Math.min(1f, unobscurablePercentage);
            unobscurablePercentage = Math.max(0f, unobscurablePercentage);
            // Uses hasValue rather than a non-zero test, so an explicit 0 still overrides the
            // percentage in setupViewsImmediate.
            hasUnobscurableSize = a.hasValue(ResourceIds.Styleable.TabletLayout_Layout_unobscurableSize);

            layoutRtl = a.getBoolean(ResourceIds.Styleable.TabletLayout_Layout_layoutRTL, false);

            a.recycle();
        }

        /**
         * These constructors leave the custom fields at Java defaults: offScreen false and
         * unobscurablePercentage 0, which makes such a child fully obscurable.
         */
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }
    }

    /* *************************************************************************
     *                              Instance
     * ************************************************************************* 
     */

    private HashMap<Integer, Integer> indexByViewId;
    /**
     * Ids in add order. An insert at a middle index still appends here, and all iteration order in
     * this class follows this list.
     */
    private LinkedList<Integer> viewIds;

    /**
     * Per id, the largest size seen along the layout direction. setMeasurePass clears it when a
     * pass starts.
     */
    private HashMap<Integer, Integer> offScreenViewSizes;
    /**
     * Per-id visibility. A missing entry reads as 1, meaning not hidden.
     */
    private HashMap<Integer, Integer> viewVisibilities;
    private SlideAnimationListener slideAnimationListener;
    private OffScreenVisibilityListener offScreenVisibilityListener;

    private OffScreenSizeCalculator offScreenSizeCalculator;

    /**
     * Size from the latest measure spec, without the off-screen extension.
     */
    private int containerWidth;
    private int containerHeight;
    /**
     * True during a full re-measure. It is turned on when the container size changes and off at
     * the end of onMeasure.
     */
    private boolean measurePass;
    private boolean layoutRtl;

    /**
     * Called from the View() constructor. Create member objects
     * and clear any member state.
     */
    protected void initialize(Context context) {
        this.indexByViewId = new HashMap<Integer, Integer>();
        this.offScreenViewSizes = new HashMap<Integer, Integer>();
        this.viewVisibilities = new HashMap<Integer, Integer>();
        this.viewIds = new LinkedList<Integer>();
    }

    public TabletLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public TabletLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * @see android.view.ViewGroup#generateLayoutParams(android.util.AttributeSet)
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * @see android.view.ViewGroup#addView(android.view.View, int, android.view.ViewGroup.LayoutParams)
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Views without ids all share View.NO_ID, so only one of them can be added.
        final int id = child.getId();
        if (viewIds.contains(id)) {
            throw new IllegalStateException("Views in TabletLayout must have unique IDs (including views with no IDs). Duplicate ID: " + id);
        }
        viewIds.add(id);

        int childCount = getChildCount();
        super.addView(child, index, params);

        /* need to rebuild the map if inserting in the middle. */
        if (0 <= index && childCount > index) {
            rebuildIndex();
        } else {
            indexByViewId.put(id, childCount);
        }


        // The child is measured with a recomputed size at once so it can be placed before the next
        // layout pass. The casts below require params to be margin params.
        measureChild(child, true);
        recordOffScreenSize(id,
                isHorizontal() ? child.getMeasuredWidth() : child.getMeasuredHeight(),
                true);

        int left, top;
        if (isHorizontal()) {
            // In RTL the first child ends at the right edge, minus its right margin.
            left = (layoutRtl) ? containerWidth - ((ViewGroup.MarginLayoutParams) params).rightMargin - child.getMeasuredWidth() : ((ViewGroup.MarginLayoutParams) params).leftMargin;
            top = 0;
        } else {
            left = 0;
            top = ((ViewGroup.MarginLayoutParams) params).topMargin;
        }

        if (1 < getChildCount()) {
            // after adding, there are at least two children.
            View previousView = getChildAt(indexByViewId.get(viewIds.get(viewIds.size() - 2)));
            if (isHorizontal()) {
                child.setTranslationX(previousView.getTranslationX());
                if (layoutRtl) {
                    left = previousView.getLeft() - ((TabletLayout.LayoutParams) previousView.getLayoutParams()).leftMargin - child.getMeasuredWidth() - ((ViewGroup.MarginLayoutParams) params).rightMargin;
                } else {
                    left = previousView.getLeft() + previousView.getWidth() +
                            ((TabletLayout.LayoutParams) previousView.getLayoutParams()).rightMargin + left;
                }
            } else {
                child.setTranslationY(previousView.getTranslationY());
                top = previousView.getTop() + previousView.getHeight() +
                        ((LayoutParams) previousView.getLayoutParams()).bottomMargin + top;
            }
        }

        // Place the new child next to the previous one until the next full layout.
        child.layout(left,
                top,
                left + child.getMeasuredWidth(),
                top + child.getMeasuredHeight());
    }

    /**
     * @see android.view.ViewGroup#removeView(android.view.View)
     */
    @Override
    public void removeView(View view) {
        super.removeView(view);
        viewIds.remove(Integer.valueOf(view.getId()));

        Integer pos = indexByViewId.remove(view.getId());
        // Removing the last child leaves the other indexes unchanged, so no rebuild is needed. For
        // example, removing index 2 of 3 leaves a count of 2, and 2 <= 2.
        if (null == pos || getChildCount() <= pos) return;

        rebuildIndex();
    }

    /**
     * @see android.view.ViewGroup#removeViewAt(int)
     */
    @Override
    public void removeViewAt(int index) {
        View view = getChildAt(index);
        // getChildAt returns null for an out-of-range index, and such calls are ignored.
        if (null == view) return;

        super.removeViewAt(index);
        viewIds.remove(Integer.valueOf(view.getId()));

        // Unlike removeView, this path leaves the removed id in indexByViewId when it was the last
        // child.
        if (getChildCount() <= index) return;

        rebuildIndex();
    }

    /**
     * @see android.view.ViewGroup#removeViewInLayout(android.view.View)
     */
    @Override
    public void removeViewInLayout(View view) {
        super.removeViewInLayout(view);
        viewIds.remove(Integer.valueOf(view.getId()));

        Integer pos = indexByViewId.remove(view.getId());
        if (null == pos || getChildCount() <= pos) return;

        rebuildIndex();
    }

    /**
     * @see android.view.ViewGroup#removeViews(int, int)
     */
    @Override
    public void removeViews(int start, int count) {
        // Ids are collected before the super call, because afterwards getChildAt would return the
        // shifted children.
        for (int nth = start; nth < start + count; nth++) {
            View view = getChildAt(nth);
            if (null == view) continue;

            viewIds.remove(Integer.valueOf(view.getId()));
        }

        super.removeViews(start, count);
        rebuildIndex();
    }

    /**
     * @see android.view.ViewGroup#removeViewsInLayout(int, int)
     */
    @Override
    public void removeViewsInLayout(int start, int count) {
        for (int nth = start; nth < start + count; nth++) {
            View view = getChildAt(nth);
            if (null == view) continue;

            viewIds.remove(Integer.valueOf(view.getId()));
        }

        super.removeViewsInLayout(start, count);
        rebuildIndex();
    }

    /**
     * @see android.view.ViewGroup#removeAllViews()
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        viewIds.clear();
        rebuildIndex();
    }

    /**
     * @see android.view.ViewGroup#removeAllViewsInLayout()
     */
    @Override
    public void removeAllViewsInLayout() {
        super.removeAllViewsInLayout();
        viewIds.clear();
        rebuildIndex();
    }

    /**
     * @see android.view.ViewGroup#bringChildToFront(android.view.View)
     */
    @Override
    public void bringChildToFront(View child) {
        // Reordering changes child indexes but not viewIds, so drawing order changes while measure
        // and layout order stays the same.
        if (null == child || 0 > indexOfChild(child)) return;

        super.bringChildToFront(child);
        rebuildIndex();
    }

    /**
     * Sets the calculator that supplies a child's size along the layout
     * direction when that child is measured.
     */
    public void setOffScreenViewSizeCalculator(OffScreenSizeCalculator calculator) {
        offScreenSizeCalculator = calculator;
    }

    /**
     * Sets the listener for the visibility of off-screen views.
     */
    public void setOffScreenViewVisibilityListener(OffScreenVisibilityListener listener) {
        offScreenVisibilityListener = listener;
    }

    /**
     * @return true if this view is off-screen and has not slid into view.
     */
    public boolean isHiddenOffScreen(int viewId) {
        // Only a recorded value other than 1 counts as hidden.
        return (1 != getOffScreenVisibility(viewId));
    }

    /**
     * @see android.view.ViewGroup#generateDefaultLayoutParams()
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Off-screen-capable children wrap along the layout direction and fill across it.
        return (isHorizontal()) ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT) :
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * @see android.view.ViewGroup#generateLayoutParams(android.view.ViewGroup.LayoutParams)
     */
    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * @see android.view.ViewGroup#checkLayoutParams(android.view.ViewGroup.LayoutParams)
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Accepts this LayoutParams and its subclasses. Plain LinearLayout params fail, so
        // ViewGroup converts them through generateLayoutParams(p).
        return LayoutParams.class.isAssignableFrom(p.getClass());
    }

    /**
     * @see android.view.ViewGroup#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int previousWidth = containerWidth;
        int previousHeight = containerHeight;

        // Has the layout size changed?
        containerWidth = MeasureSpec.getSize(widthMeasureSpec);
        containerHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Once set, the flag holds until the end of the pass. Otherwise it turns on only when
        // either dimension changes, for example 800x600 to 600x800.
        if (!measurePass) {
            setMeasurePass(previousWidth != containerWidth ||
                    previousHeight != containerHeight);
        }

        // Outside a measure pass, with hidden off-screen views, only re-measure
        // the children and set the container size.
        if (!measurePass && hasHiddenOffScreenViews()) {
            measureOffScreenViews(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Off-screen views get a zero size along the layout direction for the
        // default measure, and are measured again with their own size after it.
        HashMap<View, LayoutParams> lockedLayoutParams = new HashMap<View, LayoutParams>();

        LayoutParams layoutChange;
        boolean horizontal = isHorizontal();
        for (int nth : getViewOrderIterable()) {
            View c = getChildAt(nth);
            if (null == c) continue;

            LayoutParams p = (LayoutParams) c.getLayoutParams();
            // Off-screen children that are being measured get zero-length placeholder params, so
            // LinearLayout gives them no room. Their real params are kept in the map for
            // restoring.
            if (p.offScreen &&
                    (measurePass || !isHiddenOffScreen(c.getId()))) {
                // lock the layout parameters so they won't be handled as they
                // would when !offScreen
                lockedLayoutParams.put(c, p);

                layoutChange = (horizontal) ?
                        new LayoutParams(0, p.height) :
                        new LayoutParams(p.width, 0);
                c.setLayoutParams(layoutChange);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int country = 0;
        for (int nth : getViewOrderIterable()) {
            View c = getChildAt(nth);

            // Restored children are re-measured exactly with a recomputed size, and country tracks
            // the largest. Normal children keep LinearLayout's measurement as their offScreenSize.
            LayoutParams p = lockedLayoutParams.get(c);
            if (null != p) {
                // restore locked layout parameters
                c.setLayoutParams(p);
                measureChild(c, true);
                country = Math.max(p.offScreenSize, country);
            } else {
                p = (LayoutParams) c.getLayoutParams();
                p.offScreenSize = (horizontal) ? c.getMeasuredWidth() : c.getMeasuredHeight();
            }
            // During a pass the stored size is replaced. Outside a pass only a larger value is
            // kept.
            recordOffScreenSize(c.getId(),
                    (horizontal) ? c.getMeasuredWidth() : c.getMeasuredHeight(),
                    measurePass);

        }

        if (horizontal) {
            // For example, a width of 800 with a largest off-screen size of 300 measures 1100.
            setMeasuredDimension(containerWidth + country, containerHeight);
        } else {
            setMeasuredDimension(containerWidth, containerHeight + country);
        }

        if (measurePass) {
            setMeasurePass(false);
            // Sizes are complete only here, which is why the setup waits for the end of the pass.
            View topOffScreenView = getLastShowingOffScreenView();
            if (null != topOffScreenView) {
                // sizes are known now, so size and place the views up to it
                setupViewsImmediate(topOffScreenView.getId());
            }
        }
    }

    /**
     * @see android.widget.LinearLayout#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The bounds arguments are unused. Positions come from the stored container size.
        if (isHorizontal()) layoutHorizontal(changed, l, t, r, b);
        else layoutVertical(changed, l, t, r, b);
    }

    /* *************************************************************************
     *                        Standard list iterator
     * ************************************************************************* 
     */

    protected boolean isHorizontal() {
        return (LinearLayout.HORIZONTAL == getOrientation());
    }

    protected int getOffScreenVisibility(int viewId) {
        Integer visibility = viewVisibilities.get(viewId);

        // 1 is the not-hidden value that every visibility check compares against.
        return (null == visibility) ? 1 : visibility.intValue();
    }

    protected Iterable<Integer> getViewOrderIterable() {
        return new ViewOrderIterable(false);
    }

    protected Iterable<Integer> getReverseViewOrderIterable() {
        return new ViewOrderIterable(true);
    }

    protected Iterable<Integer> getViewOrderIterableFrom(int startId) {
        return new ViewOrderIterable(true, startId);
    }

    /**
     * Yields child indexes in add order by mapping each id through indexByViewId. It walks a copy
     * of viewIds and is its own iterator, so one instance serves one traversal.
     */
    private class ViewOrderIterable implements Iterable<Integer>, Iterator {

        protected Integer startId;
        protected boolean reverse;
        private Iterator<Integer> viewIterator;
        private boolean exhausted;

        public ViewOrderIterable(boolean reverse) {
            this(reverse, null);
        }

        public ViewOrderIterable(boolean reverse, Integer startId) {
            this.reverse = reverse;
            this.startId = startId;
        }

        public Iterator<Integer> iterator() {
            LinkedList<Integer> items = new LinkedList<Integer>(viewIds);
            viewIterator = (reverse) ?
                    items.descendingIterator() :
                    items.iterator();

            if (null != startId) {
                int startPos = items.indexOf(startId);
                if (0 > startPos) {
                    exhausted = true;
                } else {
                    // Skips ahead to startId. Forward iteration skips startPos items, while
                    // reverse iteration skips the items after it and runs from startId back to the
                    // first. For example, with 5 ids, startId at position 1 and reverse order, 3
                    // items are skipped and positions 1 and 0 are yielded. An unknown startId
                    // yields nothing.
                    int count = (!reverse) ?
                            startPos :
                            items.size() - 1 - startPos;

                    /* dummy-traverse the list. */
                    for (int nth = 0; nth < count; nth++)
                        viewIterator.next();
                }
            }

            return this;
        }

        public boolean hasNext() {
            // Lets hasNext and nextIndex work even when iterator() was never called.
            ensureStarted();
            return (exhausted) ? false : viewIterator.hasNext();
        }

        public Object next() {
            return nextIndex();
        }

        public Integer nextIndex() {
            ensureStarted();
            return (exhausted) ? null : indexByViewId.get(viewIterator.next());
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        private void ensureStarted() {
            if (null == viewIterator) iterator();
        }
    }

    protected void setMeasurePass(boolean measurePass) {
        this.measurePass = measurePass;
        // Clearing here makes recordOffScreenSize start fresh for the pass.
        if (measurePass) offScreenViewSizes.clear();
    }

    public void setOnSlideAnimationListener(SlideAnimationListener l) {
        slideAnimationListener = l;
    }

    /* *************************************************************************
     * Internal Utilities
     * ************************************************************************* 
     */

    private void rebuildIndex() {
        // Maps each id to its current child index. It must run after any change that shifts
        // indexes.
        indexByViewId.clear();
        for (int nth = 0; nth < getChildCount(); nth++) {
            indexByViewId.put(getChildAt(nth).getId(), nth);
        }
    }

    private void recordOffScreenSize(int viewId, int viewSize, boolean reset) {
        // With 200 stored and a new size of 150, the stored value stays 200 when reset is false
        // and becomes 150 when reset is true.
        int largerSize = (reset || !offScreenViewSizes.containsKey(viewId)) ?
                viewSize : Math.max(viewSize, offScreenViewSizes.get(viewId).intValue());

        offScreenViewSizes.put(viewId, largerSize);
    }

    private boolean hasHiddenOffScreenViews() {
        for (Integer visibility : viewVisibilities.values()) {
            if (1 != visibility) return true;
        }

        return false;
    }

    private void measureOffScreenViews(int widthMeasureSpec, int heightMeasureSpec) {
        int country = 0;

        for (int nth : getViewOrderIterable()) {
            View c = getChildAt(nth);
            LayoutParams params = (LayoutParams) c.getLayoutParams();
            measureChild(c, false);

            // Only off-screen children extend the container.
            country = (!params.offScreen) ?
                    country :
                    Math.max(params.offScreenSize, country);
        }

        if (isHorizontal()) setMeasuredDimension(containerWidth + country, containerHeight);
        else setMeasuredDimension(containerWidth, country + containerHeight);
    }

    /**
     * Measures the child exactly: its offScreenSize along the layout direction
     * and the container size across it.
     *
     * @param child     child being measured or re-measured
     * @param recompute true if we want to compute the offscreen size before measuring
     */
    private void measureChild(View child, boolean recompute) {
        boolean horizontal = isHorizontal();

        LayoutParams params = (LayoutParams) child.getLayoutParams();
        if (recompute) {
            // With no calculator, a recompute leaves the size at 0, so the child is measured
            // EXACTLY 0 along the layout direction.
            params.offScreenSize = 0;
            if (null != offScreenSizeCalculator) {
                int calculatedSize = (horizontal) ?
                        offScreenSizeCalculator.calculateWidth(getContext(), child.getId(), containerWidth) :
                        offScreenSizeCalculator.calculateHeight(getContext(), child.getId(), containerHeight);

                params.offScreenSize = Math.max(0, calculatedSize);
            }
        }

        int width, height;
        // EXACTLY specs fix the child at offScreenSize along the layout direction and at the
        // container size across it.
        if (horizontal) {
            width = MeasureSpec.makeMeasureSpec(params.offScreenSize, MeasureSpec.EXACTLY);
            height = MeasureSpec.makeMeasureSpec(containerHeight, MeasureSpec.EXACTLY);
        } else {
            width = MeasureSpec.makeMeasureSpec(containerWidth, MeasureSpec.EXACTLY);
            height = MeasureSpec.makeMeasureSpec(params.offScreenSize, MeasureSpec.EXACTLY);
        }

        child.measure(width, height);
    }

    private boolean hasLayoutRtlChild() {
        for (int nth : getViewOrderIterable()) {
            LayoutParams params = (LayoutParams) getChildAt(nth).getLayoutParams();
            if (null != params && params.layoutRtl)
                return true;
        }

        return false;
    }

    private void layoutHorizontal(boolean changed, int l, int t, int r, int b) {
        // Lay out right to left only when a child asks for it and the locale is RTL.
        layoutRtl = hasLayoutRtlChild() && (BidiHelper.getLayoutDirection(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL);

        // In RTL the cursor starts at the right edge and moves left.
        int left = (layoutRtl) ? containerWidth : 0;

        for (int nth : getViewOrderIterable()) {
            View c = getChildAt(nth);
            LayoutParams params = (LayoutParams) c.getLayoutParams();

            if (params.offScreen &&
                    (measurePass || !isHiddenOffScreen(c.getId()))) {
                // In LTR these children start just past the right edge at
                // containerWidth+leftMargin. In RTL they end just before the left edge at
                // -rightMargin.
                int hiddenLeft = containerWidth + params.leftMargin;
                int hiddenRight = 0 - params.rightMargin;

                if (!layoutRtl) {
                    c.layout(hiddenLeft,
                            0,
                            hiddenLeft + c.getMeasuredWidth(),
                            c.getMeasuredHeight());
                } else {
                    c.layout(hiddenRight - c.getMeasuredWidth(),
                            0,
                            hiddenRight,
                            c.getMeasuredHeight());
                }

                continue;
            }

            // With widths 300 and 500 and no margins, LTR gives 0–300 and 300–800. RTL gives
            // 500–800 and then 0–500.
            if (!layoutRtl) {
                left += params.leftMargin;
                c.layout(left,
                        0,
                        left + c.getMeasuredWidth(),
                        c.getMeasuredHeight());

                left += c.getMeasuredWidth();
                left += params.rightMargin;
            } else {
                left -= c.getMeasuredWidth() + params.rightMargin;
                c.layout(left,
                        0,
                        left + c.getMeasuredWidth(),
                        c.getMeasuredHeight());

                left -= params.leftMargin;
            }
        }
    }

    private void layoutVertical(boolean changed, int l, int t, int r, int b) {
        int top = 0;

        for (int nth : getViewOrderIterable()) {
            View c = getChildAt(nth);
            LayoutParams params = (LayoutParams) c.getLayoutParams();

            if (params.offScreen &&
                    (measurePass || !isHiddenOffScreen(c.getId()))) {
                // The vertical layout has no RTL case. Off-screen children start below
                // containerHeight+topMargin.
                int hiddenTop = containerHeight + params.topMargin;

                c.layout(0,
                        hiddenTop,
                        c.getMeasuredWidth(),
                        hiddenTop + c.getMeasuredHeight());
                continue;
            }

            top += params.topMargin;
            c.layout(0,
                    top,
                    c.getMeasuredWidth(),
                    top + c.getMeasuredHeight());
            top += c.getMeasuredHeight();
            top += params.bottomMargin;
        }
    }

    /**
     * Returns the first child in add order whose params are off-screen and that is reported
     * hidden.
     */
    private View getFirstShowingOffScreenView() {
        for (int nth : getViewOrderIterable()) {
            View child = getChildAt(nth);
            LayoutParams params = (LayoutParams) child.getLayoutParams();

            if (params.offScreen &&
                    isHiddenOffScreen(child.getId())) {
                return child;
            }
        }

        return null;
    }

    private View getLastShowingOffScreenView() {
        // Walks in reverse, so the match is the latest-added off-screen child that is reported
        // hidden.
        for (int nth : getReverseViewOrderIterable()) {
            View child = getChildAt(nth);
            LayoutParams params = (LayoutParams) child.getLayoutParams();

            if (params.offScreen &&
                    isHiddenOffScreen(child.getId())) {
                return child;
            }
        }

        return null;
    }

    // Sizes and translates the views up to the given off-screen view right away.
    private void setupViewsImmediate(int hiddenViewId) {
        // Recomputed because this can run from onMeasure before onLayout has set the flag.
        layoutRtl = hasLayoutRtlChild() && (BidiHelper.getLayoutDirection(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL);

        // hiddenViewId must be mapped. A missing id throws a NullPointerException on unboxing.
        int hiddenChildIndex = indexByViewId.get(Integer.valueOf(hiddenViewId));
        // Limits the first loop to views up to and including the hidden view in add order.
        int remainingVisibles = viewIds.indexOf(hiddenViewId) + 1;
        // The arrays are indexed by child index, not by add order.
        float[] starts = new float[getChildCount()];
        int[] sizes = new int[getChildCount()];
        float[] translations = new float[getChildCount()];

        boolean horizontal = isHorizontal();

        // position is the stacked start, where views overlap by their obscurable part.
        // nextPosition is the start LinearLayout gave the view.
        float position = 0;
        float nextPosition = 0;
        int size = 0;

        for (int nth : getViewOrderIterable()) {
            if (0 >= remainingVisibles) break;
            remainingVisibles--;
            View c = getChildAt(nth);
            LayoutParams params = (LayoutParams) c.getLayoutParams();

            starts[nth] = position;
            // A resizable view starts at minSize and can grow back in the second loop.
            size = params.resizable ? params.minSize :
                    (horizontal) ? c.getMeasuredWidth() : c.getMeasuredHeight();
            sizes[nth] = size;

            if (!layoutRtl) {
                nextPosition += horizontal ? params.leftMargin : params.topMargin;
            } else {
                nextPosition += horizontal ? params.rightMargin : params.topMargin;
            }

            if (params.translatable) {
                // The translation moves the view from its LinearLayout spot to its stacked spot.
                translations[nth] = position - nextPosition;
            }

            // Advances by the unobscurable part, clamped to [0,size]. Take children 400 and 300
            // wide, with no margins and the first at percentage 0.5. The first gets start 0,
            // translation 0 and position 200. The second gets start 200 and translation 200-400 =
            // -200.
            position += Math.max(0,
                    Math.min(size,
                            params.hasUnobscurableSize ?
                                    params.unobscurableSize :
                                    (int) (params.unobscurablePercentage * size)));

            nextPosition += size;
        }

        float containerSize = horizontal ? containerWidth : containerHeight;
        // Space left after the hidden view. Continuing the example with a container of 800:
        // 800-200-300 = 300.
        float freeSpace = containerSize - starts[hiddenChildIndex] - sizes[hiddenChildIndex];

        // Walks from the hidden view back to the first, so the views nearest it receive the free
        // space first.
        for (int nth : getViewOrderIterableFrom(hiddenViewId)) {

            View c = getChildAt(nth);
            LayoutParams params = (LayoutParams) c.getLayoutParams();

            if (!params.offScreen || isHiddenOffScreen(c.getId())) {
                if (params.resizable) {
                    int oldSize = (horizontal) ? c.getMeasuredWidth() : c.getMeasuredHeight();

                    if (0 < freeSpace) {
                        // A resizable view grows back toward its measured size by no more than the
                        // free space.
                        size = Math.max(sizes[nth], oldSize);

                        if (sizes[nth] != size) {
                            float used = Math.min(freeSpace, size - sizes[nth]);
                            sizes[nth] += used;

                            freeSpace -= used;
                        }
                    }

                    // Re-measures only when the size actually changed.
                    if (oldSize != sizes[nth]) {
                        params.offScreenSize = sizes[nth];
                        measureChild(c, false);
                    }
                }
                if (params.translatable) {
                    if (0 < freeSpace) {
                        // The limit keeps the view inside the container. Continuing the example:
                        // the limit is 800-300 = 500, 300 is used, the translation becomes
                        // -200+300 = 100, and the free space drops to 0.
                        float limit = containerSize - sizes[nth];

                        if (starts[nth] < limit) {
                            float used = Math.min(freeSpace, limit - starts[nth]);
                            translations[nth] += used;

                            freeSpace -= used;
                        }
                    }

                    if (horizontal) {
                        if (!layoutRtl) {
                            c.setTranslationX(translations[nth]);
                        } else {
                            // In RTL views stack from the right, so the X translation is mirrored.
                            c.setTranslationX(-translations[nth]);
                        }
                    } else {
                        c.setTranslationY(translations[nth]);
                    }
                }
            } else {
                // Off-screen views that are not hidden are reset to their untranslated position.
                if (horizontal) c.setTranslationX(0);
                else c.setTranslationY(0);
            }
        }
    }
}
