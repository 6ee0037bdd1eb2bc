/*
 * Offers an action on invitation entries from the profiles generator, labelled with the
 * accept_invitation string. When run, it passes the entry to EditService as a ConnectionAccept
 * transaction addressed by the caller's uri with the encoded entry id appended. While the entry's
 * transaction state reports state 4 or 5, the action is not offered.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions;

import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamEntryWrapper;
import com.ibm.lotus.connections.mobile.pages.activitystreams.actions2.ConnectionAccept;

public class AcceptProfileInvitationAction extends Action {
	
	public static final AcceptProfileInvitationAction INSTANCE = new AcceptProfileInvitationAction();
	
	@Override
	public void execute(Context context, ActivityStreamEntryWrapper wrapper, Uri uri) {
		// Uri.encode escapes reserved characters such as slash, so the whole entry id becomes a
		// single segment under the caller's uri.
		EditService.startTransactionService(context,
				ConnectionAccept.class,
				Uri.withAppendedPath(uri, Uri.encode(wrapper.getIdAsString())).toString(),
				wrapper.createEntry());
	}

	@Override
	public String getLabel(Context context, ActivityStreamEntryWrapper wrapper) {
		return context.getString(R.string.accept_invitation);
	}

	@Override
	public boolean isApplicable(Context context, ActivityStreamEntryWrapper wrapper) {
		// Comparing with the literal first makes a null verb or generator give false rather than a
		// NullPointerException.
		long transactionState = wrapper.getTransactionStateAsLong();
		return "invite".equals(wrapper.getVerb()) && 
				"profiles".equals(wrapper.getGeneratorId()) &&
				!TransactionStateBits.hasState(transactionState, 4) &&
				!TransactionStateBits.hasState(transactionState, 5);
	}

}
