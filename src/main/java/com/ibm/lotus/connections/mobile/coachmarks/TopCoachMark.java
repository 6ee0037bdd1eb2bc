/*
 * Points a coach mark at the top area of the screen. The arrow's vertical position is the pager
 * title strip's on-screen top, else the support action bar's height, else a 90 px default.
 * Horizontally the arrow sits 90 px past the home or drawer button on the reading side, or 180 px
 * from the relevant edge when no button is found, and the text container is laid out just below
 * it. The layout root's context must be an Activity, since positionCallout casts it.
 */
package com.ibm.lotus.connections.mobile.coachmarks;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.views.Triangle;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Class to manage the layout and display of coach marks pointing to the top of the screen
 * Varies positioning based on the status of the pager title strip and action bar.
 * 
 */

public class TopCoachMark extends CoachMark {

	public TopCoachMark(String key, int anchorId, int layoutRes) {
		super(key, anchorId, layoutRes);
	}

	@Override
	protected void inflateLayout(final Activity context, final FrameLayout rootLayout) {
		super.inflateLayout(context, rootLayout);
		int yOffset = 90;
		View pagerTitleStrip = context.findViewById(R.id.pager_title_strip);
		if (pagerTitleStrip != null) {
			int[] loc = new int[2];
			pagerTitleStrip.getLocationOnScreen(loc);
			positionCallout(rootLayout, loc[1]);
		} else if (rootLayout.getContext() instanceof AppCompatActivity) {
			android.support.v7.app.ActionBar supportActionBar = ((AppCompatActivity) rootLayout.getContext()).getSupportActionBar();
			if (supportActionBar != null) {
				positionCallout(rootLayout, supportActionBar.getHeight());
			} else {
				positionCallout(rootLayout, yOffset);
			}
		} else {
			positionCallout(rootLayout, yOffset);
		}
	}

	private void positionCallout(final FrameLayout rootLayout,
								 final int yOffset) {
		final int OFFSET = 30;
		final int ICON_WIDTH = 90;
		Triangle triangle = new Triangle(rootLayout.getContext(), 0, R.color.BLUE);
		int middle = rootLayout.getWidth() / 2;
		int margin = ICON_WIDTH;
		int apiHorizontalAlignment = 0;
		if (BidiHelper.getLayoutDirection(Locale.getDefault()) == 1) {
			apiHorizontalAlignment = 1;
		}
		// The button lookup matches NavCoachMark: the home view first, then the open-described
		// view inside a shown main toolbar.
		View homeButton = ((Activity)rootLayout.getContext()).findViewById(android.R.id.home);
		if (homeButton == null) {
			View actionBar = ((Activity)rootLayout.getContext()).findViewById(R.id.mainToolbar);
			if (actionBar != null && actionBar.isShown()) {
				ArrayList<View> containers = new ArrayList<View>();
				actionBar.findViewsWithText(containers, ((Activity)rootLayout.getContext()).getString(R.string.open), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
				if (containers.size() > 0) {
					homeButton = containers.get(0);
				}
			}
		}
		if (homeButton != null) {
			int[] buttonXY = new int[2];
			homeButton.getLocationOnScreen(buttonXY);
			// Outside direction 1 the arrow goes 90 px right of the button's right edge, e.g. x 0
			// and width 90 give 180; in direction 1 it goes 90 px before the button's x.
			margin = (apiHorizontalAlignment==0)?(buttonXY[0]+homeButton.getWidth()+ICON_WIDTH):(buttonXY[0]-ICON_WIDTH);
		} else if (apiHorizontalAlignment==0) {
			margin = 2*ICON_WIDTH;
		} else {
			margin = rootLayout.getWidth() - 2*ICON_WIDTH;
		}
		FrameLayout.LayoutParams triangleParams = new FrameLayout.LayoutParams(ICON_WIDTH/3, 20);
		if (apiHorizontalAlignment!=0){
			triangleParams.gravity = Gravity.END;
		}
		triangleParams.setMargins(margin, yOffset, 0, 0);
		rootLayout.addView(triangle, triangleParams);
		
		View container = rootLayout.findViewById(R.id.coachmark_text_container);
		container.measure(0,0);
		int textMargin = 0;
		// An arrow position wider than the text pulls the text right so it ends near the arrow,
		// capped by the room to the screen edge; e.g. root 1080, margin 700, text 500 give 700 -
		// 500 + 30 + 30 = 260, then 270. A margin of 180 with 500 px text leaves the text at the
		// left, 10 px in.
		if (margin > container.getMeasuredWidth()) {
			middle = Math.min(OFFSET, rootLayout.getWidth() - margin - OFFSET);
			textMargin = margin - container.getMeasuredWidth() + OFFSET + middle;
		}
		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textMargin += OFFSET/3;
		// The text top is yOffset plus the 20 px arrow height, so the text starts right under the
		// arrow.
		containerParams.setMargins(textMargin, yOffset + triangleParams.height, OFFSET/3, OFFSET/3);
		container.setLayoutParams(containerParams);
	}
}
