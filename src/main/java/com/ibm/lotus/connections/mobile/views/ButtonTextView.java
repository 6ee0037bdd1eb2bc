/*
 * Medium-weight text view sized from the Button dimension; it is built only from XML attributes.
 */
package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.util.AttributeSet;

import com.ibm.lotus.connections.mobile.R;

public class ButtonTextView extends RobotoMediumTextView
{

    public ButtonTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ButtonTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
		// The pixel dimension divided by density gives dp, which setTextSize applies as sp, so
		// 14dp becomes 14sp.
		setTextSize(getResources().getDimension(R.dimen.Button) / getResources().getDisplayMetrics().density);

    }

}
