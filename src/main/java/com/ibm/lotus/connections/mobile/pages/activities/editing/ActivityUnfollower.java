/*
 * Stops following an activity, identified by the entry segment, by addressing its follow resource
 * in the activities service, with the activity row as target. It reports a retry limit of 4 and an
 * error title that includes the app name, and inherits everything else from EditTransactionBase.
 */
package com.ibm.lotus.connections.mobile.pages.activities.editing;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class ActivityUnfollower extends EditTransactionBase
{
	@Override
	protected Uri getTargetUri()
    {
		return ActivitiesProvider.buildActivityUri(getEntryUriSegment());
    }
	
	@Override
	protected String getUrl()
	{
		Uri.Builder builder = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl( "/follow/atom/resources", "activities" )).buildUpon();
		// The id is used twice, as a path segment and as the resource parameter; for id abc the
		// path gains /abc and the query becomes source=activities&type=activity&resource=abc.
		builder.appendPath(getEntryUriSegment());
		builder.appendQueryParameter("source",	"activities");
		builder.appendQueryParameter("type", "activity");
		builder.appendQueryParameter("resource",getEntryUriSegment());
		return builder.build().toString();
	}

	@Override
	public int getRetryLimit()
    {
    	return 4;
    }
    
	@Override
	public CharSequence getNotificationTitle()
	{
		return TextFormatUtils.formatWithAppName(context, R.string.err_unfollowing_resource);
	}
}
