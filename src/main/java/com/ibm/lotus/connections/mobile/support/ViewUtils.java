/*
 * Converts density-independent sizes to pixels and places popup windows next to an anchor view.
 * showPopup depends on computePopupPosition having measured the popup, because it sizes the window
 * from the measured width and height. The remaining helpers hide the soft keyboard and check
 * overlay permission.
 */
package com.ibm.lotus.connections.mobile.support;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

public class ViewUtils {
	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

	public static int dpToPx(View object, float value) {
		return dpToPx(object.getContext(), value);
	}

	public static int dpToPx(Context context, float value) {
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values; for
		// example, density 2.625 and 10 dp give 26.25 + 0.5, which truncates to 26.
		return (int) ((context.getResources().getDisplayMetrics().density * value) + 0.5f);
	}

	public static int scalePixels(float value, float density) {
		return (int) ((value * density) + 0.5f);
	}

	public static void hideKeyboard(View object) {
		((InputMethodManager) object.getContext().getSystemService("input_method")).hideSoftInputFromWindow(object.getWindowToken(), 0);
	}

	// Places the popup below the anchor if it fits, else above it, else at the bottom of the visible frame.
	public static int[] computePopupPosition(View anchor, View popup) {
		// A 2 dp margin keeps a shifted popup off the frame edge.
		int padding = dpToPx(popup, 2.0f);
		// Both specs use mode 0, which is unspecified, so the popup reports its natural size.
		popup.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
		int height = popup.getMeasuredHeight();
		int width = popup.getMeasuredWidth();
		int[] pos = new int[2];
		Rect displayFrame = new Rect();
		anchor.getLocationInWindow(pos);
		anchor.getWindowVisibleDisplayFrame(displayFrame);
		// A popup that would overflow the right edge is moved left so that it ends one margin
		// before that edge.
		if (pos[0] + width > displayFrame.right) {
			pos[0] = (displayFrame.right - width) - padding;
		}
		// Example: frame from 0 to 1000, anchor top 900 and height 50, popup 200 tall; the 50
		// pixels below are too few and the 900 above are enough, so y becomes 700.
		if ((displayFrame.bottom - pos[1]) - anchor.getHeight() >= height) {
			pos[1] = pos[1] + anchor.getHeight();
		} else if (pos[1] - displayFrame.top < height) {
			pos[1] = (displayFrame.bottom - height) - padding;
		} else {
			pos[1] = pos[1] - height;
		}
		return pos;
	}

	public static PopupWindow showPopup(View anchor, View popup, Drawable background) {
		int[] pos = computePopupPosition(anchor, popup);
		PopupWindow window = new PopupWindow(popup, popup.getMeasuredWidth(), popup.getMeasuredHeight());
		window.setFocusable(true);
		window.setBackgroundDrawable(background);
		window.setContentView(popup);
		window.showAtLocation(anchor, 0, pos[0], pos[1]);
		return window;
	}

	public static boolean canDrawOverlays(Context context) {
		boolean enabled = true;
		// Before API 23 the permission needs no runtime check, so overlays are allowed.
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
		if (Build.VERSION.SDK_INT < 23) {
			return false;
		}
		if (!Settings.canDrawOverlays(context)) {
			enabled = false;
		}
		return enabled;
	}
}
