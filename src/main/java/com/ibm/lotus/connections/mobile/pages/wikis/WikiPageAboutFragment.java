/*
 * Fills a fixed About panel for one wiki page. createContentView builds five empty rows in the
 * order created, updated, size, views and tags. onEntryChanged writes each loaded WikiPage into
 * those rows by index, so the two lists must keep the same order. newInstance stores the page URI
 * in the arguments and getPageUri reads it back under the same key.
 */
package com.ibm.lotus.connections.mobile.pages.wikis;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.pages.EntryPageFragment;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.views.AboutView;
import com.ibm.lotus.connections.mobile.wikis.model.WikiPage;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.Date;

public class WikiPageAboutFragment extends EntryPageFragment {
	private static final String COPYRIGHT = "Licensed Materials - Property of " + //$NON-NLS-1$
			"Example Vendor, 5724-S68, Copyright Example Vendor 2015 " + //$NON-NLS-1$
			"   All Rights Reserved. US Government Users Restricted " + //$NON-NLS-1$
			"Rights - Use, duplication or disclosure restricted " + //$NON-NLS-1$
			"by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

	public static WikiPageAboutFragment newInstance(Uri pageUri) {
		WikiPageAboutFragment fragment = new WikiPageAboutFragment();
		Bundle args = new Bundle();
		args.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", pageUri);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Uri getPageUri() {
		return (Uri) getArguments().getParcelable("com.ibm.lotus.connections.mobile.entryUriExtra");
	}

	@Override
	public int getTitleResId() {
		return R.string.content_about;
	}

	@Override
	public int getContainerId() {
		return R.id.wikis_page_about_container;
	}

	@Override
	protected void onEntryChanged(StorableModelObject newModel) {
		WikiPage page = (WikiPage) newModel;
		AboutView aboutView = (AboutView) contentView;
		// Rows 0 and 1 show who created and who last modified the page, each with a relative date.
		setActionRow(aboutView, 0, page.getAuthor(), page.getCreatedAsDate());
		setActionRow(aboutView, 1, page.getModifier(), page.getModifiedAsDate());

		// Integer division truncates, so 1500 bytes shows as 1 KB and anything under 1024 bytes
		// shows as 0.
		int sizeKB = page.getSizeAsInt() / 1024;
		aboutView.setFormattedValue(2, R.string.kb, sizeKB);
		// The views row formats two numbers, total hits and anonymous hits.
		aboutView.setFormattedValue(3, R.string.wikis_page_views_count, page.getHitsAsInt(),
				page.getAnonymousHitsAsInt());

		// A null tag list shows the none-found text; otherwise EntryUtils joins the tags.
		CharSequence tags = page.getTags() == null ? getString(R.string.none_found)
				: EntryUtils.joinCategories(page.getTags());
		aboutView.setValue(4, tags);
	}

	@Override
	protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		AboutView aboutView = new AboutView(getActivity());
		aboutView.addEmptyEntry(R.string.created);
		aboutView.addEmptyEntry(R.string.updated);
		aboutView.addEmptyEntry(R.string.size);
		aboutView.addEmptyEntry(R.string.wikis_page_views);
		aboutView.addEmptyEntry(R.string.tags);
		return aboutView;
	}

	@Override
	protected StorableModelObject createModel() {
		return new WikiPage();
	}

	/**
	 * If either the actor or the date is missing, the row gets empty text rather than a partial
	 * line. Otherwise action_by_actor combines the relative date with the formatted display name.
	 */
	private void setActionRow(AboutView aboutView, int entry, Person actor, Date date) {
		String actionDate = actor != null && date != null ? TextFormatUtils.formatRelativeDate(getActivity(), date)
				.toString() : null;
		if (actionDate != null) {
			String actionBy = ConnectionsApplication.getUiConfig().formatDisplayName(actor.getName());
			CharSequence actionBy2 = getString(R.string.action_by_actor, actionDate, actionBy);
			aboutView.setValue(entry, actionBy2);
		} else {
			aboutView.setValue(entry, "");
		}
	}
}
