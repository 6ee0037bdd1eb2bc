/*
 * Reopens a completed activity by sending the request to the activitynode address for the entry
 * segment, without fetching the model first. Locally it only clears the COMPLETED column of the
 * entry row and shows a confirmation toast, in place of the inherited value-based update.
 */
package com.ibm.lotus.connections.mobile.pages.activities.editing;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class ActivityRestorer extends ActivityUpdater
{
	@Override
	protected String getUrl()
	{
		// This is the same address ActivityUpdater.getUrl builds; this class differs only in its
		// title, fetch flag and local update.
		Uri.Builder builder = Uri.parse( "/service/atom2/activitynode" ).buildUpon();
		builder.appendQueryParameter("activityNodeUuid", getEntryUriSegment());
		return ServerConfig.getCurrentInstance().buildServiceUrl(builder.toString(), "activities");
	}
	
	@Override
	public CharSequence getNotificationTitle()
	{
		return context.getString(R.string.err_restoring_activity);
	}
	
	@Override
	protected boolean usesModelFetch()
	{
		return false;
	}
	
	@Override
	protected void updateEntry(Context context)
	{
		// Only COMPLETED is set to null; the other columns of the row keep their values, and the
		// DUEDATE step of ActivityUpdater is skipped.
		ContentValues values = new ContentValues();
		values.putNull("COMPLETED");
		context.getContentResolver().update(getEntryUri(), values, null, null);
		Toast.makeText(context, R.string.activity_restore_confirmation, Toast.LENGTH_LONG).show();
	}
}
