/*
 * Offers saving an activity-stream entry that is not yet saved, running it as an
 * ActivityStreamSave transaction addressed by the caller's uri plus the encoded entry id. It pairs
 * with UnsaveAction: both use the same server gates and transaction state checks. Because their
 * saved-flag tests are opposite, at most one of the two is offered for any entry.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions;

import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamEntryWrapper;
import com.ibm.lotus.connections.mobile.pages.activitystreams.actions2.ActivityStreamSave;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class SaveAction extends Action {
	
	public static final SaveAction INSTANCE = new SaveAction();
	
	@Override
	public void execute(Context context, ActivityStreamEntryWrapper wrapper, Uri uri) {
		
		EditService.startTransactionService(context,
				ActivityStreamSave.class,
				Uri.withAppendedPath(uri, Uri.encode(wrapper.getIdAsString())).toString(),
				wrapper.createEntry());
	}

	@Override
	public String getLabel(Context context, ActivityStreamEntryWrapper wrapper) {
		return context.getString(R.string.update_menu_save);
	}

	@Override
	public boolean isApplicable(Context context, ActivityStreamEntryWrapper wrapper) {
		// Server gating comes first. Nothing is offered when the current server config reports
		// isOrientMeEnabled, or when the server lacks capability 22.
		if (ServerConfig.getCurrentInstance().isOrientMeEnabled()) return false;
		if (!ServerConfig.getCurrentInstance().hasCapability(22)) return false;
		
		long transactionState = wrapper.getTransactionStateAsLong();		
		// A null saved flag counts as not saved, so an entry with an unknown saved flag is offered
		// Save. The action stays hidden while the entry's transaction state reports state 0 or 1.
		return !Boolean.TRUE.equals(wrapper.getSavedAsBoolean()) && 
				!TransactionStateBits.hasState(transactionState, 0) &&
				!TransactionStateBits.hasState(transactionState, 1);
	}

}
