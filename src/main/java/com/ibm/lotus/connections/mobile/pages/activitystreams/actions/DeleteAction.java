/*
 * Lets the author of a note delete it. execute builds an EditService intent for an UpdateDelete
 * transaction aimed at the provider's object uri for the note's subject. It adds the caller's uri
 * as the extra_uri extra and starts the service itself. isApplicable compares the active user's id
 * with the id extracted from the subject author's URN.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamEntryWrapper;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamUrns;
import com.ibm.lotus.connections.mobile.providers.ActivityStreamProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;

public class DeleteAction extends Action {

	public static final DeleteAction INSTANCE = new DeleteAction();

	@Override
	public void execute(Context context, ActivityStreamEntryWrapper wrapper, Uri uri) {
		// Unlike the other actions, the transaction target is the subject object's uri rather than
		// the caller's uri plus the entry id. The intent is therefore built by hand so the
		// caller's uri can ride along as an extra.
		Intent intent = EditService.createIntent(context, 
				com.ibm.lotus.connections.mobile.pages.activitystreams.actions2.UpdateDelete.class,
				ActivityStreamProvider.getObjectUri(wrapper.getSubject().getId()).toString(),
				wrapper.createEntry());
		intent.putExtra("extra_uri", uri.toString());
		context.startService(intent);
	}
	
	@Override
	public String getLabel(Context context, ActivityStreamEntryWrapper wrapper) {
		return context.getString(R.string.delete);
	}
	
	@Override
	public boolean isApplicable(Context context, ActivityStreamEntryWrapper wrapper) {
		// Rejecting entries without a subject here means execute, which reads
		// getSubject().getId(), is only offered for entries that have one.
		if (!wrapper.isNote() || wrapper.getSubject() == null) return false;
		// Only the author of the note may delete it
		String userId = AccountManager2.getActivePerson().getUserId();
		String subjectAuthorId = wrapper.getSubject() != null ? wrapper.getSubjectAuthorId() : null;
		// The author id is a URN, so the bare id is extracted before the comparison. When the
		// author id is null, the comparison is against null and yields false, because
		// String.equals returns false for a null argument.
		return userId.equals(subjectAuthorId != null ? ActivityStreamUrns.extractId(subjectAuthorId) : null);
	}
}
