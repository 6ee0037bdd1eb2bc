/*
 * Offers the update_menu_repost action for public notes. When run, it starts an
 * ActivityStreamRepost transaction addressed by the caller's uri with the encoded entry id
 * appended.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions;

import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamEntryWrapper;
import com.ibm.lotus.connections.mobile.pages.activitystreams.actions2.ActivityStreamRepost;

public class RepostAction extends Action {

	public static final RepostAction INSTANCE = new RepostAction();

	@Override
	public void execute(Context context, ActivityStreamEntryWrapper wrapper, Uri uri) {		
		EditService.startTransactionService(context,
				ActivityStreamRepost.class,
				Uri.withAppendedPath(uri, Uri.encode(wrapper.getIdAsString())).toString(),
				wrapper.createEntry());
	}

	@Override
	public String getLabel(Context context, ActivityStreamEntryWrapper wrapper) {
		return context.getString(R.string.update_menu_repost);
	}

	@Override
	public boolean isApplicable(Context context, ActivityStreamEntryWrapper wrapper) {		
		// Boolean.TRUE.equals treats a null public flag as not public, so a note whose visibility
		// is unknown is never offered for reposting. Transaction state is not consulted here.
		return wrapper.isNote() && Boolean.TRUE.equals(wrapper.getIsPublicAsBoolean());
	}

}
