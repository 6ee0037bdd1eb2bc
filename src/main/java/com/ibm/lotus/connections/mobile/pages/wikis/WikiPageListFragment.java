/*
 * Despite its name, this is a cursor list configuration rather than a fragment. It queries the
 * pages URI of one wiki sorted by title, and binds each row to the wiki icon, title, updater line
 * and relative updated date. A tap opens the page through an intent built by WikisProvider.
 */
package com.ibm.lotus.connections.mobile.pages.wikis;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.pages.CursorListConfig;
import com.ibm.lotus.connections.mobile.pages.ListPageFragment;
import com.ibm.lotus.connections.mobile.providers.WikisProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.wikis.model.WikiPage;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.Date;

public class WikiPageListFragment extends CursorListConfig {
	private static final String COPYRIGHT = "Licensed Materials - Property of " + //$NON-NLS-1$
			"Example Vendor, 5724-S68, Copyright Example Vendor 2015 " + //$NON-NLS-1$
			"   All Rights Reserved. US Government Users Restricted " + //$NON-NLS-1$
			"Rights - Use, duplication or disclosure restricted " + //$NON-NLS-1$
			"by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

	/**
	 * The wiki id becomes the last path segment of the pages URI. The other constructor restores
	 * the config from saved state for its owning fragment.
	 */
	public WikiPageListFragment(String wikiId) {
		super(Uri.withAppendedPath(WikisProvider.PAGES_URI, wikiId));
	}

	public WikiPageListFragment(ListPageFragment callback, Bundle savedInstanceState) {
		super(callback, savedInstanceState);
	}
	
	@Override
	public int getLayoutResId() {
		return R.layout.list_item_simple;
	}

	@Override
	public void bindItemView(StorableModelObject item, View view) {
		WikiPage page = (WikiPage) item;
		Person author = page.getAuthor();
		Date published = page.getUpdatedAsDate();
		Resources res = view.getResources();
		// The timestamp uses the updated date, not the published one. A missing author leaves the
		// description null and blank, and a missing updated date leaves the time empty.
		String creatorUpdated = author == null ? null : res.getString(R.string.wikis_updated_by, author.getName());

		ImageView icon = (ImageView) view.findViewById(R.id.itemIcon);
		icon.setImageResource(R.drawable.apps_wikis_dark);

		TextView title = (TextView) view.findViewById(R.id.itemTitle);
		title.setText(page.getTitle().getText());

		TextView desc = (TextView) view.findViewById(R.id.itemContent);
		desc.setText(creatorUpdated);

		TextView timestamp = (TextView) view.findViewById(R.id.itemTime);
		timestamp.setText(published != null ? TextFormatUtils.formatRelativeDate(view.getContext(), published) : null);
	}

	@Override
	public StorableModelObject createModel() {
		return new WikiPage();
	}

	@Override
	public void onItemClick(ListPageFragment invoker, StorableModelObject item, View view) {
		// The intent comes from WikisProvider.createPageIntent and is started from the row view's
		// context, so the invoker is not used.
		view.getContext().startActivity(
				WikisProvider.createPageIntent(view.getContext(), (WikiPage) item));
	}

	@Override
	public String getSortOrder() {
		return "TITLE_TEXT ASC";
	}
}
