/*
 * Brings a trashed activity back by sending the request to the trashednode address for the entry
 * segment, without fetching the model first. Locally it only clears the DELETED column of the
 * entry row and shows a confirmation toast, in place of the inherited value-based update.
 */
package com.ibm.lotus.connections.mobile.pages.activities.editing;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class ActivityRecoverer extends ActivityUpdater
{
	@Override
	protected String getUrl()
	{
		// The path and query are built first and then passed to buildServiceUrl, so the
		// activityNodeUuid parameter travels inside the path argument.
		Uri.Builder builder = Uri.parse( "/service/atom2/trashednode" ).buildUpon();
		builder.appendQueryParameter("activityNodeUuid", getEntryUriSegment());
		return ServerConfig.getCurrentInstance().buildServiceUrl(builder.toString(), "activities");
	}
	
	@Override
	public CharSequence getNotificationTitle()
	{
		return context.getString(R.string.err_recovering_activity);
	}
	
	@Override
	protected boolean usesModelFetch()
	{
		return false;
	}
	
	@Override
	protected void updateEntry(Context context)
	{
		// A fresh ContentValues is used, so the inherited DUEDATE step and other edited values are
		// not written.
		ContentValues values = new ContentValues();
		values.putNull("DELETED");
		context.getContentResolver().update(getEntryUri(), values, null, null);
		Toast.makeText(context, R.string.activity_recover_confirmation, Toast.LENGTH_LONG).show();
	}
}
