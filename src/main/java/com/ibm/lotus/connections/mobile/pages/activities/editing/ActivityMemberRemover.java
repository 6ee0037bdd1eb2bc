package com.ibm.lotus.connections.mobile.pages.activities.editing;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.ActivityMember;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Removes a member from an activity. When the removed member is the active user, the activity's
 * ISMINE flag is cleared locally first.
 */
public class ActivityMemberRemover extends EditTransactionBase
{
	@Override
	protected StorableModelObject createModel()
	{
		return createMember();
	}
	
    /**
     * prepare, getUrl and getTargetUri cast the model to ActivityMember, so an override must still
     * return one.
     */
    protected Entry createMember()
	{
		return new ActivityMember();
	}
    
    @Override
    public void prepare()
    {
    	super.prepare();

    	// member.getId() is dereferenced directly, so a member without an id throws here.
    	ActivityMember member = (ActivityMember)model;
    	
    	// clear the ISMINE flag of the activity right away when the current user is the member being removed
    	if (member.getId().equals(AccountManager2.getActiveAccount().getUserId()))
        {
    		ContentValues values = new ContentValues();
    		values.putNull("ISMINE");
    		Uri activityUri = ActivitiesProvider.buildActivityUri(member.getActivityId());
    		context.getContentResolver().update(activityUri, values, null, null);
        }
    }

	@Override
	protected String getUrl()
	{
		String url = ((ActivityMember)model).getEditLink();
		// Without an edit link, the URL falls back to the member's entry in the activity's access
		// list under the activities service, named by the activity id and the member id.
		if (TextUtils.isEmpty(url))
		{
			Uri.Builder builder = Uri.parse( ServerConfig.getCurrentInstance().buildServiceUrl("/service/atom2/acl", "activities") ).buildUpon();
			builder.appendQueryParameter("activityUuid", ((ActivityMember)model).getActivityId());
			builder.appendQueryParameter("memberid", ((ActivityMember)model).getId());
			url = builder.toString();
		}
		// buildUrlWithScheme gets either the stored edit link or the fallback address.
		return ServerConfig.getCurrentInstance().buildUrlWithScheme("activities", url);
	}

	@Override
	protected Uri getTargetUri()
	{
		return ActivitiesProvider.buildMemberUri(((ActivityMember)model).getActivityId());
	}


	@Override
	public CharSequence getNotificationTitle()
	{
		return context.getString(R.string.err_remove_member);
	}
	
	@Override
	public CharSequence getErrorMessage()
	{
		// Returning null gives this transaction no separate error message text.
		return null;
	}

	@Override
	public void onSuccess() 
	{
		Toast.makeText(context, R.string.msg_member_removed, Toast.LENGTH_LONG).show();
	}

}
