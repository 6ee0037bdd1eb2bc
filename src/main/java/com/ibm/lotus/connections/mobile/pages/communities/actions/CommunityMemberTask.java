/*
 * Adds or updates a community member. prepare writes the Member to the local members table before
 * the request, and performRequest posts a member entry to the community's members feed. On a 409
 * or 403 it sends the same entry as a PUT to that member's own URL. The community UUID comes from
 * the entry URI, and the member id and role come from the Member model; CommunityJoinTask reuses
 * this flow.
 */
package com.ibm.lotus.connections.mobile.pages.communities.actions;

import android.database.Cursor;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Member;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.AtomHttpException;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;

/**
 * Sends a community member entry to the server and writes the member to the
 * local database.
 */
public class CommunityMemberTask extends ModelEditTransaction {

	@Override
	protected StorableModelObject createModel() {
		return new Member();
	}

	@Override
	protected Uri getParentUri() {
		return Uri.withAppendedPath(CommunitiesProvider.communityMembersUri, getCommunityUuid());
	}

	@Override
	public void prepare() {
		// Only a Member model is saved locally before sending; other model types skip the local
		// write.
		if(model instanceof Member) {
			saveMember();
		}
	}

	@Override
	public void performRequest() throws IOException {
		try {
			HttpResponse response = AtomClient.getInstance().post(getUrl(), getPath());
			if (response != null) {
				// Only success matters here; the response body is handed to consumeEntity and
				// never parsed.
				MobileFileUtils.consumeEntity(response.getEntity());
			}
		} catch (AtomHttpException e) {
			// On 409 or 403 the entry is sent again to the member's own URL
			if (e.getStatusCode() == 409 || e.getStatusCode() == 403) {
				// The PUT reuses the same entry body, and a failure here propagates unchanged.
				HttpResponse response = AtomClient.getInstance().put(buildMemberUrl(), getPath());
				if (response != null) {
					MobileFileUtils.consumeEntity(response.getEntity());
				}
			}
			else
				throw e;
		}
	}

	private String buildMemberUrl() {
		// Adds userid to the members URL, so ...members?communityUuid=c1 becomes
		// ...members?communityUuid=c1&userid=u1.
		Uri.Builder builder = Uri.parse(getUrl()).buildUpon();
		builder.appendQueryParameter("userid", getMemberId());
		return builder.toString();
	}

	@Override
	protected String getUrl() {
		String unresolvedUrl = ServerConfig.getCurrentInstance().buildServiceUrl("/service/atom/community/members", "communities");
		Uri.Builder builder = Uri.parse(unresolvedUrl).buildUpon();
		builder.appendQueryParameter("communityUuid", getCommunityUuid());
		return builder.toString();
	}

	protected String getCommunityUuid() {
		List<String> segments = getEntryUri().getPathSegments();
		// The rule is the same as in CommunityLeaveTask: the second-to-last segment of the entry
		// URI, so the segments [members, c1, u1] yield c1.
		return segments.get(segments.size() - 2);
	}

	protected String getMemberId() {
		// The model is cast directly, so calling this with a non-Member model throws
		// ClassCastException.
		return ((Member)model).getId();
	}

	protected String getMemberRole() {
		return ((Member)model).getRole();
	}

	protected void saveMember() {
		Member member = null;
		if(model instanceof Member) {
			member = (Member)model;
		}

		// The local row is keyed by member id under the community's members URI.
		Uri memberUri = Uri.withAppendedPath(getParentUri(), getMemberId());
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(memberUri, null, null, null, null);
			// An existing row is updated in place and a missing one is inserted under the parent
			// URI, so running this again does not duplicate the member.
			if(cursor.moveToFirst()) {
				if(member != null) {
					context.getContentResolver().update(memberUri, member.getContentValues(), null, null);
				}
			} else {
				if(member == null) {
					member = new Member();
					member.setIdAsString(getMemberId());
					member.setRole(getMemberRole());
				}
				context.getContentResolver().insert(getParentUri(), member.getContentValues());
			}
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	protected Uri getTargetUri() {
		return getParentUri();
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getText(R.string.err_add_community_member);
	}

	@Override
	public int getRetryLimit() {
		// This returns zero; the PUT fallback for a 409 or 403 is handled inside performRequest
		// instead.
		return 0;
	}

	@Override
	protected String getPath() {
		return CommunityEntryXml.buildMemberEntry(getMemberId(), getMemberRole());
	}
	
}
