/*
 * Keeps a checked flag and exposes it through the layout's drawable state, so state-list
 * backgrounds and drawables on this layout can show a checked look. setChecked and toggle store
 * the flag and call refreshDrawableState, which makes the framework call onCreateDrawableState,
 * where state_checked is merged in while the flag is set.
 */
package com.pelrara.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
    /**
     * State array merged into the drawable state only while the layout is checked.
     */
    private static final int[] checkedStateSet = { android.R.attr.state_checked };

    private boolean checked;

    public CheckableLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        checked = false;
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override public boolean isChecked() {
        return checked;
    }

    @Override public void setChecked(boolean checked) {
        this.checked = checked;
        // Without this refresh, drawables would keep showing the old state until something else
        // refreshed them.
        refreshDrawableState();
    }

    @Override protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so mergeDrawableStates has room to add state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }

    @Override public void toggle() {
        setChecked(!checked);
    }
}
