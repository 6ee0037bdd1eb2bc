package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports each change of its size to a listener, as the new width and height
 * followed by the old width and height.
 */
public class LinearLayoutWithOnSizeChangedListener extends LinearLayout {

    private PaddingListener listener;

    public LinearLayoutWithOnSizeChangedListener(Context context) {
        super(context);
    }

    public LinearLayoutWithOnSizeChangedListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(PaddingListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onPaddingChanged(w, h, oldw, oldh);
        }
    }
}
