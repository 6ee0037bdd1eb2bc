/*
 * Changes an activity's priority. The new value travels as a priority query parameter next to the
 * activity's UUID in getUrl. getPath returns a fixed entry that carries only the activity type
 * category. The activity row is the target URI, and a toast confirms success.
 */
package com.ibm.lotus.connections.mobile.pages.activities.editing;

import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.Activity;
import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

/*
 * Updates activity priority.
 * 
 */
public class ActivityPriorityEditor extends ValuesEditTransaction {

	@Override
	protected boolean usesModelFetch() {
		return false;
	}

	@Override
	protected String getPath() {
		// The body is the same for every activity: no id, title or priority goes into it.
		final StringBuilder sb = new StringBuilder();

		sb.append("<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">");
		sb.append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"activity\" label=\"Activity\" />");
		sb.append("</entry>");

		return sb.toString();
	}

	@Override
	protected String getUrl() {
		final String link = ServerConfig.getCurrentInstance()
				.buildServiceUrl("/service/atom2/activitynode", "activities");

		final Uri.Builder builder = Uri.parse(link).buildUpon();
		builder.appendQueryParameter("activityNodeUuid", ((Activity) model).getId());
		// Both values come from the model, so it must hold the id and the new priority.
		// Uri.Builder percent-encodes them.
		builder.appendQueryParameter("priority", ((Activity) model).getPriority());
		return builder.build().toString();
	}

	@Override
	protected Uri getTargetUri() {
		// The activity row is addressed by the model's id rather than by the entry URI.
		return ActivitiesProvider.buildActivityUri(((Activity) model).getId());
	}

	@Override
	public CharSequence getNotificationTitle() {

		return context.getString(R.string.err_updating_activity_priority);
	}

	@Override
	protected StorableModelObject createModel() {
		return new Activity();
	}

	@Override
	public void onSuccess() {
		Toast.makeText(context, R.string.msg_updated_activity_priority, Toast.LENGTH_LONG).show();
	}
}
