/*
 * Offers unsaving an entry whose saved flag is true, running it as an ActivityStreamUnsave
 * transaction addressed by the caller's uri plus the encoded entry id. It mirrors SaveAction, with
 * the same server gates and transaction state checks, so for any entry at most one of Save and
 * Unsave is shown.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions;

import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamEntryWrapper;
import com.ibm.lotus.connections.mobile.pages.activitystreams.actions2.ActivityStreamUnsave;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class UnsaveAction extends Action {

	public static final UnsaveAction INSTANCE = new UnsaveAction();

	@Override
	public void execute(Context context, ActivityStreamEntryWrapper wrapper, Uri uri) {

		EditService.startTransactionService(context,
				ActivityStreamUnsave.class,
				Uri.withAppendedPath(uri, Uri.encode(wrapper.getIdAsString())).toString(),
				wrapper.createEntry());
	}

	@Override
	public String getLabel(Context context, ActivityStreamEntryWrapper wrapper) {
		return context.getString(R.string.update_menu_unsave);
	}

	@Override
	public boolean isApplicable(Context context, ActivityStreamEntryWrapper wrapper) {
		// These two gates match SaveAction's, so when either one fails, neither Save nor Unsave is
		// offered at all.
		if (ServerConfig.getCurrentInstance().isOrientMeEnabled()) return false;
		if (!ServerConfig.getCurrentInstance().hasCapability(22)) return false;
		
		long transactionState = wrapper.getTransactionStateAsLong();		
		// Only an explicit true counts here, so an entry with a null saved flag gets Save instead.
		// Transaction state 0 or 1 hides this action in the same way it hides Save.
		return Boolean.TRUE.equals(wrapper.getSavedAsBoolean()) && 
				!TransactionStateBits.hasState(transactionState, 0) &&
				!TransactionStateBits.hasState(transactionState, 1);
	}
}
