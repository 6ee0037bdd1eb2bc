/*
 * Text view that builds on CustomFontTextView; each of its three constructors calls applyDefaults
 * after the superclass constructor, so every instance gets locale text direction and start
 * alignment.
 */
package com.ibm.lotus.actioncenter.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.pelrara.android.common.ui.view.CustomFontTextView;

/**
 * This class extends the <code>CustomFontTextView</code> and applies some default
 * attributes.
 */
public class ActionCenterTextView extends CustomFontTextView
{
    public ActionCenterTextView(Context context)
    {
        super(context);
        applyDefaults();
    }

    public ActionCenterTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyDefaults();
    }

    public ActionCenterTextView(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
        applyDefaults();
    }

    /**
     * Runs after super, so these values replace any direction or alignment that XML attributes or
     * a style set.
     */
    void applyDefaults()
    {
        setTextDirection(View.TEXT_DIRECTION_LOCALE);
        setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
    }

}
