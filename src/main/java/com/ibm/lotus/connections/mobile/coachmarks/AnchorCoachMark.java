/*
 * Places a coach mark beside the view whose id it was given, after the base class has inflated the
 * mark's layout into the overlay. A small arrow is added at the anchor's side, vertically centred
 * on it, and the text container is placed next to the arrow. A layout direction of 1 from
 * BidiHelper mirrors the placement to the anchor's right edge with END gravity.
 */
package com.ibm.lotus.connections.mobile.coachmarks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.views.Triangle;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.util.Locale;

/**
 * Class to manage the layout and display of a coach mark adjacent to a view in the ui.
 * Varies positioning based on status of the anchor view.
 * 
 */

public class AnchorCoachMark extends CoachMark {

	protected View anchorView = null;

	public AnchorCoachMark(String key, int anchorId, int layoutRes) {
		super(key, anchorId, layoutRes);
	}

	@Override
	protected void inflateLayout(final Activity context, final FrameLayout rootLayout) {
		super.inflateLayout(context, rootLayout);
		int apiHorizontalAlignment = BidiHelper.getLayoutDirection(Locale.getDefault());
		View anchor = null;
		anchor = context.findViewById(getAnchorId());
		if (anchor != null) {
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			// The horizontal reference is the anchor's right edge in direction 1 and its left edge
			// otherwise; its top y and height are used for vertical centring.
			positionCallout(rootLayout, (apiHorizontalAlignment==1)?(location[0]+anchor.getWidth()):location[0], location[1], anchor.getHeight());
		} else {
			// Without the anchor, positions come from a 90 px box placed 90 px from the top and 90
			// px in from the side matching the direction.
			positionCallout(rootLayout, (apiHorizontalAlignment==1)?90:rootLayout.getWidth()-90, 90, 90);
		}
	}

	private void positionCallout(final FrameLayout rootLayout, final int horOffset, final int verOffset, final int height) {
		final int ARROWSIZE = 30;
		int apiHorizontalAlignment = BidiHelper.getLayoutDirection(Locale.getDefault());
		Triangle triangle = new Triangle(rootLayout.getContext(), (apiHorizontalAlignment == 1)?2:3, R.color.BLUE);
		FrameLayout.LayoutParams triangleParams = new FrameLayout.LayoutParams(ARROWSIZE, 20);
		if (apiHorizontalAlignment==1) {
			triangleParams.gravity = Gravity.END;
		}
		// Top margin verOffset + height/2 - 10 centres the 20 px high arrow on the anchor, e.g. y
		// 200 and height 100 give 240; outside direction 1 the 30 px wide arrow ends at horOffset.
		triangleParams.setMargins((apiHorizontalAlignment==1)?horOffset:horOffset - ARROWSIZE, verOffset + height/2 - 10, 0, 0);
		rootLayout.addView(triangle,triangleParams);

		View container = rootLayout.findViewById(R.id.coachmark_text_container);
		container.measure(0,0);
		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END);
		// The text sits 30 px above the arrow's top; outside direction 1 its right margin, width -
		// horOffset + 30, keeps it clear of the arrow, e.g. width 1080 and horOffset 900 give 210.
		containerParams.setMargins((apiHorizontalAlignment==1)?horOffset+ARROWSIZE:ARROWSIZE+10, verOffset + height/2 - 10 - ARROWSIZE, (apiHorizontalAlignment==1)?0:rootLayout.getWidth() - horOffset + ARROWSIZE, ARROWSIZE/3);
		container.setLayoutParams(containerParams);
	}
}
