/*
 * Member list adapter whose filter searches one community's members for the typed query and
 * replaces the adapter's list with the server results. The filter reuses the activity member
 * filter and supplies the communities service, the members feed path and query parameters scoped
 * by the container id.
 */
package com.ibm.lotus.connections.mobile.members;

import android.content.Context;
import android.net.Uri;
import android.widget.Filter;

import com.ibm.lotus.connections.mobile.activities.model.ActivityMember;
import com.ibm.lotus.connections.mobile.services.BaseDataService;
import com.ibm.lotus.connections.mobile.services.CommunityIntentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for community members. Its filter searches the community members
 * API and replaces the data in the adapter with the results.
 */
public class CommunityMemberAdapter extends ActivityMemberAdapter {

	public class CommunityMemberFilter extends ActivityMemberFilter {

		@Override
		protected BaseDataService getServiceHelper() {
			return new CommunityIntentResolver();
		}

		@Override
		protected String getServiceName() {
			return "communities";
		}
		
		@Override
		protected String getLink() {
			return "/service/atom/community/members";
		}

		@Override
		protected void setApiParams(Uri.Builder ub, CharSequence query) {
			// containerId comes from the constructor, so every search is limited to that
			// community. It asks for up to 100 active persons, sorted by name ascending.
			ub.appendQueryParameter("communityUuid", containerId);
			ub.appendQueryParameter("search", query.toString());
			ub.appendQueryParameter("type", "person");
			ub.appendQueryParameter("ps", "100");
			ub.appendQueryParameter("userState", "active");
			ub.appendQueryParameter("sortField", "name");
			ub.appendQueryParameter("sortOrder", "asc");
		}

		@Override
		protected void publishResults(CharSequence constraint,
				Filter.FilterResults results) {
			// The results replace the data.
			members.clear();
			// members is cleared even when the search finds nothing, so an empty result empties
			// the list.
			if (results.count > 0) {
				// Change notification is switched off here, and the single notifyDataSetChanged
				// call below refreshes the view.
				setNotifyOnChange(false);
				// Add the members to the data in the adapter.
				members.addAll((List<ActivityMember>) results.values);
			}
			notifyDataSetChanged();
		}

	}

	public CommunityMemberAdapter(Context context, ArrayList<ActivityMember> members, String containerId) {
		super(context, members);
		// members is set to the list passed in, so the filter clears and refills that same list
		// object.
		this.containerId = containerId;
		this.members = members;
	}
	
	@Override
	public Filter getFilter() {
		// The filter is built on first request and the same instance is returned afterwards.
		if (filter == null)
			filter = new CommunityMemberFilter();
		return filter;
	}
	
}
