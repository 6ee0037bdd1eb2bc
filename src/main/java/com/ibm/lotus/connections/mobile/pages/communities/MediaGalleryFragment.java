/*
 * Shows a community media gallery as a justified grid. The loader's cursor rows become MediaEntry
 * objects, MediaRow packs them into rows whose summed aspect ratios fit the screen width, and
 * MediaAdapter draws each row as a horizontal strip of scaled thumbnails. Paging state is shared
 * through hasMore and loading: they gate loadMoreIfNeeded, which runs when a cursor is processed
 * or the last row is drawn, and they are reset from the page's stored metadata after each load. An
 * optional photo or video filter comes from the type argument and the type values carried in the
 * page URI's query. The add menu item starts an upload and is shown only when server settings and
 * community permissions allow it, with canAddMedia updated asynchronously.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.mediagallery.model.MediaEntry;
import com.ibm.lotus.connections.mobile.model.MetaData;
import com.ibm.lotus.connections.mobile.pages.BaseLoaderFragment;
import com.ibm.lotus.connections.mobile.pages.util.EventTracker;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.services.MetaDataStore;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.support.BitmapCache2;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.ResultCallback;
import com.ibm.lotus.connections.mobile.support.UploadHelpers;
import com.ibm.lotus.connections.mobile.support.ViewUtils;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.ArrayList;
import java.util.List;

public class MediaGalleryFragment extends BaseLoaderFragment implements ExtendedListView.RefreshIdProvider{
    private static final String COPYRIGHT
            = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	/**
	 * Whether the server reports more entries for this page; it is read from MetaDataStore and is
	 * false when no metadata exists.
	 */
	private boolean hasMore;
	private MediaAdapter adapter;
	protected boolean canAddMedia = false;
	private ExtendedListView listView;
	/**
	 * Object type values for photos and videos, taken from the page URI query in onCreate and
	 * compared against each entry's object type.
	 */
	private String photoTypeQuery;
	private String videoTypeQuery;
	private String containerId3;
	private int containerType;
	/**
	 * True while a next-page request is in flight, so loadMoreIfNeeded does not start a second
	 * one.
	 */
	private boolean loading;
	/**
	 * Number of cursor rows handled by the previous setCursor call, used to detect a load that
	 * brought nothing new.
	 */
	private int lastItemCount;
	private String validPhotoTypes;
	private String validVideoTypes;
	/**
	 * Screen width measured in 100dp units; a row is closed once its summed aspect ratios would
	 * pass this value.
	 */
	private double columnUnit;
	private Uri entryUri;
	private int displayWidth;
	private List<MediaEntry> mediaEntries;

	/**
	 * Text the list shows when it holds no entries.
	 */
	protected String buildFavoriteItem() {
		return getResources().getString(R.string.empty_list);
	}

    /**
     * Requests the next page only when none is pending and the metadata said more exist; loading
     * stays true until hideLoading or setCursor clears it.
     */
    private void loadMoreIfNeeded() {
        if (loading || !hasMore) {
			return;
		}
        loading = true;
        refreshData(1, true);
	}

	@Override
	protected String getSortOrder() {
		return "LASTUPDATED DESC";
	}

	@Override
	protected String getSelection() {
		// Type 0 means no filter (null selection). Type 1 filters to the photo type and any other
		// value filters to the video type, giving for example OBJECTTYPEID = '<photo type>'.
		if (containerType == 0) {
			return null;
		} else {
			StringBuilder builder = new StringBuilder();
			if (containerType != 0) {
				builder.append("OBJECTTYPEID");
				builder.append(" = '");
				if (containerType == 1) {
					builder.append(photoTypeQuery);
				} else {
					builder.append(videoTypeQuery);
				}
				builder.append("'");
			}
			return builder.toString();
		}
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Every finished cursor goes to loadCursor, which decides by loader id whether to replace
		// or append rows.
		loadCursor(loader, data);
	}

	/**
	 * The page URI must carry the photo and video type query parameters, since onCreate reads them
	 * from it; the valid type lists are passed on unchanged to the upload screen.
	 */
	public static MediaGalleryFragment newInstance(Uri pageUri, String fileId, String entryId, int type, String validPhotoTypes, String validVideoTypes) {
		MediaGalleryFragment fragment = new MediaGalleryFragment();
		Bundle extras = new Bundle();
		extras.putString("com.ibm.lotus.connections.mobile.ValidPhotoTypes", validPhotoTypes);
		extras.putString("com.ibm.lotus.connections.mobile.ValidVideoTypes", validVideoTypes);
		fragment.putArguments(pageUri, fileId, entryId, type, extras);
		return fragment;
	}

	private void putArguments(Uri pageUri, String fileId,
			String entryId, int type, Bundle extras) {
		Bundle arguments;
		// Existing arguments are reused when present so keys already set are kept; the extras are
		// merged last and overwrite any equal keys.
		if (getArguments() == null) {
			arguments = new Bundle();
		} else {
			arguments = getArguments();
		}
		arguments.putString("com.ibm.lotus.connections.mobile.containerIdExtra", fileId);
		arguments.putString("com.ibm.lotus.connections.mobile.entryIdExtra", entryId);
		arguments.putInt("com.ibm.lotus.connections.mobile.typeExtra", type);
		arguments.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", pageUri);
		arguments.putAll(extras);
		setArguments(arguments);
	}

	@Override
	protected ViewGroup createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		contentView = (ViewGroup) inflater.inflate(R.layout.list_fragment, null);
		// Rows are added in batches from setCursor, so automatic notification is off and
		// notifyDataSetChanged is called once per batch.
		adapter = new MediaAdapter(getActivity(), android.R.layout.simple_list_item_1);
		adapter.setNotifyOnChange(false);
		listView = (ExtendedListView) contentView.findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setBackgroundColor(0xFF000000);
		listView.setFooterEnabled(false);
        // Row heights and the column unit are derived from this width: on a 1080 px screen where
        // 100dp is 300 px, columnUnit is 3.6.
        displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        columnUnit = (double) displayWidth / ViewUtils.dpToPx(contentView, 100.0F);
		return contentView;
	}

    @Override
    public long getFirstItemId(ExtendedListView listView, Object extra) {
        // The list's refresh hook starts a forced type-3 refresh and returns 0 as the id.
        refreshData(3, true);
        return 0;
    }

    @Override
    public long getLastItemId(ExtendedListView listView, Object extra) {
        return 0;
    }

	@Override
	protected void hideLoading() {
		super.hideLoading();
		// Gives the list the current time as its selected id once loading ends.
		listView.setSelectedId(System.currentTimeMillis());
		listView.setEmptyViewMessage(buildFavoriteItem());
		MetaData metaData = MetaDataStore.getMetaData(getPageUri().toString(),
				false);
		// Without metadata for the page, the gallery assumes there are no further pages.
		hasMore = metaData != null && metaData.getHasMoreAsBoolean();
		loading = false;
	}
	
	@Override
    protected StorableModelObject createModel() {
        return new MediaEntry();
    }
	
	@Override
	public Uri getPageUri() {
		return entryUri;
	}

	@Override
    public int getContainerId() {
        return R.id.community_media_gallery_container;
    }

	@Override
	public void setActionsEnabled(boolean isDataStale) {
		// Stale data gets refresh type 3 and fresh data type 0; both are forced.
		refreshData(isDataStale ? 3 : 0, true);
	}

	@Override
	public void refreshData(int type, boolean force) {
		// For a type-3 refresh with more than 25 items loaded, the list first jumps back to the
		// top.
		if(type == 3 && lastItemCount > Integer.parseInt("25")){
			listView.setSelection(0);
		}
		super.refreshData(type, force);
		// Besides the page data, this also refreshes the community entry for containerId3 and
		// re-checks whether media may be added.
		requestRefresh(CommunitiesProvider.getCommunityViewUri(containerId3), 
				2, force);
		refreshCanAddMedia(force);
	}

	protected void refreshCanAddMedia(boolean force) {
		CommunityUtils.checkShowMemberActions(getActivity(),
				getLoaderManager(), containerId3, new ResultCallback<Boolean>() {
					@Override
					public void onResult(Boolean result) {
						// Only a change in the result rebuilds the menu, so repeated identical
						// answers cause no redraw.
						if (!(canAddMedia == result)) {
							canAddMedia = result;
							refreshActionBar();
						}
					}

				}, force, false);
	}

	/**
	 * Rebuilds the options menu, whose add item depends on canAddMedia.
	 */
	private void refreshActionBar() {
		if (getActivity() != null) {
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	public void loadCursor(Loader<Cursor> loader, Cursor cursor){
		// The main loader with a non-null cursor clears all rows first and then falls through to
		// setCursor, so a fresh page starts from an empty adapter and a new seen-id list. The
		// other loader id appends to the existing rows.
		switch(loader.getId()){
			case R.id.community_media_gallery_container:
				if (cursor != null) {
					adapter.clear();
				}
			case R.id.community_media_gallery_loader:
				adapter.setCursor(cursor);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These are read before the default loader starts, because getSelection and refreshData
		// use the fields.
		containerId3 = getArguments().getString("com.ibm.lotus.connections.mobile.containerIdExtra");
		containerType = getArguments().getInt("com.ibm.lotus.connections.mobile.typeExtra");

		validPhotoTypes = getArguments().getString("com.ibm.lotus.connections.mobile.ValidPhotoTypes");
		validVideoTypes = getArguments().getString("com.ibm.lotus.connections.mobile.ValidVideoTypes");

		entryUri = getArguments().getParcelable("com.ibm.lotus.connections.mobile.entryUriExtra");
		entryId = getArguments().getString("com.ibm.lotus.connections.mobile.entryIdExtra");
		
		// getPageUri returns entryUri, so entryUri must be read from the arguments above before
		// these query lookups.
		photoTypeQuery = getPageUri().getQueryParameter("com.ibm.lotus.connections.mobile.PhotoType");
		videoTypeQuery = getPageUri().getQueryParameter("com.ibm.lotus.connections.mobile.VideoType");
		
		setHasOptionsMenu(true);
		initDefaultLoader();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The add item is inflated only once, so a menu that already holds it does not get a
		// duplicate.
		if (menu.findItem(R.id.menu_add) == null) {
			inflater.inflate(R.menu.add_menu, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_add: {
			Bundle args = new Bundle();
			args.putString("com.ibm.lotus.connections.mobile.containerIdExtra",
					containerId3);
			// The gallery id is the last path segment of the page URI.
			args.putString("com.ibm.lotus.connections.mobile.GalleryId", entryUri.getLastPathSegment());
			args.putString("com.ibm.lotus.connections.mobile.PhotoType", photoTypeQuery);
			args.putString("com.ibm.lotus.connections.mobile.VideoType", videoTypeQuery);
			args.putString("com.ibm.lotus.connections.mobile.ValidPhotoTypes", validPhotoTypes);
			args.putString("com.ibm.lotus.connections.mobile.ValidVideoTypes", validVideoTypes);
			
			String communityName = CommunityUtils.getCommunityTitle(getActivity(), containerId3);
			// Without a community title, the upload location is just the gallery label; otherwise
			// the formatted title and the gallery label are combined into one location string.
			if(TextUtils.isEmpty(communityName)){
				args.putString("com.ibm.lotus.connections.mobile.uploadLocationExtra", getString(R.string.media_gallery));
			}else{
				communityName = getString(R.string.file_upload_community_location, ConnectionsApplication.getUiConfig().formatText(communityName), getString(R.string.media_gallery));
				args.putString("com.ibm.lotus.connections.mobile.uploadLocationExtra", communityName);
			}

			UploadHelpers.showUploadMenuForFragment(this, args);
			return true;
		}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if(getActivity() != null){
			// The add item is visible only when import is allowed, the user may edit content or
			// was found able to add media, and camera or gallery import is allowed. menu_add must
			// already exist from onCreateOptionsMenu.
			if(ServerConfig.getCurrentInstance().isImportAllowed() &&
					(CommunityUtils.hasEditContentPermission(getActivity(), containerId3) 
							|| canAddMedia) &&
							(ServerConfig.getCurrentInstance().isImportFromCameraAllowed() ||
									ServerConfig.getCurrentInstance().isImportFromGalleryAllowed()))
			{
				menu.findItem(R.id.menu_add).setVisible(true);
			}else{
				menu.findItem(R.id.menu_add).setVisible(false);
			}			
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the upload helpers, which handle the upload started from the add
		// menu.
		UploadHelpers.handleActivityResult(getActivity(), requestCode, resultCode, data);
	}

	@Override
	protected boolean shouldSendMetrics() {
		// Records a read event for this library in the community on each call, and always allows
		// metrics.
		EventTracker.trackEventWithCommunity(getActivity(), EventTracker.MEDIA_GALLERY, "LIBRARY", "READ", entryId,
				null, null, null, containerId3, null, null, containerId3); 
		return true;
	}

	/**
	 * One display row: the entries shown side by side and the sum of their aspect ratios, which
	 * sets the row height.
	 */
	class MediaRow {
		private List<MediaEntry> entries;
		private double widthSum = 0;

		MediaRow() {
			entries = new ArrayList<MediaEntry>(5);
		}

		/**
		 * Returns the row to continue with, which is a new row when this one is full, so the
		 * caller must keep the returned value. Entries whose content stream id was already seen
		 * are skipped. A row closes only when it already has width and the new ratio would pass
		 * columnUnit, so a very wide entry still gets a row of its own. With columnUnit 3.6,
		 * ratios 1.5 and 1.5 make 3.0; adding 1.0 would give 4.0, so this row goes to the adapter
		 * and 1.0 starts the next.
		 */
		private MediaRow addEntry(MediaEntry entry) {
			if (adapter.seenIds.contains(entry.getContentStreamId()))
				return this;
			double aspectRatio = adapter.getAspectRatio(entry);
			adapter.seenIds.add(entry.getContentStreamId());
			MediaRow newRow = this;
			if (widthSum > 0 && widthSum + aspectRatio > columnUnit) {
				adapter.add(newRow);
				newRow = new MediaRow();
				newRow.widthSum += aspectRatio;
				newRow.entries.add(entry);
			} else {
				widthSum += aspectRatio;
				entries.add(entry);
			}
			return newRow;
		}

	}

	/**
	 * Adapter over MediaRow items that tracks seen content stream ids across batches and opens the
	 * pager when a thumbnail is tapped.
	 */
	@SuppressWarnings("deprecation")
	public class MediaAdapter extends ArrayAdapter<MediaRow> implements
			View.OnClickListener {

		/**
		 * Content stream ids already placed in a row; recreated whenever the adapter is empty at
		 * the start of setCursor.
		 */
		private List<String> seenIds;

		/**
		 * Width over height of the medium-size rendition; a missing dimension (0) counts as
		 * square, ratio 1.
		 */
		private double getAspectRatio(MediaEntry entry) {
			double aspect;
			int width = entry.getMedWidthAsInt();
			int height = entry.getMedHeightAsInt();
			if (width == 0 || height == 0)
				aspect = 1;
			else
				aspect = (double) width / (double) height;
			return aspect;
		}

		MediaAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		/**
		 * Appends rows built from the whole cursor. MediaRow drops entries already seen, so a
		 * cursor that repeats earlier rows only adds the new ones.
		 */
		public void setCursor(Cursor cursor) {
			int itemCount = 0;
			if(adapter.getCount() == 0){
				seenIds = new ArrayList<String>();
			}

			if (cursor != null && cursor.moveToFirst()) {
				MediaRow newRow = new MediaRow();
				do {
					// Counts every cursor row, including duplicates that add nothing.
					itemCount++;
					MediaEntry entry = (MediaEntry) createModel();
					entry.read(cursor);
					newRow = newRow.addEntry(entry);
				} while (cursor.moveToNext());
				// The last, possibly partial, row is added when it holds any entry.
				if (!newRow.entries.isEmpty()) {
					// The last, possibly partial, row is added when it holds any entry.
					adapter.add(newRow);
				}
			}
			adapter.notifyDataSetChanged();

			// Paging state is refreshed and another page is requested when the count is unchanged
			// since the last cursor, the last row is visible, or nothing is laid out yet (-1).
			// This keeps loading until the screen is filled.
			if (itemCount == lastItemCount || listView.getLastVisiblePosition() == adapter.getCount() - 1 || listView.getLastVisiblePosition() == -1) {
				MetaData metaData = MetaDataStore.getMetaData(getPageUri().toString(), false);
				hasMore = metaData != null && metaData.getHasMoreAsBoolean();
				loading = false;
    		    loadMoreIfNeeded();
            }
			lastItemCount = itemCount;
		}

		@NonNull
		@Override
		public View getView(int position, View convertView, @NonNull ViewGroup parent) {
			MediaRow row = getItem(position);
			List<MediaEntry> entries = row.entries;
			// The height makes the row fill the width exactly: item widths sum to height times
			// widthSum, with one pixel left for each gap. On a 1080 px screen, two entries of
			// ratio 1.5 give (1080 - 1) / 3.0, truncated to 359.
			int itemHeight = (int) ((displayWidth - 1
					* (entries.size() - 1)) / row.widthSum);
			// A final row with one entry narrower than the screen uses that entry's medium height
			// in dp instead of being stretched to full width.
			if (position == getCount() - 1 && entries.size() == 1){
				if(entries.get(0).getMedWidthAsInt() < displayWidth){
					itemHeight = ViewUtils.dpToPx(contentView, entries.get(0).getMedHeightAsInt());
				}
			}

			LinearLayout rowLayout;
			// Recycled row views keep their item frames, which are reset below and reused by
			// position.
			if (convertView != null) {
				rowLayout = (LinearLayout) convertView;
			} else {
				rowLayout = new LinearLayout(getActivity());
			}
			rowLayout.setLayoutParams(new AbsListView.LayoutParams(displayWidth, itemHeight));
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);

			int index = 0;
			for (MediaEntry entry : entries) {
				FrameLayout itemLayout;
				ImageView image;
				if (rowLayout.getChildAt(index) != null) {
					// if it is not null, it was already created, so it just
					// needs to be reused
					itemLayout = (FrameLayout) rowLayout.getChildAt(index);
					itemLayout.setForeground(null);
					image = (ImageView) itemLayout.findViewById(R.id.image);
					image.setImageBitmap(null);
					BitmapCache2.clearViewTag(image);
					if(itemLayout.findViewById(R.id.footer) != null){
						itemLayout.removeView(itemLayout.findViewById(R.id.footer));
					}
					itemLayout.setVisibility(View.VISIBLE);
				} else {
					itemLayout = new FrameLayout(getActivity());
					itemLayout.setPadding(1, 0, 0, 0);

					image = new ImageView(getActivity());
					image.setId(R.id.image);
					itemLayout.addView(image);
					rowLayout.addView(itemLayout);
				}
				// For example, height 359 and ratio 1.5 give a width of 538.
				int itemWidth = (int) (itemHeight * getAspectRatio(entry));
				itemLayout.setLayoutParams(new LinearLayout.LayoutParams(
						itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				image.setLayoutParams(new FrameLayout.LayoutParams(
						itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
				// The content stream id stored as the tag is what onClick sends as the entry id.
				image.setTag(entry.getContentStreamId());
				image.setOnClickListener(this);
				// Video entries get the full-size image or a placeholder, a title footer, and a
				// play or no-play overlay chosen by whether the device can play the media; other
				// entries load the medium-size image.
				if (entry.getObjectTypeId().equals(videoTypeQuery)) {
					if (entry.getFullUrl() != null) {
						BitmapCache2.display(getActivity(), entry.getFullUrl(), image, null,
								itemWidth,
								itemHeight, 
								true);
					} else {
						LayerDrawable thumb = (LayerDrawable) getResources()
								.getDrawable(R.drawable.video_thumb_back);
						image.setImageDrawable(thumb);
						image.setLayoutParams(new FrameLayout.LayoutParams(
								itemWidth, itemHeight));
					}

					RelativeLayout footer = (RelativeLayout) getActivity()
							.getLayoutInflater().inflate(
									R.layout.video_thumbnail_footer, null);
					// The footer is twice the title text size tall and sits at the bottom of the
					// item.
					int footerHeight = (int) ((TextView) footer
							.findViewById(R.id.videoTitle)).getTextSize() * 2;
					footer.setLayoutParams(new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							footerHeight,
							Gravity.BOTTOM));
					footer.setId(R.id.footer);
					((TextView) footer.findViewById(R.id.videoTitle))
							.setText(entry.getTitle());

					itemLayout.addView(footer);
					itemLayout.setForeground(getResources().getDrawable(
                            IntentUtils.canPlayMedia(getActivity(), entry.getTitle(), entry.getMimetype()) ?
								R.drawable.video_play
								: R.drawable.video_no_play));
					itemLayout.setForegroundGravity(Gravity.CENTER);
				} else {
                    BitmapCache2.display(getActivity(), entry.getMedUrl(), image, null, itemWidth,
                            itemHeight, true);
				}
				index++;
			}
			// hide the unused item views
			while (index < rowLayout.getChildCount()) {
				// Item frames left over from a longer recycled row are hidden rather than removed.
				rowLayout.getChildAt(index).setVisibility(View.GONE);
				index++;
			}
			// Drawing the last row while more pages exist starts the next load.
			if(hasMore && !loading && position == getCount()-1){
				loadMoreIfNeeded();
			}
			return rowLayout;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), MediaPagerActivity.class);
			intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", (String) v.getTag());
			intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra",
					containerId3);
			intent.putExtra("com.ibm.lotus.connections.mobile.VideoType",
					videoTypeQuery);
			intent.putExtra("com.ibm.lotus.connections.mobile.typeExtra", containerType);
			intent.putParcelableArrayListExtra("tags",
					(ArrayList<MediaEntry>) mediaEntries);
			intent.setData(entryUri);
			startActivity(intent);
		}
	}
}
