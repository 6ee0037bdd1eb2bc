/*
 * Marks a reply as the accepted answer. It sends the reply entry with the answer flag and sets the
 * local ANSWERED column to "answer".
 */
package com.ibm.lotus.connections.mobile.pages.forums.actions;

import android.content.ContentValues;
import android.content.Context;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.forums.model.Reply;

public class ReplyAcceptAnswer extends ReplyItemBase {
	
	@Override
	protected String getPath() {
		return AtomXmlBuilder.buildReplyEntry((Reply)model, true);
	}
	
	@Override
	protected void updateEntry(Context ctx) {
		ContentValues values = new ContentValues();
		
		// "answer" is the exact value ReplyEdit compares against, so later edits keep the answer
		// flag.
		values.put("ANSWERED", "answer");
		ctx.getContentResolver().update(getEntryUri(), values, null, null);
	}
	
	@Override
	public CharSequence getNotificationTitle() {
		return context.getText(R.string.err_forum_reply_answer_accept);
	}
}
