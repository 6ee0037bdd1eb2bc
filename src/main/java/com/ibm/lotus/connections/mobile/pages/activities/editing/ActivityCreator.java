/*
 * Creates a new activity. prepare stores the model as a local row keyed by the entry segment.
 * getPath supplies the activity XML body, and getUrl the activities collection address, optionally
 * scoped to a community. After success, onSuccess replaces the entry segment with the ID held in
 * values.
 */
package com.ibm.lotus.connections.mobile.pages.activities.editing;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.Activity;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class ActivityCreator extends ModelEditTransaction 
{
	@Override
	public void prepare()
	{
		((Entry)model).setIdAsString(this.getEntryUriSegment());
		ContentResolver cr = context.getContentResolver();
		cr.insert(getEntryUri(), model.getContentValues());	
	}
	
	@Override
	protected String getPath()
	{
		return ActivityXmlBuilder.activityToXml((Activity)model, getExtraData());
	}

	@Override
	protected String getUrl()
	{
		String url = ServerConfig.getCurrentInstance().buildServiceUrl( "/service/atom2/activities", "activities" );
		Activity activity = (Activity)model;
		// Only a non-empty community uid adds the commUuid query parameter; with null or an empty
		// uid the plain collection URL is used.
		if (!TextUtils.isEmpty(activity.getCommunityUid()))
		{
			Uri.Builder builder = Uri.parse(url).buildUpon();
			builder.appendQueryParameter("commUuid", activity.getCommunityUid());
			url = builder.toString();
		}
		return url;
	}

	@Override
	protected Uri getTargetUri()
	{
		return ActivitiesProvider.MY_ACTIVITIES_URI;
	}


	@Override
	public CharSequence getNotificationTitle()
	{
		return context.getString(R.string.err_creating_activity);
	}

	@Override
	protected StorableModelObject createModel() 
	{
		return new Activity();
	}
	
	@Override
	protected Uri getParentUri()
	{
		return ActivitiesProvider.ACTIVITIES_URI;
	}
	
	@Override
	public void onSuccess() 
	{
		// The entry segment now points at the ID read from values instead of the one set in
		// prepare.
		setEntryUriSegment(values.getAsString("ID"));
	}	
}
