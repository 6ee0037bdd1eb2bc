/*
 * A text view that is drawn as pressed for as long as it is selected, on top of real touches.
 */
package com.ibm.lotus.connections.mobile.pages.homescreen;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class NavigationTextView extends AppCompatTextView {

    public NavigationTextView(Context context) {
        super(context);
    }

    public NavigationTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // A selected view stays pressed
    @Override
    public void setPressed(boolean pressed) {
        // OR-ing in isSelected() keeps the pressed look when a touch ends on a selected view; it
        // clears only at a later setPressed(false) after selection is off.
        super.setPressed(pressed || isSelected());
    }
}
