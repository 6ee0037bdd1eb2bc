package com.pelrara.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * Enhanced WebView that has the ability to decide whether to handle a touch event or defer the same
 * to be dispatched to the parent.
 */
public class DeferrableTouchWebView extends WebView {

    /**
     * Defaults to true, so touches reach the WebView until a caller turns this off.
     */
    boolean shouldHandleTouchEventsDirectly = true;
    private GestureDetector gestureDetector;

    public DeferrableTouchWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DeferrableTouchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Determines whether or not the incoming touch event should be handled by this instance of the
     * WebView, or if it should be redispatched to the parent view.
     * 
     * @param shouldHandle
     *            if false, bails on handling the event(s)
     */
    public void setShouldHandleTouchEventsDirectly(boolean shouldHandle) {
        this.shouldHandleTouchEventsDirectly = shouldHandle;
    }

    /**
     * Overridden only to widen access from protected to public; the value is the WebView's own.
     */
    @Override
    public int computeHorizontalScrollRange() {
        return super.computeHorizontalScrollRange();
    }

    /**
     * Returning false leaves the event unconsumed, so the parent view receives it instead.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (shouldHandleTouchEventsDirectly) {
            return handleTouchEvent(ev);
        }
        return false;
    }

    public boolean handleTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            // When the detector consumes an event, the short-circuit skips the WebView's own
            // handling of that event.
            return gestureDetector.onTouchEvent(ev) || super.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }
}
