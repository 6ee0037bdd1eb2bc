/*
 * Inflates a layout chosen by the subclass into the bottom sheet dialog, hands it to the subclass
 * to fill in, and dismisses the fragment once the sheet is swiped fully hidden. setupDialog fixes
 * the order: inflate, set it as the content, hook the sheet behavior, then call setupContent.
 */
package com.ibm.lotus.connections.mobile.views;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;

public abstract class BottomSheetDialogBase extends BottomSheetDialogFragment {
	/**
	 * Dismissing on STATE_HIDDEN removes the fragment together with the sheet, so hiding the sheet
	 * isn't left as a separate state from closing the dialog.
	 */
	private BottomSheetBehavior.BottomSheetCallback sheetCallback =  new BottomSheetBehavior.BottomSheetCallback() {
		@Override
		public void onStateChanged(@NonNull View bottomSheet, int newState) {
			if (newState == BottomSheetBehavior.STATE_HIDDEN) {
				dismiss();
			}
		}

		@Override
		public void onSlide(@NonNull View bottomSheet, float slideOffset) {
		}
	};

	@Override
	public void setupDialog(Dialog dialog, int style) {
	    super.setupDialog(dialog, style);
		ViewGroup contentView = (ViewGroup) View.inflate(getContext(), getLayoutResId(), null);
		dialog.setContentView(contentView);
		attachSheetCallback(contentView);
		setupContent(contentView);
	}

	private void attachSheetCallback(View contentView) {
		// The content view only gets a parent after setContentView has run, and that parent
		// carries the BottomSheetBehavior in its CoordinatorLayout params, so this must follow
		// setContentView.
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)((View)contentView.getParent()).getLayoutParams();
		CoordinatorLayout.Behavior behavior = params.getBehavior();
		if( behavior != null && behavior instanceof BottomSheetBehavior ) {
			((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
		}
	}

	protected abstract void setupContent(ViewGroup contentView);

	protected abstract int getLayoutResId();
}
