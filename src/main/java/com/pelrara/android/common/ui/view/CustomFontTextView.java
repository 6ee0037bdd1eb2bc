/*
 * Applies a typeface named by the fontFamily attribute, taken from XML attributes at inflation,
 * from a text appearance style, or from a name passed in. Names are resolved through the shared
 * TypefaceCache, and when it returns null the current typeface stays.
 */
package com.pelrara.android.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.pelrara.android.common.ui.ResourceIds.Styleable;
import com.pelrara.android.common.ui.TypefaceCache;

public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the attribute constructors read the font; the context-only one keeps the default
        // typeface.
        setFontFromStyle(attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFontFromStyle(attrs);
    }

    private void setFontFromStyle(AttributeSet attrs) {
        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attrs, Styleable.CustomFontTextView, 0, 0);
        String value = null;
        try {
            // The value is null when the attribute is absent, and it is still handed to
            // TypefaceCache.
            value = attributes.getString(Styleable.CustomFontTextView_fontFamily);
        } finally {
            attributes.recycle();
        }
        setCustomTypeface(value);
    }

    /**
     * Reads fontFamily from the given style resource rather than from an attribute set.
     */
    public void setCustomTypeface(int resId) {
        setCustomTypeface(readFontFamily(null, resId));
    }

    public void setCustomTypeface(String fontFamily) {
        Typeface typeface = TypefaceCache.getInstance().getTypeface(getContext(), fontFamily);
        // A failed lookup leaves the previous typeface in place.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
        // After super applies the appearance, that appearance's fontFamily, if it resolves,
        // replaces the typeface it set.
        setCustomTypeface(readFontFamily(null, resid));
    }

    private String readFontFamily(AttributeSet attrs, int resId) {
        TypedArray attributes;
        // Every call in this class passes null attrs, so the style resource branch is the one
        // taken.
        if (attrs != null) {
            attributes = getContext().getTheme().obtainStyledAttributes(attrs, Styleable.CustomFontTextView, 0, 0);
        } else {
            attributes = getContext().obtainStyledAttributes(resId, Styleable.CustomFontTextView);
        }
        try {
             // The string is read before the finally block recycles the array.
             return attributes.getString(Styleable.CustomFontTextView_fontFamily);
        } finally {
            attributes.recycle();
        }
    }
}
