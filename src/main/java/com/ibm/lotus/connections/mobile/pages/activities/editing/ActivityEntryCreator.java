/*
 * Creates an entry inside an existing activity, reading the owning activity from the model on each
 * call. prepare inserts the model as a local row under the activity's entry URI. getPath builds
 * the entry XML, and getUrl targets the activity service address with activityUuid set. On success
 * the entry segment takes the ID from values, and a toast chosen by the entry type confirms the
 * creation.
 */
package com.ibm.lotus.connections.mobile.pages.activities.editing;

import android.content.ContentResolver;
import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.ActivityEntry;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class ActivityEntryCreator extends ModelEditTransaction 
{
	@Override
	public void prepare()
	{
		((Entry)model).setIdAsString(this.getEntryUriSegment());
		ContentResolver cr = context.getContentResolver();
		cr.insert(getParentUri(), model.getContentValues());	
	}
	
	@Override
	protected String getPath()
	{
		return ActivityXmlBuilder.entryToXml((ActivityEntry)model, getExtraData());
	}

	@Override
	protected String getUrl()
	{
		Uri.Builder builder = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl( "/service/atom2/activity", "activities" )).buildUpon();
		// getActivityId reads the model, so the model must already name its activity before the
		// URL is built.
		builder.appendQueryParameter("activityUuid", getActivityId());
		return (builder.build().toString());
	}
	
	@Override
	protected Uri getTargetUri()
	{
		return ActivitiesProvider.buildActivityUri(getActivityId());
	}
	
	@Override
	protected Uri getParentUri()
	{
		return ActivitiesProvider.buildEntryUri(getActivityId());
	}

	@Override
	public CharSequence getNotificationTitle()
	{
		return context.getString(R.string.err_creating_activity_entry);
	}

	@Override
	protected StorableModelObject createModel() 
	{
		return new ActivityEntry();
	}
	
	@Override
	public void onSuccess() 
	{
		setEntryUriSegment(values.getAsString("ID"));
		
		ActivityEntry model = (ActivityEntry)this.model;
		String type = model.getType();
		// Each comparison puts the literal first, so a null type falls through to the generic
		// message instead of throwing.
		if ("entry".equals(type)) 
		{
			Toast.makeText(context, R.string.entry_created_confirmation, Toast.LENGTH_SHORT).show();
		}
		else if ("todo".equals(type)) 
		{
			Toast.makeText(context, R.string.todo_created_confirmation, Toast.LENGTH_SHORT).show();
		}
		else if ("section".equals(type)) 
		{
			Toast.makeText(context, R.string.section_created_confirmation, Toast.LENGTH_SHORT).show();
		}
		else if ("reply".equals(type)) 
		{
			Toast.makeText(context, R.string.comment_created_confirmation, Toast.LENGTH_SHORT).show();
		}
		else 
		{
			Toast.makeText(context, R.string.activity_entry_created_confirmation, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shared by the URL, target and parent lookups, so all three depend on
	 * ActivityEntry.getActivity.
	 */
	private String getActivityId()
	{
		return (((ActivityEntry)model).getActivity());
	}

}
