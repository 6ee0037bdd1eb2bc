/*
 * Shows a coach mark with the activity-streams filter text and an arrow pointing down at the
 * anchor. The text block rests above the arrow and is shifted sideways to stay near the arrow. If
 * the anchor view is absent, only the inflated layout with its summary text is shown, left
 * unpositioned.
 */
package com.ibm.lotus.connections.mobile.coachmarks;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.views.Triangle;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.util.Locale;

/**
 * Class to manage the layout and display of a coach mark adjacent to a view in the ui.
 * Varies positioning based on status of the anchor view.
 * 
 */

public class FilterCoachMark extends CoachMark {

	public FilterCoachMark(String key, int anchorId, int layoutRes) {
		super(key, anchorId, layoutRes);
	}
	
	@Override
	protected void inflateLayout(final Activity context, final FrameLayout rootLayout) {
		super.inflateLayout(context, rootLayout);
		int yOffset = 20;
		Triangle triangle = new Triangle(rootLayout.getContext(), 1, R.color.BLUE);
		TextView summary = (TextView)rootLayout.findViewById(R.id.coachmark_summary);
		if (summary != null) summary.setText(TextFormatUtils.formatWithAppName(rootLayout.getContext(), R.string.coachmark_activitystreams_filter));
		View anchor = context.findViewById(getAnchorId());
		if (anchor != null) {
			int[] buttonXY = new int[2];
			anchor.getLocationOnScreen(buttonXY);
			// Arrow x is the anchor's horizontal centre; its top is 20 px above the anchor, which
			// is the arrow's own height.
			int margin = buttonXY[0]+anchor.getWidth()/2;
			FrameLayout.LayoutParams triangleParams = new FrameLayout.LayoutParams(30, 20);
			if (BidiHelper.getLayoutDirection(Locale.getDefault()) == 1) {
				triangleParams.gravity = Gravity.END;
			}
			triangleParams.setMargins(margin, buttonXY[1]-yOffset, 0, 0);
			rootLayout.addView(triangle, triangleParams);
			View container = rootLayout.findViewById(R.id.coachmark_text_container);
			container.measure(0,0);
			// When the centre lies right of the text width, the text is moved so it ends near the
			// arrow, capped by the room left on screen; e.g. centre 800, text 600, root 1080 give
			// 800 - 600 + 30 + 30 = 260, then 270 after the extra 10. Otherwise the text starts at
			// the left with margin 10.
			if (margin > container.getMeasuredWidth()) {
				int min = Math.min(30, rootLayout.getWidth() - margin - 30);
				margin = margin - container.getMeasuredWidth() + 30 + min;
			} else margin = 0;
			
			FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			margin += 10;
			// With BOTTOM gravity, the bottom margin height - y + 20 lines the text's bottom up
			// with the arrow's top.
			containerParams.setMargins(margin, 10, 10, rootLayout.getHeight()-buttonXY[1]+yOffset);
			container.setLayoutParams(containerParams);
		}
	}
}
