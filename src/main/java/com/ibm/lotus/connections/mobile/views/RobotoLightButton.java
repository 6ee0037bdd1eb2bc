/*
 * A button that applies the light typeface from TypefaceCache. Both constructors require
 * attributes and both end in the three-argument one, which sets the typeface.
 */
package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.ibm.lotus.connections.mobile.support.TypefaceCache;

public class RobotoLightButton extends Button {

	public RobotoLightButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RobotoLightButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Typeface light = TypefaceCache.getLightTypeface(context);
		setTypeface(light);
	}

}
