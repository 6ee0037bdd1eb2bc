/*
 * Regular-weight text view whose size comes from the Caption dimension resource.
 */
package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.util.AttributeSet;

import com.ibm.lotus.connections.mobile.R;

public class CaptionTextView extends RobotoRegularTextView
{

    public CaptionTextView(Context context)
    {
        this(context, null);
    }

    public CaptionTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CaptionTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // The pixel dimension divided by density gives dp, which setTextSize applies as sp; 12dp
        // at density 2.0 is 24px, then 12sp.
        setTextSize(getResources().getDimension(R.dimen.Caption) / getResources().getDisplayMetrics().density);

    }

}
