/*
 * Sends edits of an existing activity entry, addressed by its node uuid, with the entry XML as the
 * body. The target is the owning activity and the parent is that activity's entry list.
 * updateEntry makes sure a DUEDATE key is present before the shared value update runs. Both the
 * failure title and the success toast are chosen from the entry type, with generic text for
 * unmatched types.
 */
package com.ibm.lotus.connections.mobile.pages.activities.editing;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.ActivityEntry;
import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class ActivityEntryUpdater extends ValuesEditTransaction {

	@Override
	protected String getPath()
	{
		return ActivityXmlBuilder.entryToXml((ActivityEntry)model, getExtraData());
	}

	@Override
	protected String getUrl()
	{
		Uri.Builder builder = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl( "/service/atom2/activitynode", "activities")).buildUpon();
		// Here the entry segment is the node's own uuid, not the activity's.
		builder.appendQueryParameter("activityNodeUuid", getEntryUriSegment());
		return builder.toString();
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
	
	private String getActivityId()
	{
		return (((ActivityEntry)model).getActivity());
	}

	@Override
	protected void updateEntry(Context context)
	{
		// keep the due date key so that a missing due date is written as null
		if (values.get("DUEDATE") == null)
		{
			// ContentValues.get returns null both for a missing key and for a null value, so in
			// either case DUEDATE ends up explicitly mapped to null.
			values.put("DUEDATE", (String)null);
		}
		super.updateEntry(context);
	}
	
	@Override
	public CharSequence getNotificationTitle()
	{
		int msgId;
		ActivityEntry model = (ActivityEntry)this.model;
		String type = model.getType();
		// There is no "entry" branch here, so plain entries get the same message as unknown or
		// null types.
		if ("todo".equals(type)) 
		{
			msgId = R.string.err_edit_activity_todo;
		}
		else if ("section".equals(type)) 
		{
			msgId = R.string.err_edit_activity_section;
		}
		else if ("reply".equals(type)) 
		{
			msgId = R.string.err_edit_activity_comment;
		}
		else 
		{
			msgId = R.string.err_edit_activity_entry;
		}
		return context.getString(msgId);
	}
	
	@Override
	public void onSuccess() 
	{
		ActivityEntry model = (ActivityEntry)this.model;
		String type = model.getType();
		// Unlike getNotificationTitle, "entry" has its own message here; any other unmatched type,
		// including null, gets the generic text.
		if ("entry".equals(type)) 
		{
			Toast.makeText(context, R.string.entry_updated_confirmation, Toast.LENGTH_SHORT).show();
		}
		else if ("todo".equals(type)) 
		{
			Toast.makeText(context, R.string.todo_updated_confirmation, Toast.LENGTH_SHORT).show();
		}
		else if ("section".equals(type)) 
		{
			Toast.makeText(context, R.string.section_updated_confirmation, Toast.LENGTH_SHORT).show();
		}
		else if ("reply".equals(type)) 
		{
			Toast.makeText(context, R.string.comment_updated_confirmation, Toast.LENGTH_SHORT).show();
		}
		else 
		{
			Toast.makeText(context, R.string.activity_entry_updated_confirmation, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected StorableModelObject createModel() 
	{
		return new ActivityEntry();
	}
}
