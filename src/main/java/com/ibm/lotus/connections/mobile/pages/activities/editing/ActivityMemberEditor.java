/*
 * Adds a member to an activity. prepare inserts the new member's values into the local store under
 * the entry URI. getPath turns the model into member XML; on LotusLive it may first swap a contact
 * ID for its connectToId through a blocking HTTP call to the contacts service. getUrl addresses
 * the activity's access control list. On success, persist rebuilds the stored values from the
 * possibly changed model plus the returned location. The target and parent URIs are both the
 * activity's member list.
 */
package com.ibm.lotus.connections.mobile.pages.activities.editing;

import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.ActivityMember;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Updates Activity Member
 * 
 */
public class ActivityMemberEditor extends ModelEditTransaction {
	@Override
	protected StorableModelObject createModel() {
		// newMember can be overridden, but every other method casts the model to ActivityMember,
		// so an override must still return one.
		return newMember();
	}

	@Override
	public void prepare() {
		context.getContentResolver().insert(getEntryUri(),
				model.getContentValues());
	}

	@Override
	protected boolean usesModelFetch() {
		return false;
	}

	@Override
	protected String getPath() {
		final ActivityMember member = (ActivityMember) model;

		// On LotusLive, IDs starting with "c_" are replaced by the connectToId
		// looked up from the contacts service, if one is found.
		String memberId = member.getId();
		// A null member id throws here. setId changes the model itself, so later reads of the
		// model, such as in persist, see the connectToId.
		if (memberId.startsWith("c_") && ServerConfig.getCurrentInstance()
				.isLotusLiveEnvironment()) {
			String connectToId = lookupConnectToId(memberId);

			if (!TextUtils.isEmpty(connectToId))
				member.setId(connectToId);
		}

		return ActivityXmlBuilder.memberToXml(member);
	}

	@Override
	protected String getUrl() {
		final String link = ServerConfig.getCurrentInstance()
				.buildServiceUrl("/service/atom2/acl", "activities");
		final Uri uri = Uri.parse(link);

		return uri
				.buildUpon()
				.appendQueryParameter("activityUuid",
						((ActivityMember) model).getActivityId()).build()
						.toString();
	}

	@Override
	protected Uri getTargetUri() {
		final ActivityMember member = (ActivityMember) model;

		return ActivitiesProvider.buildMemberUri(member.getActivityId());
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getString(R.string.err_editing_activity);
	}

	protected Entry newMember() {
		return new ActivityMember();
	}
	
	@Override
	protected Uri getParentUri() {
		final ActivityMember member = (ActivityMember) model;
		
		return ActivitiesProvider.buildMemberUri(member.getActivityId());
	}
	
	@Override
	public void persist() {
		if (isSuccess()) {
			// Only on success are the values rebuilt from the model, with EDITLINK added;
			// otherwise super.persist() uses whatever values it already held.
			values = model.getContentValues();
			// locationUri must be set whenever isSuccess is true, or toString throws.
			values.put("EDITLINK", locationUri.toString());
		}
		
		super.persist();
	}

	// Fetches the contact's connectToId; returns null if it could not be retrieved.
	private String lookupConnectToId(String id) {
		// Only the segment that extractLastSegment returns is placed after /api/contacts/ in the
		// request URL.
		final String extracted = ProfileHelper.extractLastSegment(id);
		final String url = ServerConfig.getCurrentInstance().buildUrl("/mycontacts")
				+ "/api/contacts/" + extracted;
		final HttpGet get = new HttpGet(url);
		HttpResponse response = null;

		String connectToId = null;

		try {
			response = HttpManager.getInstance().execute(get);
			// Any status other than 200 leaves connectToId null, and the body is not read.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				final String json = EntityUtils.toString(response.getEntity(), "UTF-8");
				final JSONArray array = new JSONArray(json);
				// Only the first array element is used. An empty array or a missing connectToId
				// key throws JSONException, which is logged and also yields null.
				final JSONObject kv = array.getJSONObject(0);
				connectToId = kv.getString("connectToId");
			}
		} catch (IOException e) {
			AppLogger.logFinerThrowableMessage(e,
					"IOException occurred retrieving user contact information");
		} catch (JSONException e) {
			AppLogger.logFinerThrowableMessage(e,
					"JSONException occurred retrieving user contact information");
		} finally {
			// The entity is consumed on every path that got a response, including non-200 ones, so
			// its content is not left unread. Runtime exceptions are not caught and still
			// propagate after this runs.
			if (response != null)
				MobileFileUtils.consumeEntity(response.getEntity());
		}

		return connectToId;
	}
}
