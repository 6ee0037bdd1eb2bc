package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.resources.PullToRefreshStyleables;

/**
 * A button for enabling a toggle on an item. The ProgressButton has two states -
 * checked and unchecked - and shows active or inactive text depending on the
 * state. While the item is checked, a progress bar is shown.
 */
public class ProgressButton extends LinearLayout implements Checkable {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private static final int[] CHECKED_STATE = new int[] {
        android.R.attr.state_checked
    };

    boolean checked;
    CharSequence textOn;
    CharSequence textOff;

    ProgressBar progressBar;
    TextView label;
    
    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.progress_button, this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        label = (TextView) findViewById(R.id.label);
        // Styleable indexes as used here: 0 is the text color, 1 the background, 2 the on text and
        // 3 the off text. The TypedArray must be recycled once read.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, PullToRefreshStyleables.ProgressButton,
                R.attr.progressButtonStyle, 0);
        textOn = attributes.getText(2);
        textOff = attributes.getText(3);
        // Starts unchecked, so the off text is shown.
        label.setText(textOff);
        setBackgroundResource(attributes.getResourceId(1,
                R.drawable.contentbutton_state));
        // A plain color attribute yields no ColorStateList. In that case the single color is read,
        // with button_text_color as the default.
        final ColorStateList textColor = attributes.getColorStateList(0);
        if (textColor != null) {
            label.setTextColor(textColor);
        }
        else {
            int textColorInt = attributes.getColor(0,
                  getResources().getColor(R.color.button_text_color));
            label.setTextColor(textColorInt);
        }
        attributes.recycle();
    }

    /**
     * Toggles before super, so click listeners see the new state.
     */
    @Override
    public boolean performClick() {
        // Toggle the checked state when clicked.
        toggle();
        return super.performClick();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot so CHECKED_STATE can be merged into the array. Without it the
        // merge has no room.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    /**
     * Returns the text shown in the checked state.
     *
     * @return text of the on state
     */
    public CharSequence getTextOn() {
        return textOn;
    }

    /**
     * Sets the text shown in the checked state.
     *
     * @param textOn text of the on state
     */
    public void setTextOn(final CharSequence textOn) {
        this.textOn = textOn;
    }

    /**
     * Returns the text shown in the unchecked state.
     *
     * @return text of the off state
     */
    public CharSequence getTextOff() {
        return textOff;
    }

    /**
     * Sets the text shown in the unchecked state.
     *
     * @param textOff text of the off state
     */
    public void setTextOff(final CharSequence textOff) {
        this.textOff = textOff;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * No-op when the state is unchanged. The label text picked up from setTextOn or setTextOff is
     * therefore shown only on the next state change.
     */
    @Override
    public void setChecked(final boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            final int colorId = this.checked ? R.color.button_pressed_text_color : R.color.button_text_color;
            label.setTextColor(getResources().getColor(colorId));
            
            label.setText(this.checked ? textOn : textOff);
            progressBar.setVisibility(this.checked ? VISIBLE : GONE);
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

}
