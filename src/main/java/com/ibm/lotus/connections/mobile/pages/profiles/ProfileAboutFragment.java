/*
 * Shows a person's profile details in one of two modes chosen by the "aboutOnly" argument. In
 * about-only mode it inflates a single tappable About row that opens the profile's page. In full
 * mode it reuses the parent's contact-info layout and appends building, floor, office and blog
 * rows. Each entry change in full mode rebuilds the name and job-title table and the
 * About/Background table, then loadManager adds a manager row, either from the cached profile or
 * after a cursor loader on the manager's URI returns. onCreateLoader and onEntryLoaded handle only
 * the manager loader id and pass every other id to the parent.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.model.adapter.ContactInfo;
import com.ibm.lotus.connections.mobile.model.adapter.ProfileContactConverter;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.TableViews;
import com.ibm.lotus.connections.mobile.support.TypefaceCache;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.model.StorableModelObject;

public class ProfileAboutFragment extends ProfileContactInfoFragment {
	/**
	 * Cached manager profile, null until the manager loader returns a row; once set, later entry
	 * changes add the row from this value instead of loading again.
	 */
	private Profile managerProfile;

        /**
         * Stores the mode flag in the arguments bundle, so it is still there when the fragment is
         * recreated; createContentView and onEntryChanged both read it.
         */
        public static ProfileAboutFragment newInstance(boolean aboutOnly) {
            Bundle args = new Bundle();
            args.putBoolean("aboutOnly", aboutOnly);
            ProfileAboutFragment fragment = new ProfileAboutFragment();
            fragment.setArguments(args);
            return fragment;
        }
	
	@Override
        protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    ViewGroup rootView;
            // About-only mode skips the parent's layout entirely, so the contact, self-info and
            // widget tables are not built.
            if (getArguments().getBoolean("aboutOnly")) {
	       rootView = inflateAboutView(inflater);
            } else {
               rootView = super.createContentView(inflater, container, savedInstanceState);
            }
            return rootView;
	}
	
	/**
	 * Requires managerProfile to be non-null, because createManagerView reads it; it is called
	 * both from loadManager, for a cached manager, and from onEntryLoaded.
	 */
	private void addManagerRow() {
       	 View managerView = createManagerView();
       	 TableViews.addTableRow(getSelfInfoTable(), managerView);
	}
        
	private void rebuildSelfInfoTable() {
		TableLayout table = getSelfInfoTable();
		// Clearing first keeps repeated entry changes from stacking duplicate rows; the resulting
		// order is name, then job title.
		table.removeAllViewsInLayout();
		TableViews.addTableRow(table, createPersonNameView());
		TableViews.addTableRow(table, createJobTitleView());
	}
	
	/**
	 * Rebuilt from scratch on each entry change, giving three rows in order: About, a full-width
	 * divider, Background.
	 */
	private void rebuildWidgetTable() {
		TableLayout table = getWidgetTable();
		table.removeAllViewsInLayout();
		TableViews.addTableRow(table, createAboutView());
		LinearLayout lyt = new LinearLayout(getActivity());
		lyt.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// The divider is inflated without attaching, so that it takes the LinearLayout as its
		// parent and then goes into the table as a single row.
		lyt.addView(inflater.inflate(R.layout.profiles_horizontal_divider,
				lyt, false));
	    TableViews.addTableRow(table,lyt);
		TableViews.addTableRow(table, createBackgroundView());
	}

	@Override
	protected void fillContactInfo() {
		// The parent's rows come first and these four follow; the divider visibility is updated
		// only after all rows exist, so it sees the final table.
		super.fillContactInfo();
		TableLayout table = getContactTable();
		TableViews.addTableRow(table, createBuildingView());
		TableViews.addTableRow(table, createFloorView());
		TableViews.addTableRow(table, createOfficeView());
		TableViews.addTableRow(table, createBlogView());
		updateDividerVisibility(table,
				R.id.contact_info_divider);
	}
	

	private View createBuildingView() {
		return ProfileHelper.createListItemView(getActivity(),
				R.drawable.ic_building, getProfile().getBuilding(),
				getString(R.string.bldgId));
	}

	private View createFloorView() {
		return ProfileHelper.createListItemView(getActivity(),
				R.drawable.ic_floor, getProfile().getFloor(),
				getString(R.string.floor));
	}

	private View createOfficeView() {
		return ProfileHelper.createListItemView(getActivity(),
				R.drawable.ic_office_number, getProfile().getOfficeNumber(),
				getString(R.string.office));
	}

	/**
	 * Uses the ProfileHelper overload that takes a colour and a click listener; the blog URL is
	 * read again at click time rather than captured when the row is built.
	 */
	private View createBlogView() {
		return ProfileHelper.createListItemView(getActivity(),
				R.drawable.ic_content_blogs, R.color.profiles_navy,
				getProfile().getBlogUrl(), getString(R.string.blogUrl),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = IntentUtils.createUrlIntent(
								getActivity(), getProfile().getBlogUrl(), null);
						// Launching goes through LotusUtils.startFragmentActivitySafely rather
						// than startActivity directly.
						LotusUtils.startFragmentActivitySafely(
								ProfileAboutFragment.this,
								intent);
					}
				});
	}

	@Override
	protected void onEntryChanged(StorableModelObject model) {
             // In about-only mode the change is ignored entirely, including the parent's handling,
             // and the single About row built in inflateAboutView stays as it is.
             if (!getArguments().getBoolean("aboutOnly")) {
		super.onEntryChanged(model);
		// Order matters: the parent handles the entry first, then the tables are cleared and
		// rebuilt, and loadManager runs last, so the manager row ends up after name and job title.
		rebuildSelfInfoTable();
		rebuildWidgetTable();
		loadManager();
             }
	}
	
	private View createAboutView() {
		return ProfileHelper.createListItemView(getActivity(),
				R.drawable.ic_about, getString(R.string.about),
				null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {						
						// The About text is passed as HTML in EXTRA_HTML_TEXT, together with a
						// localized title, to AboutActivity.
						Intent intent = new Intent(getActivity(),AboutActivity.class);
						intent.putExtra(Intent.EXTRA_HTML_TEXT, getProfile().getAboutMe());
						intent.putExtra(Intent.EXTRA_TITLE, getActivity().getString(R.string.about_me));
						getActivity().startActivity(intent);
					}
				});
	}
        
        /**
         * Assigns the parent's contentView field, so the table lookups below search this layout. A
         * tap opens ProfilesAboutActivity with ACTION_VIEW on this profile's page URI. The title
         * is set in the medium typeface from TypefaceCache.
         */
        private ViewGroup inflateAboutView(LayoutInflater inflater) {
           contentView = (ViewGroup)inflater.inflate(R.layout.profiles_single_about_view, null, false);
           ProfileHelper.setTextOrHide((TextView)contentView.findViewById(R.id.itemTitle), getString(R.string.about_me));
           ProfileHelper.setIconResource((ImageView)contentView.findViewById(R.id.itemIconLeft), R.drawable.ic_about);
           contentView.setOnClickListener(new View.OnClickListener() {
		@Override
                public void onClick(View v) {
		    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, getPageUri(), getActivity(), ProfilesAboutActivity.class));
	        }
            });
            TextView widget =  (TextView)contentView.findViewById(R.id.itemTitle);
            Typeface typeface = TypefaceCache.getMediumTypeface(getActivity());
            widget.setTypeface( typeface );
            return contentView;
        }

	/**
	 * Same launch pattern as the About row, but it passes the profile's background text and the
	 * background title.
	 */
	private View createBackgroundView() {
		return ProfileHelper.createListItemView(getActivity(),
				R.drawable.ic_background, getString(R.string.background), null,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),AboutActivity.class);
						intent.putExtra(Intent.EXTRA_HTML_TEXT, getProfile().getBackground());
						intent.putExtra(Intent.EXTRA_TITLE, getActivity().getString(R.string.background));
						getActivity().startActivity(intent);
					}
				});
	}

	private View createJobTitleView() {
		return ProfileHelper.createListItemView(getActivity(),
				R.drawable.ic_job_title, getProfile().getJobTitle(),
				getString(R.string.jobResp));
	}

	/**
	 * The click handler opens the manager by id through ProfileHelper.openProfile; managerProfile
	 * must already be set when this runs.
	 */
	private View createManagerView() {
		View.OnClickListener clickHandler = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProfileHelper.openProfile(getActivity(),
						managerProfile.getId());
			}
		};
		return createIconRow(managerProfile.getId(),
				R.string.manager,
				ProfileHelper.getDisplayName(managerProfile), clickHandler);
	}

	/**
	 * Built with a null click handler, so tapping the person's own name row does nothing here.
	 */
	private View createPersonNameView() {
		return createIconRow(getProfile().getId(),
				R.string.person_name,
				ProfileHelper.getDisplayName(getProfile()), null);
	}

	/**
	 * Builds the multi-line display address: street lines, locality with a comma separator,
	 * region, postal code, then country.
	 */
	@Override
	protected String getAddressLine() {
		StringBuilder builder = new StringBuilder();
		Profile profile = getProfile();
		appendSeparated(builder, profile.getStreetAddress(), "\n");
		appendSeparated(builder, profile.getExtendedStreetAddress(), "\n");
		appendSeparated(builder, profile.getLocality(), ", ");
		appendText(builder, profile.getRegion());
		appendSeparated(builder, profile.getPostalCode(), "\n");
		appendSeparated(builder, profile.getCountryName(), "\n");
		String address = builder.toString();
		// Only one trailing character is removed, so a single final newline or comma is stripped
		// from the built text.
		if (address.endsWith("\n") || address.endsWith(",")) {
			builder.delete(builder.length() - 1, builder.length());
			address = builder.toString();
		}
		return address;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.profile_about_view;
	}

	/**
	 * Appends the manager's uid to the by-uid profiles URI; both the loader and the refresh
	 * request use this.
	 */
	private Uri getManagerUri() {
		return Uri.withAppendedPath(ProfilesProvider.PROFILES_BY_UID_URI, getProfile().getManagerUid());
	}

	/**
	 * Unlike getAddressLine, every part goes through appendText with no explicit separators,
	 * giving one single-line string.
	 */
	@Override
	protected String getAddress() {
		StringBuilder builder = new StringBuilder();
		Profile profile = getProfile();
		appendText(builder, profile.getStreetAddress());
		appendText(builder, profile.getExtendedStreetAddress());
		appendText(builder, profile.getLocality());
		appendText(builder, profile.getRegion());
		appendText(builder, profile.getPostalCode());
		appendText(builder, profile.getCountryName());
		return builder.toString();
	}

	@Override
	protected StorableModelObject getHostModel() {
		return getProfile();
	}

	/**
	 * getHostModel returns this, and this calls super.getHostModel, so the two overrides do not
	 * recurse into each other.
	 */
	protected Profile getProfile() {
		return (Profile)super.getHostModel();
	}

	/**
	 * Looked up in contentView on every call rather than cached, so the result always reflects the
	 * current layout.
	 */
	protected TableLayout getSelfInfoTable() {
		return (TableLayout) contentView.findViewById(R.id.selfInfoTable);
	}
	
	protected TableLayout getWidgetTable() {
		return (TableLayout) contentView.findViewById(R.id.widgetTable);
	}

	/**
	 * There are three cases: a cached manager is added immediately; a manager uid that is present
	 * and differs from the person's own uid starts the loader and a refresh; otherwise nothing is
	 * shown.
	 */
	private void loadManager() {
		if (managerProfile != null) {
			addManagerRow();
		} else if(!TextUtils.isEmpty(getProfile().getManagerUid()) && !(getProfile().getUid().equals(getProfile().getManagerUid()))){
			getLoaderManager().initLoader(R.id.manager_loader, null, this);
			requestRefresh(getManagerUri(), 2,
					false);
		}
	}

	@Override
	public void onEntryLoaded(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		case R.id.manager_loader:
			// The null check keeps repeated cursor deliveries from adding a second manager row; an
			// empty cursor fails moveToFirst and adds nothing.
			if (managerProfile == null && cursor.moveToFirst()) {
				Profile profile = (Profile) readModel(cursor);
				managerProfile = profile;
				addManagerRow();
			}
			break;
		default:
			super.onEntryLoaded(loader, cursor);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case R.id.manager_loader:
			// Queries the manager URI with no projection, selection, arguments or sort order, so
			// the provider's defaults apply.
			return new CursorLoader(getActivity(),
					getManagerUri(),
					null,
					null,
					null, null);
		default:
			return super.onCreateLoader(id, args);
		}
	}


	@Override
	protected ContactInfo toConnection(StorableModelObject model) {
		// Adapts the profile to the ContactInfo the parent uses to fill the contact rows.
		return new ProfileContactConverter((Profile) model);
	}

	@Override
	protected StorableModelObject createModel() {
		return new Profile();
	}

	@Override
	public Uri getPageUri() {
	  // Appends the entry id to PROFILES_URI; the about-only row's click handler uses this.
	  return Uri.withAppendedPath(ProfilesProvider.PROFILES_URI, getEntryId());
        }
}
