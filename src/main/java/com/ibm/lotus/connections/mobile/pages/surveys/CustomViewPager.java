/*
 * A ViewPager whose swiping can be switched off. While paging is disabled, both touch overrides
 * return false without calling the superclass, so the pager neither claims gestures from its
 * children nor turns pages on its own.
 */
package com.ibm.lotus.connections.mobile.pages.surveys;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

class CustomViewPager extends ViewPager {
	
	/**
	 * Starts true, so the pager acts like a plain ViewPager until setPagingEnabled(false) is
	 * called.
	 */
	private boolean pagingEnabled = true;

	public CustomViewPager(Context context) {
	    super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
	    this.pagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
	    return this.pagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    return this.pagingEnabled && super.onTouchEvent(event);
	}

}
