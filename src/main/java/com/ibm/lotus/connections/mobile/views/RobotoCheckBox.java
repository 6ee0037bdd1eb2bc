/*
 * A compat check box that uses the regular typeface from TypefaceCache when it is built with
 * attributes, as during layout inflation. In the layout editor, where isInEditMode() is true, the
 * font is skipped and previews keep the default typeface.
 */
package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.ibm.lotus.connections.mobile.support.TypefaceCache;

public class RobotoCheckBox extends AppCompatCheckBox {

    private static final String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-S68, Copyright Acme Corp. 2015   " +
                                            " All Rights Reserved. US Government Users Restricted Rights - Use, duplication or " +
                                             "disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

    public RobotoCheckBox(Context context) {
        super(context);
    }

    public RobotoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Avoids loading fonts through the cache while the view is rendered in the layout editor.
        if (!isInEditMode()) {
            setTypeface(TypefaceCache.getRegularTypeface(context));
        }
    }

    /**
     * This constructor and the two-argument one apply the typeface; the one-argument constructor keeps the
     * default from super.
     */
    public RobotoCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (!isInEditMode()) {
            setTypeface(TypefaceCache.getRegularTypeface(context));
        }
    }

}
