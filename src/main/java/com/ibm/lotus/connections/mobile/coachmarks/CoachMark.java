package com.ibm.lotus.connections.mobile.coachmarks;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Base class for coach marks.
 */

public class CoachMark {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, " + //$NON-NLS-1$
			"Copyright Example Vendor 2015    All Rights Reserved. " + //$NON-NLS-1$
			"US Government Users Restricted Rights - Use, duplication or " + //$NON-NLS-1$
			"disclosure restricted by GSA ADP Schedule " + //$NON-NLS-1$
			"Contract with Example Vendor."; //$NON-NLS-1$


	protected String key = null;
	protected int anchorId = 0;
	protected int layoutRes = 0;
	
	public CoachMark(String key, int anchorId, int layoutRes) {
		super();
		this.anchorId = anchorId;
		this.layoutRes = layoutRes;
		this.key = key;
	}
	
	/**
	 * Returns the key for this {@link CoachMark} item
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Returns the id of the view being annotated
	 */
	public int getAnchorId() {
		return anchorId;
	}

	/**
	 * Returns the id of the layout used to annotate the coach mark
	 */
	public int getLayoutRes() {
		return layoutRes;
	}

	/**
	 * Returns true if this coach mark has already been seen, false otherwise
	 */
	public boolean isDisplayed() {
		// Seen state is kept in CoachmarkManager, not in this object.
		return CoachmarkManager.getInstance().isSeen(this);
	}

	/**
	 * Mark this coach mark as seen/displayed or not depending on its parameter
	 * @param displayed
	 */
	public void setDisplayed(boolean displayed) {
		if(displayed) {
			CoachmarkManager.getInstance().markSeen(this);
		} else {
			CoachmarkManager.getInstance().markUnseen(this);
		}
	}
	
	/**
	 * Shows the coach mark inside of the specified {@link FrameLayout}
	 */
	public void show(final Activity context, final FrameLayout rootLayout) {
		// The mark is flagged seen before it is inflated, so a second show() adds nothing while it
		// stays seen.
		if (!isDisplayed()) {
			setDisplayed(true);
			inflateLayout(context, rootLayout);
		}
	}
	
	protected void inflateLayout(final Activity context, final FrameLayout rootLayout) {
		// The layout is attached into rootLayout. Subclasses call this first and then look up
		// coachmark_text_container inside rootLayout.
		context.getLayoutInflater().inflate(getLayoutRes(), rootLayout, true);
	}

}
