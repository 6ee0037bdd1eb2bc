/*
 * Lists a profile's tags, most frequent first, under a header that shows how many tags were
 * loaded. Each row shows the count and the term. Tapping the term opens a profile search for
 * "#term", and a toggle flags or unflags the tag, adjusts its frequency on the model and sends the
 * change through EditService. An add item in the menu, shown when the active account allows it,
 * opens AddTagDialogFragment for the entry id.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.profiles.actions.EditProfileTagsTask;
import com.ibm.lotus.connections.mobile.pages.search.legacy.ui.ProfilesSearchActivity;
import com.ibm.lotus.connections.mobile.profiles.model.ProfileTag;
import com.ibm.lotus.connections.mobile.profiles.model.ProfileTags;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.model.StorableModelObject;

public class ProfileTagsListFragment extends BaseListFragment {

	/**
	 * One listener is shared by all rows; it reads the term from the clicked view rather than from
	 * a model.
	 */
	private View.OnClickListener tagClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			Intent intent = new Intent(context, ProfilesSearchActivity.class);
			
			// The text view shows the unescaped term, so the search text is "#" followed by the
			// unescaped term.
			String termText = "#" + ((TextView)v.findViewById(R.id.tagsTermContainer)).getText().toString();
			intent.putExtra("searchText", termText);
			intent.putExtra("search", false);
			intent.putExtra(Intent.EXTRA_TITLE, termText);
			context.startActivity(intent);
			hideKeyboard(getActivity().getCurrentFocus());
		}
	};
	
	@SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// This loader callback is forwarded to onCursorLoaded, which updates the header count
		// first.
		onCursorLoaded(loader, data);
	};
	
	@Override
	protected void setupView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.setupView(inflater, container,savedInstanceState);
		
		// The header is inflated without a parent, and its divider is made visible before it is
		// added above the rows.
		View header = inflater.inflate(R.layout.profile_tags_header, null, false);
		View divider = header.findViewById(R.id.divider);
		divider.setVisibility(View.VISIBLE);
		
		listView.addHeaderView(header);
		((ListView)listView).setDivider(null);
	}

	@Override
	public int getContainerId() {
		return R.id.profiles_tags_container;
	}

	@Override
	public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
		super.onCreateFragmentMenu(menu, inflater);
		inflater.inflate(R.menu.profile_tags_add_menu, menu);
	}

	@Override
	public void prepareFragmentMenu(Menu menu) {
		super.prepareFragmentMenu(menu);
		// The item comes from profile_tags_add_menu, which onCreateFragmentMenu inflates.
		MenuItem item = menu.findItem(R.id.menu_add);
		
		// Show the add tags menu item if the user can access it.
		item.setVisible(Boolean.parseBoolean(AccountManager2.getActiveAccount().getCanAddTags()));
	}

	@Override
	public boolean handleFragmentMenuItem(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.menu_add:
			AddTagDialogFragment dialogFragment = new AddTagDialogFragment();
			Bundle intentData = new Bundle();
			// The profile's entry id is passed to the dialog under EXTRA_UID.
			intentData.putString(Intent.EXTRA_UID, getEntryId());
			dialogFragment.setArguments(intentData);
			dialogFragment.show(getFragmentManager(), getTag());
			result = true;
			break;
		default:
			// All other menu items go to the base class, which decides the return value.
			result = super.handleFragmentMenuItem(item);
			break;
		}
		return result;
	}
	
	@Override
	protected StorableModelObject createModel() {
		return new ProfileTag();
	}

	@Override
	public Uri getPageUri() {
		// The entry id is appended as the last path segment of the profile tags URI.
		return Uri.withAppendedPath(ProfilesProvider.profilesTagsUri, getEntryId());
	}
	
	@Override
	protected String getSortOrder() {
		// CAST makes the frequency sort as a number, so "10" comes before "9", and equal counts
		// are ordered by term alphabetically.
		return "CAST(FREQUENCY AS INTEGER) DESC, TERM ASC";
	}

	@Override
	public void bindItem(StorableModelObject model, View view) {
		bindTag((ProfileTag)model, view);
		// The click handler is on the term container only, not on the whole row.
		view.findViewById(R.id.tagsTermContainer).setOnClickListener(tagClickListener);
	}

	@Override
	protected int getItemLayout() {
		return R.layout.profile_tags_list_item;
	}
	
	@Override
	protected int getTitleResId() {
		return R.string.tags;
	}

	@Override
	public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
		// The header shows the number of loaded rows and is set before the base class takes the
		// cursor.
		TextView countView = TagUtils.getFrequencyView(contentView.findViewById(R.id.tagsHeaderLayout));
		countView.setText(String.format("%d", data.getCount()));
		super.onCursorLoaded(loader, data);
	}
	
	public void bindTag(final ProfileTag tag, View view) {
		TextView countView = TagUtils.getFrequencyView(view);
		countView.setText(TextFormatUtils.formatNumber(tag.getFrequency()));
		
		TextView termView = TagUtils.getTermView(view);
		termView.setText(TagUtils.unescapeXml(tag.getTerm()));
	
		final ToggleButton toggleButton = (ToggleButton)view.findViewById(R.id.tagsToggleButton);
		// The toggle is enabled only when the transaction state is 0.
		toggleButton.setEnabled(tag.getTransactionStateAsLong() == 0L);
		// setChecked fires any attached listener, so the listener left from a recycled row is
		// removed first; otherwise binding would send an edit.
		toggleButton.setOnCheckedChangeListener(null);
		toggleButton.setChecked(tag.getFlagged() != null);

		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Tag status not changed if isChecked is same as tag.getFlagged()
				if (tag.getFlagged() == null && isChecked) {				
					// Flagging adds one to the frequency, for example 4 becomes 5.
					tag.setFlagged("true");
					tag.setFrequency(tag.getFrequencyAsInt() + 1); // increase popularity
				} else if (tag.getFlagged() != null) {
					// Any flagged tag is unflagged and loses one, for example 5 becomes 4. A tag
					// that is unflagged and unchecked is left unchanged.
					tag.setFlagged(null);
					tag.setFrequency(tag.getFrequencyAsInt() - 1); // decrease popularity
				}
				
				// The changed tag is wrapped in a one-element ProfileTags for the edit
				// transaction.
				ProfileTags tags = new ProfileTags();
				tags.addTags(tag);
								
				// The transaction is addressed by the page URI string of this profile's tags.
				EditService.startTransactionService(getActivity(), EditProfileTagsTask.class, getPageUri().toString(), tags);
			}
		});
	}
}
