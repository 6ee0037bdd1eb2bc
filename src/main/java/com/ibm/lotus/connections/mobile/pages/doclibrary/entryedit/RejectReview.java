/*
 * Rejects a review by reusing ApproveReview's request and local updates, changing only the action
 * word and the error title.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import com.ibm.lotus.connections.mobile.R;

public class RejectReview extends ApproveReview {
	@Override
	public CharSequence getNotificationTitle() {
		return context.getString(R.string.err_rejecting_review);
	}

	@Override
	protected String getApprovalAction() {
		return "reject";
	}
}
