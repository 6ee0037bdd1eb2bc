/*
 * Follows an activity through the shared following transaction, using the entry segment as the
 * activity id. It supplies the follow XML body, the activities source and activity type
 * parameters, the following list as parent and the activity row as target. It reports a retry
 * limit of 3.
 */
package com.ibm.lotus.connections.mobile.pages.activities.editing;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.FollowingTransaction;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.providers.FollowingProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;

public class ActivityFollower extends FollowingTransaction
{
	@Override
	protected Uri getTargetUri()
    {
		return ActivitiesProvider.buildActivityUri(getEntryUriSegment());
    }
	
    @Override
	public int getRetryLimit()
    {
    	return 3;
    }
    
    @Override
	protected Uri getParentUri()
    {
    	return FollowingProvider.activitiesUri;
    }

	@Override
	public CharSequence getNotificationTitle()
	{
		// The error title is formatted with the app name rather than read as a plain string
		// resource.
		return TextFormatUtils.formatWithAppName(context, R.string.err_following_resource);
	}

    @Override
	protected String getPath()
    {
    	return ActivityXmlBuilder.resourceFollowToXml(getEntryUriSegment());
    }
    
    @Override
	protected String getSourceParam()
    {
    	return "activities";
    }
    
    @Override
	protected String getTypeParam()
    {
    	return "activity";
    }
}
