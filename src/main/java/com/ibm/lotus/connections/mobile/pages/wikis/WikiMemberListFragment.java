/*
 * Despite its name, this is a cursor list configuration for a ListPageFragment, not a fragment. It
 * queries the members URI of one wiki sorted by name, binds each row to a profile photo, name and
 * role label, and opens the member's profile on tap.
 */
package com.ibm.lotus.connections.mobile.pages.wikis;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.CursorListConfig;
import com.ibm.lotus.connections.mobile.pages.ListPageFragment;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.WikisProvider;
import com.ibm.lotus.connections.mobile.wikis.model.WikiMember;
import com.pelrara.android.common.model.StorableModelObject;

public class WikiMemberListFragment extends CursorListConfig {
	private static final String COPYRIGHT = "Licensed Materials - Property of " + //$NON-NLS-1$
			"Example Vendor, 5724-S68, Copyright Example Vendor 2015 " + //$NON-NLS-1$
			"   All Rights Reserved. US Government Users Restricted " + //$NON-NLS-1$
			"Rights - Use, duplication or disclosure restricted " + //$NON-NLS-1$
			"by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

	/**
	 * The wiki id is appended as the last path segment of the members URI. The other constructor
	 * rebuilds the config from saved state for its owning fragment.
	 */
	public WikiMemberListFragment(String wikiId) {
		super(Uri.withAppendedPath(WikisProvider.MEMBERS_URI, wikiId));
	}

	public WikiMemberListFragment(ListPageFragment callback, Bundle savedInstanceState) {
		super(callback, savedInstanceState);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.wikis_member;
	}

	@Override
	public void bindItemView(StorableModelObject item, View view) {
		WikiMember member = (WikiMember) item;

		ProfileHelper.loadProfilePhoto((ImageView) view.findViewById(R.id.image), member.getUserId());

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(member.getName());

		// The role maps to a label: manager shows as owner, editor as editor, and any other value,
		// null included, as reader. equals is called on the literal so a null role does not throw.
		String tag = member.getRole();
		int id = 0;
		if ("manager".equals(tag))
			id = R.string.owner;
		else if ("editor".equals(tag))
			id = R.string.editor;
		else
			id = R.string.reader;
		
		String role = view.getResources().getString(id);
		TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
		subtitle.setText(role);
	}

	@Override
	public StorableModelObject createModel() {
		return new WikiMember();
	}

	@Override
	public String getSortOrder() {
		return "NAME ASC";
	}

	@Override
	public void onItemClick(ListPageFragment invoker, StorableModelObject item, View view) {
		WikiMember member = (WikiMember) item;
		ProfileHelper.openProfile(invoker.getActivity(), member.getUserId());
	}
}
