package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.ibm.lotus.connections.mobile.support.TypefaceCache;

/**
 * Every constructor chains to the three-argument one, so the regular typeface is applied however the
 * view is created. It is set after super, so it overrides any XML typeface.
 */
public class RobotoRegularTextView extends PressRestrictedTextView {

	public RobotoRegularTextView(Context context) {
		this(context, null);
	}

	public RobotoRegularTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RobotoRegularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		Typeface typeface = TypefaceCache.getRegularTypeface(context);
		setTypeface(typeface);
	}
}
