package com.ibm.lotus.connections.mobile.views;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ibm.lotus.connections.mobile.R;

/**
 * A spinner over the whole window of an activity, in place of a progress dialog. While it shows,
 * it takes every touch, so the screen beneath cannot be used.
 */
public class IndeterminateProgressOverlay {

	private final FrameLayout overlay;

	public IndeterminateProgressOverlay(Context context) {
		overlay = new FrameLayout(context);
		overlay.setBackgroundColor(context.getResources().getColor(R.color.transparent_gray_3));
		overlay.setClickable(true);
		overlay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		ProgressBar spinner = new ProgressBar(context);
		spinner.setIndeterminate(true);
		overlay.addView(spinner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/**
	 * Adds the overlay on top of the activity's window; it stays until hide is called.
	 */
	public void show(Activity activity) {
		if (!isShowing()) {
			ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
			decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void hide(Activity activity) {
		if (overlay.getParent() != null) {
			((ViewGroup) overlay.getParent()).removeView(overlay);
		}
	}

	public boolean isShowing() {
		return overlay.getParent() != null;
	}
}
