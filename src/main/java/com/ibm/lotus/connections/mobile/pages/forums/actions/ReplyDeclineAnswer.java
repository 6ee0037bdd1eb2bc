/*
 * Withdraws a reply's answer status. It sends the reply entry without the answer flag and clears
 * the local ANSWERED column.
 */
package com.ibm.lotus.connections.mobile.pages.forums.actions;

import android.content.ContentValues;
import android.content.Context;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.forums.model.Reply;

public class ReplyDeclineAnswer extends ReplyItemBase {
	
	@Override
	protected String getPath() {
		return AtomXmlBuilder.buildReplyEntry((Reply)model, false);
	}
	
	@Override
	protected void updateEntry(Context ctx) {
		ContentValues values = new ContentValues();
		
		// A null value, unlike "answer", makes ReplyEdit's check false, so later edits send no
		// answer flag.
		values.putNull("ANSWERED");
		ctx.getContentResolver().update(getEntryUri(), values, null, null);
	}
	
	@Override
	public CharSequence getNotificationTitle() {
		return context.getText(R.string.err_forum_reply_answer_decline);
	}
}
