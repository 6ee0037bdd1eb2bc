/*
 * Sends edits of an activity to its activitynode address, with the activity XML as the body and
 * the activity's own row as target. updateEntry ensures a DUEDATE key exists before the shared
 * value update runs. ActivityRecoverer and ActivityRestorer extend this class and replace its URL
 * and local update.
 */
package com.ibm.lotus.connections.mobile.pages.activities.editing;

import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.Activity;
import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class ActivityUpdater extends ValuesEditTransaction 
{
	@Override
	protected String getPath()
	{
		return ActivityXmlBuilder.activityToXml((Activity)model, getExtraData());
	}

	@Override
	protected String getUrl()
	{
		Uri.Builder builder = Uri.parse( "/service/atom2/activitynode" ).buildUpon();
		// For segment abc the relative string is /service/atom2/activitynode?activityNodeUuid=abc,
		// which is then passed to buildServiceUrl with the activities service.
		builder.appendQueryParameter("activityNodeUuid", getEntryUriSegment());
		return ServerConfig.getCurrentInstance().buildServiceUrl(builder.toString(), "activities");
	}

	@Override
	protected Uri getTargetUri()
	{
		// The target is the entry row itself, not a parent list as in ActivityEntryUpdater.
		return getEntryUri();
	}
	
	/**
	 * Subclasses that override this method without calling super, such as ActivityRecoverer and
	 * ActivityRestorer, skip the DUEDATE step and the shared value update.
	 */
	@Override
	protected void updateEntry(Context context)
	{
		// keep the due date key so that a missing due date is written as null
		if (values.get("DUEDATE") == null)
		{
			values.put("DUEDATE", (String)null);
		}
		super.updateEntry(context);
	}

	@Override
	public CharSequence getNotificationTitle()
	{
		return context.getString(R.string.err_editing_activity);
	}
	
	@Override
	protected StorableModelObject createModel() 
	{
		return new Activity();
	}
}
