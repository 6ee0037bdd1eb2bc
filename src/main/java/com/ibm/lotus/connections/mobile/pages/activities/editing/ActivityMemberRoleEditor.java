/*
 * Changes an existing member's role. getPath builds the same member XML that is used for adding
 * members. getUrl uses the member's own edit link, qualified with the activities scheme. A toast
 * confirms success, and the activity's member list is the target URI.
 */
package com.ibm.lotus.connections.mobile.pages.activities.editing;

import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.ActivityMember;
import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class ActivityMemberRoleEditor extends ValuesEditTransaction {

	@Override
	protected String getPath() {
		final ActivityMember member = (ActivityMember) model;

		return ActivityXmlBuilder.memberToXml(member);
	}

	@Override
	protected String getUrl() {
		// The edit link comes straight from the model as given, so the caller must supply a member
		// that already has one.
		final String link = ((ActivityMember) model).getEditLink();

		return ServerConfig.getCurrentInstance().buildUrlWithScheme("activities", link);
	}

	@Override
	protected Uri getTargetUri() {
		final ActivityMember member = (ActivityMember) model;

		return ActivitiesProvider.buildMemberUri(member.getActivityId());
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getString(R.string.err_change_member_role);
	}

	@Override
	protected StorableModelObject createModel() {
		return new ActivityMember();
	}

	@Override
	protected boolean usesModelFetch() {
		return false;
	}
	
	@Override
	public void onSuccess() {
		Toast.makeText(context, R.string.msg_member_role_changed, Toast.LENGTH_LONG).show();
	}
}
