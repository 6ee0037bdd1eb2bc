package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.ibm.lotus.connections.mobile.support.TypefaceCache;

/**
 * Every constructor chains to the three-argument one, so the medium typeface is applied however the
 * view is created. It is set after super, so it overrides any XML typeface.
 */
public class RobotoMediumTextView extends PressRestrictedTextView {

	public RobotoMediumTextView(Context context) {
		this(context, null);
	}

	public RobotoMediumTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RobotoMediumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		Typeface typeface = TypefaceCache.getMediumTypeface(context);
		setTypeface(typeface);
	}
}
