/*
 * Lists profiles from the profiles provider, sorted by display title, with fast scrolling, and
 * optionally headed by the signed-in user's own profile. Each row is bound by reading its cursor
 * into a model. A tap opens the profile named in the row's ID column. A long press reads the row
 * into a Profile and builds a context menu through a ProfileContactConverter; the dial, email and
 * message entries appear only when the device can handle them and the values are non-empty. When
 * the intent carries no data URI, the active user's id is used.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.adapter.ProfileContactConverter;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

public abstract class ProfileListFragment extends BaseListFragment {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Set only when the arguments ask for the header; onResume uses it to reload the photo.
	 */
	protected View headerView = null;

	@Override
	protected StorableModelObject createModel() {
		return buildFavoriteItem();
	};

	@Override
	protected void setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base setup runs first, so listView exists before the header is added.
		super.setupView(inflater, container, savedInstanceState);

		// Show the profiles header if needed
		if (shouldShowHeader()) {
			headerView = ProfileHelper.createMyProfileHeader(getActivity(), container);
			if (headerView != null) {
				// The header gets a white background and is added only if ProfileHelper returned a
				// view.
				headerView.setBackgroundResource(R.color.WHITE);
				listView.addHeaderView(headerView);
			}
		}

		((ListView) listView).setDivider(null);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reload the profile photo if the profiles header is showing
		if (shouldShowHeader() && headerView != null) {
			// The photo is reloaded on every resume, for the active account's user id.
			View itemIcon = headerView.findViewById(R.id.itemIcon);
			ProfileHelper.loadProfilePhoto((ImageView) itemIcon, AccountManager2.getActiveAccount().getUserId());
		}
	}

	/**
	 * Returns true if the profiles header should be shown.
	 */
	private boolean shouldShowHeader() {
		Bundle args = getArguments();
		// With no arguments, or no "profilesHeader" flag, the header is not shown.
		return args != null && getArguments().getBoolean("profilesHeader");
	}

	@Override
	protected String[] getProjection() {
		// Column names are qualified with the account key of the profiles table, matching the
		// prefix used in getSortOrder; ID is included so onItemClick can read it.
		return DataProvider.qualifyColumns(DataProvider.getAccountKey("profiles"),
				new String[]{"_id", "ID", "TITLE_", "TITLE_TEXT", "JOBTITLE", "EMAILADDRESS", "ALTERNATEEMAILADDRESS",
				"PHONENUMBERS"});
	}

	@Override
	protected void createAdapter() {
		// The adapter is given TITLE_TEXT, the column the list is sorted on. Its rows are bound
		// through readModel and the two-argument bindProfile, not through bindItem.
		adapter = new IndexedCursorAdapter(getActivity(), getItemLayout(), null, false, "TITLE_TEXT") {
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				StorableModelObject model = ProfileListFragment.this.readModel(cursor);
				ProfileHelper.bindProfile(model, view);
			}
		};

		listView.setFastScrollEnabled(true);
	}

	@Override
	protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup layout = super.createContentView(inflater, container, savedInstanceState);

		// The context menu is registered on the list after the base class has built the layout.
		registerContextMenu(listView);

		return layout;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Header rows have no cursor item, so getProfileAt returns null for them and no menu
		// entries are added.
		Profile profile = getProfileAt(info.position);

		if (profile != null) {
			ProfileContactConverter converter = new ProfileContactConverter(profile);
			menu.setHeaderTitle(R.string.select_action);
			addCallMenuItems(menu, converter);
			addEmailMenuItems(menu, converter);

			// A message item is added only when a mobile number is present.
			if (!TextUtils.isEmpty(converter.mobileNumber())) {
				menu.add(Menu.NONE, R.string.send_message, Menu.NONE, getString(R.string.send_message)).setOnMenuItemClickListener(new ShareItemClickListener(getActivity(), converter.mobileNumber()));
			}
		}
	}

	protected Profile getProfileAt(int position) {
		// For a data row the item is the adapter's cursor, already moved to that row.
		Cursor cursor = (Cursor) listView.getItemAtPosition(position);
		if (cursor == null) {
			return null;
		}
		// A new Profile is read from the row, so the menu never shares state with the adapter's
		// models.
		Profile profile = new Profile();
		profile.read(cursor);
		return profile;
	}

	protected void addCallMenuItems(ContextMenu menu, ProfileContactConverter converter) {
		// Dial entries are added only if the device can dial.
		if (IntentUtils.canDial(getActivity())) {
			String officePhone = converter.telephoneNumber();

			// With more than one phone, a submenu offers the office and mobile numbers, and each
			// is skipped if empty. Otherwise only the office number is offered, as a plain item.
			if (converter.countPhones() > 1) {
				SubMenu phoneMenu = menu.addSubMenu(getString(R.string.dial_phone));
				addPhoneMenuItem(phoneMenu, R.string.office_number, officePhone);
				addPhoneMenuItem(phoneMenu, R.string.mobile_number, converter.mobileNumber());
			} else if (officePhone != null) {
				MenuItem menuItem = menu.add(getString(R.string.dial_phone));
				menuItem.setOnMenuItemClickListener(new DialItemClickListener(getActivity(), officePhone));
			}
		}
	}

	protected void addPhoneMenuItem(SubMenu menu, int resId, String phone) {
		if (!TextUtils.isEmpty(phone)) {
			// The label resource is formatted with the number, and tapping the item dials that
			// number.
			MenuItem menuItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, getString(resId, phone));
			menuItem.setOnMenuItemClickListener(new DialItemClickListener(getActivity(), phone));
		}
	}

	protected void addEmailMenuItems(ContextMenu menu, ProfileContactConverter converter) {
		// Email entries need both the server setting that exposes email and a device that can send
		// email.
		if (ServerConfig.getCurrentInstance().isEmailExposed() && IntentUtils.canSendEmail(getActivity())) {
			if (converter.countEmails() > 1) {
				SubMenu emailMenu = menu.addSubMenu(getString(R.string.send_email));
				addEmailMenuItem(emailMenu, R.string.email_address, converter.emailAddress());
				addEmailMenuItem(emailMenu, R.string.alternate_email_address, converter.groupwareEmail());
			} else {
				// With at most one address, the converter's email item is used, and it must be
				// non-null with a non-empty address.
				EmailItem email = converter.getEmailItem();
				if (email != null && !TextUtils.isEmpty(email.getAddress())) {
					MenuItem menuItem = menu.add(getString(R.string.send_email));
					menuItem.setOnMenuItemClickListener(new ShareActivityClickListener(getActivity(), email.getAddress()));
				}
			}
		}
	}

	protected void addEmailMenuItem(SubMenu menu, int resId, String email) {
		if (!TextUtils.isEmpty(email)) {
			// The label is formatted with the address, and tapping it shares to that address.
			MenuItem menuItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, getString(resId, email));
			menuItem.setOnMenuItemClickListener(new ShareActivityClickListener(getActivity(), email));
		}
	}

	@Override
	protected String getDataUriFromIntent(Intent intent) {
		String dataUri = super.getDataUriFromIntent(intent);
		// default to myprofile
		if (dataUri == null) {
			// With no data URI in the intent, the active user's id is used.
			dataUri = AccountManager2.getActiveUserId();
		}

		return dataUri;
	}

	@Override
	protected Uri getBaseUri() {
		return ProfilesProvider.profilesUri;
	}

	protected Entry buildFavoriteItem() {
		return new Profile();
	}

	@Override
	protected String getSortOrder() {
		String tableName = DataProvider.getAccountKey("profiles");
		String SORT_ORDER = "TITLE_TEXT ASC";
		// For example, an account key of "k" gives "k.TITLE_TEXT ASC".
		return new StringBuilder(tableName).append(".").append(SORT_ORDER).toString();
	}

	@Override
	public void bindItem(StorableModelObject model, View view) {
		// Unlike the adapter's bindView, this path passes the default callback from ProfileHelper.
		ProfileHelper.bindProfile(model, view, ProfileHelper.createDefaultCallback());
	}

	@Override
	public void onItemClick(ExtendedListView parent, View view, int position, long id) {
		Cursor selectedCursor = (Cursor) parent.getItemAtPosition(position);
		if (selectedCursor != null) {
			// The projection includes ID, so the column lookup finds it on list rows.
			String userId = selectedCursor.getString(selectedCursor.getColumnIndex("ID"));
			ProfileHelper.openProfile(view.getContext(), userId);
		}
	}

	@Override
	public boolean supportsFavorites() {
		return true;
	}

	@Override
	protected boolean shouldShowOptionsMenu() {
		return true;
	}

	@Override
	protected int getItemLayout() {
		return R.layout.list_item_person;
	}
}
