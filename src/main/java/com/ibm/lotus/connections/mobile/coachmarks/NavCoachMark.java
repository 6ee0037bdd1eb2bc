/*
 * Points a coach mark at the navigation drawer button: the arrow sits just below the button at its
 * horizontal centre, and the text spans the width beneath it. The button is sought as the home
 * view first, then as a view in a visible main toolbar whose content description matches the open
 * string; failing both, the toolbar's own position is used. The summary text is always set, even
 * when nothing is found and the layout stays unpositioned.
 */
package com.ibm.lotus.connections.mobile.coachmarks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.views.Triangle;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Class to manage the layout and display of the nav drawer open callout.
 * Varies positioning based on the status of the action bar.
 * 
 */

public class NavCoachMark extends CoachMark {

	public NavCoachMark(String key, int anchorId, int layoutRes) {
		super(key, anchorId, layoutRes);
	}

	@Override
	protected void inflateLayout(final Activity context, final FrameLayout rootLayout) {
		super.inflateLayout(context, rootLayout);
		int yOffset = 90;
		int arrowLength = 90;
		Triangle triangle = new Triangle(rootLayout.getContext(), 0, R.color.BLUE);
		View anchor = null;
		int[] buttonXY = null;
		anchor = context.findViewById(android.R.id.home);
		if (anchor == null) {
			View actionBar = null;
			if (anchor == null) {
				actionBar = context.findViewById(R.id.mainToolbar);
				if (actionBar != null && actionBar.isShown()) {
					ArrayList<View> containers = new ArrayList<View>();
					// FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches the button by its accessibility
					// label rather than by id.
					actionBar.findViewsWithText(containers, context.getString(R.string.open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
					if (containers.size() > 0) {
						anchor = containers.get(0);
					}
				}
			}
			// With no button, the toolbar's top-left corner and its height become the reference,
			// while width keeps its 90 px default.
			if (anchor==null && actionBar != null) {
				buttonXY = new int[2];
				actionBar.getLocationOnScreen(buttonXY);
				yOffset = actionBar.getHeight();
			}
		}

		int width = 90;
		int height = yOffset;
		if (anchor != null) {
			buttonXY = new int[2];
			anchor.getLocationOnScreen(buttonXY);
			width = anchor.getWidth();
			height = anchor.getHeight();
		}
		if (buttonXY != null) {
			FrameLayout.LayoutParams triangleParams = new FrameLayout.LayoutParams(30, 20);
			if (BidiHelper.getLayoutDirection(Locale.getDefault()) == 1) {
				// Arrow x is the reference's centre, e.g. x 0 and width 90 give 45, and its top is
				// the reference's bottom edge; in direction 1 the centre is taken as x - width/2,
				// with a 90 px right margin.
				triangleParams.setMargins(buttonXY[0]-width/2, buttonXY[1]+height, arrowLength, 0);
			} else {
				triangleParams.setMargins(buttonXY[0]+width/2, buttonXY[1]+height, 0, 0);
			}
			rootLayout.addView(triangle, triangleParams);
			FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Text starts 20 px below the reference, just under the 20 px arrow, with 10 px side
			// margins.
			containerParams.setMargins(10, buttonXY[1]+height+20, 10, 10);
			View container = rootLayout.findViewById(R.id.coachmark_text_container);
			container.setLayoutParams(containerParams);
		}
		TextView summary = (TextView)rootLayout.findViewById(R.id.coachmark_summary);
		if (summary != null) summary.setText(TextFormatUtils.formatWithAppName(rootLayout.getContext(), R.string.coachmark_nav));
	}
}
