/*
 * Builds a two-column grid of cards showing what links the signed-in user to the displayed
 * profile: a reporting-chain card, contacts and communities in common, a shared division, location
 * or unit. createContentView creates the adapter and attaches it to the list, and refreshViews
 * later clears and refills it, so content view creation must come first. Each ConnectsGridItem
 * carries a view type, a title and optional content. When the grid shows an item, its view type
 * picks the layout, the icons it loads and the click listener it gets. The three card listeners
 * each open another activity built from the displayed profile's id.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Community;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.ibm.lotus.connections.mobile.views.ImageDisplayListener;
import com.ibm.lotus.connections.mobile.views.PullToRefreshRecyclerView;
import com.pelrara.android.common.model.StorableModelObject;

public class ProfileConnectsUsFragment  extends CommonConnectionsFragment {

	/**
	 * Opens the communities screen on the otherPersonsCommunitiesUri with the entry id appended,
	 * and passes the profile's given name as the authorName extra.
	 */
	private View.OnClickListener communitiesClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			//show a list of common communities between the currently logged-in user and this user.
			Intent commonAllAdapterIntent = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(CommunitiesProvider.otherPersonsCommunitiesUri, getEntryId()), view.getContext(), ProfilesCommunitiesActivity.class);
			commonAllAdapterIntent.putExtra("authorName", getTheirProfile().getGivenName());
			startActivity(commonAllAdapterIntent);
		}
	};
	private View.OnClickListener commonContactsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Reuses this fragment's page URI, so the common-contacts screen receives the same
			// profile URI this page was opened with.
			Intent commonContactsIntent = new Intent(Intent.ACTION_VIEW, getPageUri(), view.getContext(), ShowCommonContacts.class);
			getActivity().startActivity(commonContactsIntent);
			
		}
	};

	/**
	 * Navigate to the report to chain screen for the displayed employee.
	 */
	private View.OnClickListener reportClickListener = new View.OnClickListener() {

		// The chain URI is built from the profile's uid, not from the entry id that the other
		// listeners use.
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(ProfilesProvider.reportToChainUri, getTheirProfile().getUid()),
					getActivity(), ReportToChainActivity.class);
			getActivity().startActivity(intent);
		}

	};

	/**
	 * Created in createContentView; refreshViews dereferences it without a null check, so
	 * refreshing before the content view exists would throw.
	 */
	private ArrayAdapter<ConnectsGridItem> adapter;

	

	/** Syncs the layout with new data. */
	@Override
	protected void refreshViews() {
		// Clearing first makes each refresh rebuild the whole grid, so cards whose conditions no
		// longer hold disappear. Cards appear in the order they are added below.
		adapter.clear();


		if (getEntry() != null) {
			// The report card depends only on a loaded entry; the title is the closest_link_report
			// format filled with the entry's display name.
			adapter.add(new ConnectsGridItem(getActivity(), ConnectsGridItem.VIEW_TYPE_REPORT, 
					String.format(getString(R.string.closest_link_report), ConnectionsApplication.getUiConfig().getDisplayText(
							ProfileHelper.getDisplayName((Profile) getEntry())))));
		}
		

		// getQuantityString receives the count twice: once to pick the plural form and once as the
		// format argument. For example, a count of 1 selects the singular text with 1 in it.
		if (getCommonProfilesCount() > 0) {
			adapter.add(new ConnectsGridItem(getActivity(), ConnectsGridItem.VIEW_CONTACTS_IN_COMMON,
					getResources().getQuantityString(R.plurals.contacts_in_common, getCommonProfilesCount(), getCommonProfilesCount())));
		}
		
		if (getCommonCommunitiesCount() > 0) {
			adapter.add(new ConnectsGridItem(getActivity(), ConnectsGridItem.VIEW_COMMUNITIES_IN_COMMON,
					getResources().getQuantityString(R.plurals.communities_in_common, getCommonCommunitiesCount(), getCommonCommunitiesCount())));
		}

		// The division card's text uses the department from getProfile(), while the unit card
		// below uses the organization from getMyProfile().
		if (haveCommonInterests) {
			adapter.add(new ConnectsGridItem(getActivity(), ConnectsGridItem.VIEW_TYPE_DIVISION, String.format(getString(R.string.both_in),
					ConnectionsApplication.getUiConfig().getDisplayText(ProfileHelper.getDepartment(getProfile()))), getString(R.string.division)));
		}

		if (areConnected) {
			// Only the most specific match is added, so at most one location card appears: a
			// shared city wins over a shared region, which wins over a shared country.
			if (ProfileHelper.sameLocality(getMyProfile(), getTheirProfile())) {
				adapter.add(new ConnectsGridItem(getActivity(), ConnectsGridItem.VIEW_TYPE_LOCATION,
						getString(R.string.same_city), getMyProfile().getLocality()));
			} else if (ProfileHelper.sameRegion(getMyProfile(), getTheirProfile())) {
				adapter.add(new ConnectsGridItem(getActivity(), ConnectsGridItem.VIEW_TYPE_LOCATION,
						getString(R.string.same_state), getMyProfile().getRegion()));
			} else if (ProfileHelper.sameCountry(getMyProfile(), getTheirProfile())) {
				adapter.add(new ConnectsGridItem(getActivity(), ConnectsGridItem.VIEW_TYPE_LOCATION,
						getString(R.string.same_country), getMyProfile().getCountryCode()));
			}
		}


		if (areFollowing) {
			adapter.add(new ConnectsGridItem(getActivity(), ConnectsGridItem.VIEW_TYPE_UNIT, String.format(getString(R.string.both_in),
					ConnectionsApplication.getUiConfig().getDisplayText(ProfileHelper.getOrganization(getMyProfile()))), getString(R.string.unit)));
		}
	}

	@Override
	protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup contentView = super.createContentView(inflater, container, savedInstanceState);

		ExtendedListView listView = (ExtendedListView) contentView.findViewById(android.R.id.list);

		adapter = createAdapter();

		listView.setAdapter(adapter);

		return contentView;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.profile_info_connects_us_grid;
	}


	/////////////Grid Adapter and Items Support/////////////

	private class ConnectsGridAdapter extends ArrayAdapter<ConnectsGridItem> implements PullToRefreshRecyclerView.ColumnSpanProvider {

		/**
		 * Item views are created through obtainItemView; the resource and text-view id passed here
		 * are what ArrayAdapter keeps for its own inflation.
		 */
		public ConnectsGridAdapter() {
			super(getActivity(), R.layout.simple_grid_item, R.id.itemTitle);
		}

		@Override
		public int getColumnWidth(Context context) {
			return 0;
		}

		@Override
		public int getMaxColumns(Context context) {
			// With two columns and a span of 1 per item, cards fill the grid row by row, two per
			// row.
			return 2;
		}

		@Override
		public int getSpanSizeFor(int position, int columnCount) {
			return 1;
		}

		@Override
		public int getSpanIndexFor(int position, int columnCount) {
			// Position 3 with 2 columns gives 3 % 2 = 1, placing it in the right-hand column.
			return position % columnCount;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Binds directly into convertView and never inflates, so the caller must pass a
			// non-null view made for this item's type.
			final ConnectsGridItem data = getItem(position);

			data.bind(convertView);

			return convertView;
		}

		@Override
		public View obtainItemView(int position, ViewGroup parent) {
			// Inflates with a null parent and attachToRoot false, so the returned view is detached
			// and receives no layout params from the parent.
			return LayoutInflater.from(getActivity()).inflate(getLayoutForViewType(position), null, false);
		}

		@Override
		public int getViewTypeCount() {
			// The type constants run from 0 to 5, and VIEW_TYPE_COUNT equals the highest of them,
			// 5. Adding 1 gives the six distinct types.
			return ConnectsGridItem.VIEW_TYPE_COUNT + 1;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).viewType;
		}

		/**
		 * Contacts and communities cards get the three-image layout, the report card the
		 * single-image layout, and any other value the text-and-icon layout.
		 */
		private int getLayoutForViewType(int viewType) {
			final int layoutResource;

			switch (viewType) {
				case ConnectsGridItem.VIEW_CONTACTS_IN_COMMON :
				case ConnectsGridItem.VIEW_COMMUNITIES_IN_COMMON :
					layoutResource = R.layout.grid_item_content_triple_image;
					break;
				case ConnectsGridItem.VIEW_TYPE_REPORT:
					layoutResource = R.layout.grid_item_content_single_image;
					break;
				default :
					layoutResource = R.layout.grid_item_content;
			}

			return layoutResource;
		}

	}

	/**
	 * Holds one card's data. bind fills a view's title, images and click handling according to
	 * viewType.
	 */
	private class ConnectsGridItem  {

		private static final int VIEW_TYPE_UNIT = 0;
		private static final int VIEW_TYPE_DIVISION = 1;
		private static final int VIEW_TYPE_LOCATION = 2;
		private static final int VIEW_CONTACTS_IN_COMMON = 3;
		private static final int VIEW_COMMUNITIES_IN_COMMON = 4;
		private static final int VIEW_TYPE_REPORT = 5;

		/**
		 * Equal to the largest constant rather than to the number of types; getViewTypeCount adds
		 * one to compensate.
		 */
		private static final int VIEW_TYPE_COUNT = VIEW_TYPE_REPORT;

		/**
		 * Decides which layout, which images and which click listener the card gets.
		 */
		private final int viewType;
		private final String content;
		/**
		 * Shown in itemTitle and hidden by setTextOrHide when absent. content is null for cards
		 * made with the three-argument constructor.
		 */
		private final String title;
		private Context context;

		public ConnectsGridItem(Context context, int viewType, String title, String content) {
			this.viewType = viewType;
			this.context = context;
			this.title = title;
			this.content = content;
		}

		public ConnectsGridItem(Context context, int viewType, String title) {
			this(context, viewType, title, null);
		}

		private void bind(View view) {
			ProfileHelper.setTextOrHide((TextView) view.findViewById(R.id.itemTitle), title);

			bindImages(view);

			bindClickListener(view);
		}

		private void bindImages(View view) {
			switch (viewType) {
				case VIEW_CONTACTS_IN_COMMON :
				case VIEW_COMMUNITIES_IN_COMMON :
					// The cursors come from the parent fragment and are shared by every bind. The
					// rewind to the first row makes each bind start from the top.
					Cursor c =  (viewType == VIEW_CONTACTS_IN_COMMON) ? getProfilesCursor() : getCommunitiesCursor();

					if (c != null) {
						c.moveToFirst();
					}
					
					ImageDisplayListener callback = ProfileHelper.createDefaultCallback();
					
					// Fills up to three icon slots from consecutive rows and hides the rest. For
					// example, with two common contacts, slots 0 and 1 get photos and slot 2 is
					// set to GONE; a null cursor hides all three.
					for (int i = 0; i < 3; i++) {
						ImageView icon = findIconView(view, i);

						if (c == null || c.isAfterLast()) {
							icon.setVisibility(View.GONE);
						} else {
							
							if (viewType == VIEW_CONTACTS_IN_COMMON) {
								ProfileHelper.loadProfilePhoto(icon, ((Profile) readModel(c)).getId(), callback);
							} else {
								CommunityUtils.loadImage(icon, (Community) readModel(c), true, callback);
							}
							
							// Advancing after each loaded image leaves the shared cursor past the
							// rows it read.
							c.moveToNext();
						}
					}

					break;
				case VIEW_TYPE_REPORT:
					// Shows the displayed entry's own photo in the single image slot.
					ProfileHelper.loadProfilePhoto(findIconView(view, 0), getEntry().getId(), ProfileHelper.createDefaultCallback());
					break;
				default :
					// Text cards show the optional content line and a type-specific icon.
					ProfileHelper.setTextOrHide((TextView) view.findViewById(R.id.itemContent), content);
					ProfileHelper.setIconResource(findIconView(view, 0), getIconResId());
			}
		}

		/**
		 * Only the contacts, communities and report cards are clickable; division, location and
		 * unit cards keep whatever listener the view already had.
		 */
		private void bindClickListener(View view) {
			switch (viewType) {
				case VIEW_CONTACTS_IN_COMMON :
					view.setOnClickListener(commonContactsClickListener);
					break;
				case VIEW_COMMUNITIES_IN_COMMON :
					view.setOnClickListener(communitiesClickListener);
					break;
				case VIEW_TYPE_REPORT:
					view.setOnClickListener(reportClickListener);
					break;
				default :
					break;
			}
		}

		/**
		 * Creates a fresh model for each row and reads the cursor's current row into it. Returns
		 * null for types other than contacts and communities.
		 */
		private StorableModelObject readModel(Cursor c) {
			StorableModelObject model = null;

			switch (viewType) {
				case VIEW_CONTACTS_IN_COMMON :
					model = new Profile();
					break;
				case VIEW_COMMUNITIES_IN_COMMON :
					model = new Community();
					break;
			}

			if (model != null) {
				model.read(c);
			}

			return model;
		}

		private int getIconResId() {
			// -1 stays for types without a drawable; only unit, division and location map to one.
			int icon = -1;

			switch (viewType) {
				case VIEW_TYPE_UNIT :
					icon = R.drawable.ic_unit;
					break;
				case VIEW_TYPE_DIVISION :
					icon = R.drawable.ic_division;
					break;
				case VIEW_TYPE_LOCATION :
					icon = R.drawable.ic_location_blue;
					break;
			}

			return icon;
		}

		/**
		 * Slot 1 maps to itemIconTwo and slot 2 to itemIconThree. Slot 0 and any other number fall
		 * back to itemIcon.
		 */
		private ImageView findIconView(View parent, int position) {
			final int iconResId;

			switch (position) {
				case 1 :
					iconResId = R.id.itemIconTwo;
					break;
				case 2 :
					iconResId = R.id.itemIconThree;
					break;
				default :
					iconResId = R.id.itemIcon;
			}

			return (ImageView) parent.findViewById(iconResId);
		}

	}

	private ArrayAdapter<ConnectsGridItem> createAdapter() {
		return new ConnectsGridAdapter();
	}
}
