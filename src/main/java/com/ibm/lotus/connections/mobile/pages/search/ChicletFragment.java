/*
 * Keeps a row of removable chips in an optional header above a layout that each subclass supplies.
 * onCreateView inflates the main layout and, when a subclass overrides hasHeader() to return true,
 * also a header layout; inflateHeader adds the chip flow container to that header. onViewCreated
 * then inserts the header as the first child of the view found by getHeaderContainerId().
 * addChiclet appends one chip per distinct tag and scrolls it into view, while clicking or
 * dismissing a chip goes through handleChicletRemoved to removeChiclet, which hides the flow and
 * calls onChicletsEmpty once no chips remain.
 */
package com.ibm.lotus.connections.mobile.pages.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.actionbar.ActionBarFragment;
import com.ibm.lotus.connections.mobile.views.ContactChip;
import com.pelrara.android.common.ui.view.ChipFlowLayout;
import com.pelrara.android.common.ui.view.ChipView;

import java.util.LinkedList;
import java.util.List;

/**
 * Chiclet controller.
 */
public abstract class ChicletFragment extends ActionBarFragment
    implements ChipView.OnChipActionListener {

    /**
     * Root view inflated from getLayoutId(); subclasses reach it directly, and onViewCreated
     * attaches the header beneath it.
     */
    protected ViewGroup container;
    private ViewGroup headerContainer;
    private ChipFlowLayout chipFlowLayout;

    /**
     * Chips currently shown, in the order they were added; removeChiclet removes entries by chip,
     * but contains() is overridden below.
     */
    private List<ChipView> chiclets;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contains() compares its argument with each chip's tag, so callers pass a tag, not a
        // ChipView; addChiclet sets every chip's tag before the chip enters this list.
        chiclets = new LinkedList<ChipView>() {
            @Override
            public boolean contains(Object obj) {
                for (ChipView chip : this) {
                    if (chip.getTag().equals(obj)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup parent, @Nullable final Bundle savedInstanceState) {
        container = (ViewGroup) inflater.inflate(getLayoutId(), parent, false);

        if (hasHeader()) {
            // Inflated with attachToRoot false so it is not yet in the hierarchy; onViewCreated
            // adds it once the target container can be looked up.
            headerContainer = (ViewGroup) inflater.inflate(getHeaderLayoutId(), container, false);
            inflateHeader(inflater, headerContainer);
        }

        return container;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Index 0 places the header ahead of any children the layout already puts in the container
        // named by getHeaderContainerId().
        if (hasHeader()) {
            ((ViewGroup) container.findViewById(getHeaderContainerId())).addView(headerContainer, 0);
        }
    }

    protected boolean hasHeader() {
        return false;
    }

    protected void inflateHeader(final LayoutInflater inflater, final ViewGroup headerContainer) {
        if (hasHeader()) {
            // Here inflate attaches chiclet_container to headerContainer and returns
            // headerContainer, so findViewById is needed to reach the flow layout itself.
            chipFlowLayout = (ChipFlowLayout) inflater.inflate(R.layout.chiclet_container, headerContainer)
                .findViewById(R.id.chiclet_container);
        }
    }

    protected abstract int getLayoutId();

    protected abstract int getHeaderLayoutId();

    protected abstract int getHeaderContainerId();

    /**
     * When no header was inflated, this falls back to finding search_header_container in the
     * fragment view, so it needs getView() to be non-null and works only after the view exists.
     */
    protected ViewGroup getHeaderContainer() {
        if (headerContainer == null)
            headerContainer = (ViewGroup) getView().findViewById(R.id.search_header_container);

        return headerContainer;
    }

    protected ViewGroup getChipFlowLayout() {
        if (chipFlowLayout == null)
            chipFlowLayout = (ChipFlowLayout) getHeaderContainer().findViewById(R.id.chiclet_container);

        return chipFlowLayout;
    }

    /**
     * A tag already present (compared with equals) returns early, so adding the same tag twice
     * leaves a single chip; the id is only handed to the ContactChip.
     */
    protected void addChiclet(final String label, final Object tag, final String id) {
        for (final ChipView v : chiclets) {
            if (v.getTag().equals(tag)) {
                return;
            }
        }

        final ContactChip chiclet = new ContactChip(getContext(), label, id);
        chiclet.setTag(tag);
        chiclet.setOnViewClickListener(this);
        // The flow is made visible again because removeChiclet hides it when the last chip is
        // removed.
        getChipFlowLayout().addView(chiclet);
        getChipFlowLayout().setVisibility(View.VISIBLE);
        chiclets.add(chiclet);
        // Assumes the flow layout's direct parent is a NestedScrollView; the scroll is posted so
        // it runs after layout has measured the new chip, bringing the newest chip into view.
        final NestedScrollView scrollView = (NestedScrollView) getChipFlowLayout().getParent();
        scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                }
            });
    }

    protected synchronized void removeChiclet(final ChipView chiclet) {
        getChipFlowLayout().removeView(chiclet);
        chiclets.remove(chiclet);

        // Emptiness is judged by the flow's child count, not by the chiclets list.
        if (getChipFlowLayout().getChildCount() == 0) {
            getChipFlowLayout().setVisibility(View.GONE);
            onChicletsEmpty();
        }
    }

    protected void onChicletsEmpty() {
    }

    public List<ChipView> getChiclets() {
        return chiclets;
    }

    @Override
    public void onChicletClick(ChipView chiclet) {
        handleChicletRemoved(chiclet);
    }

    @Override
    public void onChicletDismiss(ChipView chiclet) {
        handleChicletRemoved(chiclet);
    }

    /**
     * Hook for subclasses; both click and dismiss land here, so overriding it changes what either
     * gesture does.
     */
    protected void handleChicletRemoved(ChipView chiclet) {
        removeChiclet(chiclet);
    }
}
