/*
 * Stops a review of a draft entry by supplying the Atom fragments and the URL change that
 * ReviewEntryTask works with. The fragments describe a draft-typed entry whose id follows the lsid
 * prefix, then an approvalAction element.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;

public class StopReview extends ReviewEntryTask {

	@Override
	protected String getEntryOpenTag() {
		return "<entry xmlns=\"http://www.w3.org/2005/Atom\"><category term=\"draft\" label=\"draft\" scheme=\"tag:ibm.com,2006:td/type\"></category><id>urn:lsid:ibm.com:td:";
	}

	@Override
	protected String getIdCloseTag() {
		
		String action;
		// An entry whose approval state is rejected, ignoring case, sends acceptRejection; any
		// other state, including null, sends cancel.
		if("rejected".equalsIgnoreCase(((DocLibraryEntry)model).getApprovalState())){
			action = "acceptRejection";
		}else {
			action = "cancel";
		}
		
		return String
				.format("</id><summary type=\"text\"></summary><approvalAction xmlns=\"urn:ibm.com/td\">%s</approvalAction>",
						action);
	}

	@Override
	protected String getEntryCloseTag() {
		return "</entry>";
	}

	@Override
	protected String appendSubmitParams(String url) {
		return url.concat("?draft=true");
	}

	@Override
	protected boolean isReviewable() {
		return true;
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getString(R.string.err_stop_review);
	}
}
