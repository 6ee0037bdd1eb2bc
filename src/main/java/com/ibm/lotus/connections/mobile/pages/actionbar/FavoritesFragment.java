/*
 * Shows the user's favorites as a swipeable list read from the favorites content provider URI,
 * newest first by the TIMEMILLIS column. Each row is bound from an EasyNavItem: a title, formatted
 * with the file label for file targets, an optional "last viewed" line, and an icon found through
 * a chain of local and remote lookups. Swiping removes a favorite and offers undo through a
 * snackbar, and the options menu can delete every favorite at once. A data-set observer on the
 * adapter invalidates the options menu whenever rows change, so the clear item's visibility tracks
 * whether the list is empty.
 */
package com.ibm.lotus.connections.mobile.pages.actionbar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.favorites.EasyNavItem;
import com.ibm.lotus.connections.mobile.homescreen.model.NavigationItem;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.FavoritesHelper;
import com.ibm.lotus.connections.mobile.pages.ServiceIconResolver;
import com.ibm.lotus.connections.mobile.pages.files.FileDetails;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.services.UriRouter;
import com.ibm.lotus.connections.mobile.support.BitmapCache2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.PullToRefreshRecyclerView;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.DateUtils2;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.model.StorableModelObject;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class FavoritesFragment extends BaseListFragment {
	private static final String COPYRIGHT = 
		"Licensed Materials - Property of Acme Software, 5724-S68, Copyright Acme Software 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";
	 /**
	  * Maps an item's image name to the drawable name to look up instead; names not in the map are
	  * used unchanged by resolveIconName.
	  */
	 final Map<String, String> iconAliases = new HashMap<String, String>() {
		{
			put("ideation_main_white", "chickselector_ideation_blog");
		}
	};
	 
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		onCursorLoaded(loader, data);
	}
	
	@Override
	protected boolean isSwipeEnabled() {
		return true;
	}
	
	@Override
	protected void onItemSwiped(StorableModelObject obj) {
		final EasyNavItem easyNavItem = (EasyNavItem) obj;
		// The removed item is held in the final local so the undo action can add the same object
		// back.
		FavoritesHelper.removeFavoriteWithToast(easyNavItem.getIntentAsIntent(), false);
		
		Snackbar.make(getActivity().findViewById(R.id.content_frame), R.string.favorite_removed, Snackbar.LENGTH_LONG)
			.setAction(R.string.undo, new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
			    	FavoritesHelper.addFavorite(easyNavItem, false);
			    }
			}).show();
	}

	@Override
	protected String getSortOrder() {
		// Newest first: the largest stored TIMEMILLIS value comes at the top.
		return "TIMEMILLIS DESC";
				
	}
	
	@Override
	protected int getLayoutResource() {
		return R.layout.recycler_fragment;
	}
	
	@Override
	protected boolean shouldShowOptionsMenu() {
		return true;
	}
	
	@Override
	public int getContainerId() {
		return R.id.favorites_container;
	}
	
	@Override
	protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		ViewGroup ret = super.createContentView(inflater, parent, savedInstanceState);
		PullToRefreshRecyclerView prlv = (PullToRefreshRecyclerView)ret.findViewById(android.R.id.list);
		
		prlv.setHeaderEnabled(false);
		// Without this observer the clear-favorites item would keep the visibility it had when the
		// menu was last prepared.
		adapter.registerDataSetObserver(new DataSetObserver() {

		    @Override public void onChanged() {
		        super.onChanged();
		        refreshOptionsMenu();
		    }
		});
		
		return ret;
	}
	
	@Override
	public String getTitle3() {
		return getString(R.string.coachmark_nav_favorites_title);
	}

	@Override
	public void bindItem(StorableModelObject object, View view) {

		EasyNavItem navItem = (EasyNavItem)object;
		
		Uri uri = null;
		String className = null;
		if(navItem != null && navItem.getIntentAsIntent() != null) {
			uri = navItem.getIntentAsIntent().getData();
			if(navItem.getIntentAsIntent().getComponent() != null) {
				className = navItem.getIntentAsIntent().getComponent().getClassName();
			} 
		}
		
		
		// A favorite counts as a file when its data URI routes to the "files" service or its
		// intent targets the FileDetails activity; either one selects the file label format.
		if((uri != null && "files".equals(UriRouter.resolveUrl(uri))) || (className!=null && FileDetails.class.getName().equals(className))) {
			((TextView)view.findViewById(R.id.itemTitle)).setText(ConnectionsApplication.getUiConfig().formatLabel(navItem.getLabelAsString(), "file"));
		} else {
			((TextView)view.findViewById(R.id.itemTitle)).setText(navItem.getLabelAsString());
		}
		TextView itemContent =(TextView)view.findViewById(R.id.itemContent);
		// A stored time of zero or less hides the second line rather than showing it empty.
		if(navItem.getTimeMillisAsLong() > 0) {
			itemContent.setVisibility(View.VISIBLE);
			itemContent.setText(getString(R.string.last_viewed, formatTimestamp(view.getContext(), navItem.getTimeMillisAsLong())));
		} else {
			itemContent.setVisibility(View.GONE);
		}

		ImageView i = (ImageView)view.findViewById(R.id.itemIcon);
		loadIcon(i, navItem);

	}

	/**
	 * Tries, in order, a profile photo for PROFILE or CONTACT icons, the drawable named by the
	 * item's image, the drawable named by the resolver's icon name, and then a remote download;
	 * any exception along the way leaves the default icon. For example, an image of
	 * "ideation_main_white" is first aliased to "chickselector_ideation_blog" before the drawable
	 * lookup.
	 */
	protected void loadIcon(ImageView iconView, NavigationItem navigationItem) {
		iconView.setVisibility(View.VISIBLE);
		try {
			String iconName = ServiceIconResolver.iconNameForIntent(((EasyNavItem)navigationItem).getIntentAsIntent(), iconView.getContext());
			if( "PROFILE".equals(iconName) || "CONTACT".equals(iconName)){		
				// The id is derived from the intent data's last path segment; a missing data URI
				// throws and ends in the default icon.
				String empId = ProfileHelper.extractLastSegment(getItemPath(navigationItem));
				ProfileHelper.loadProfilePhoto(iconView, empId);
			}else{
			
				String resStr = resolveIconName(navigationItem.getImage());
				int resourceId = iconView.getContext().getResources().getIdentifier(resStr, "drawable", iconView.getContext().getPackageName());
				// getIdentifier returns 0 when no drawable has that name, which is the signal to
				// fall through to the next source.
				if(resourceId == 0) {
					resStr = resolveIconName(iconName);
					resourceId = iconView.getContext().getResources().getIdentifier(resStr, "drawable", iconView.getContext().getPackageName());
				}
				if(resourceId == 0) {
					loadRemoteIcon(iconView, navigationItem);
				} else {
					iconView.setImageResource(resourceId);
				}
			}
		} catch(Exception e) {
			iconView.setImageResource(getDefaultIcon());
		}
	}
	
	private String resolveIconName(String iconName) {
		String ret = iconAliases.get(iconName);
		// A null or empty alias falls back to the given name, which may itself be null.
		return TextUtils.isEmpty(ret) ? iconName : ret;
	}

	
	private String getItemPath(NavigationItem item){
		return ((EasyNavItem)item).getIntentAsIntent().getData().getLastPathSegment();
	}

	protected void loadRemoteIcon(ImageView iconView, NavigationItem navigationItem) {
		iconView.setVisibility(View.VISIBLE);
		// The default icon is shown first so the view has an image while the download runs or when
		// the item has no image URL.
		iconView.setImageResource(getDefaultIcon());
		String url = navigationItem.getImage();
		if(!TextUtils.isEmpty(url)) {
			// URI.create throws IllegalArgumentException on a malformed string; when called from
			// loadIcon that lands in its catch and shows the default icon.
			URI uri = URI.create(url);
			
			// For an absolute URL everything after the authority, such as path and query, is kept
			// and prefixed with the current server's scheme and authority, so an icon saved under
			// another host loads from the configured server; a relative URL is appended after a
			// slash to the homepage service URL.
			if(uri.isAbsolute()) {
				// absolute url: just normalize the scheme, host and port
				URI correctServer = ServerConfig.getCurrentInstance().getServerUri();
				int startOfAuthority = url.indexOf(uri.getAuthority());
				url = correctServer.getScheme() + "://" + correctServer.getAuthority() + 
						url.substring(startOfAuthority + uri.getAuthority().length());
			} else { 
				url = ServerConfig.getCurrentInstance().getServiceUrl("homepage")+"/"+url;
			}
			
			BitmapCache2.display(iconView.getContext(), url, iconView, null);
		}
	}
	int getDefaultIcon() {
		return R.drawable.chickselector_default_app;
	}

	/**
	 * Does nothing, so sort or refresh requests leave the list as the loader supplied it.
	 */
	@Override
	public void requestRefreshWithSort(Uri uri, int sort, boolean ascending, int page) { }
	
	@Override 
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.favorite_menu, menu);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem clear = menu.findItem(R.id.menu_clear_favorites);
		// Hidden when the adapter has no rows; the observer registered in createContentView
		// triggers this again on every data change.
		clear.setVisible(!adapter.isEmpty());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		if(item.getItemId() == R.id.menu_clear_favorites) {
			ContentResolver cr = getActivity().getContentResolver();
			// A null selection deletes all rows at the favorites URI; returning true marks the
			// menu item as handled so it is not passed on.
			cr.delete(ConnectionsServicesProvider.favoritesUri, null, null);
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item); 
		}
		
		return ret;
	}
	
	@Override
	protected StorableModelObject createModel() {
		return new EasyNavItem();
	}
	
	@Override
	protected int getItemLayout() {
		return R.layout.list_item_favorite;
	}

	@Override
	public Uri getPageUri() {
		return ConnectionsServicesProvider.favoritesUri;
	}

	@Override
	public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
		super.onCursorLoaded(loader, cursor);
		// show the empty state when the cursor has no rows
		if (cursor!=null && cursor.getCount()==0) {
			listView.setSelectionFromTop(R.drawable.empty_favorite,
											R.string.navigation_add_favorite_content,
											R.string.navigation_add_favorite_description);
		}
	}

	public static String formatTimestamp(Context context, long timestamp) {
		
		String ret = null;
		
		// Today and yesterday get fixed strings; anything older is shown as a date with an
		// abbreviated month name.
		if(DateUtils.isToday(timestamp)) {
			ret = context.getString(R.string.favorites_today);
		} else if(DateUtils2.isYesterday(timestamp, false)) {
			ret = context.getString(R.string.favorites_yesterday);
		} else {
			ret = DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_ABBREV_MONTH).toString();
		}
		
		return ret;
	}
	
	@Override
	public void onItemClick(ExtendedListView lv, View v, int position, long id) {
		// The list item at the position is a cursor row; readModel turns it into an EasyNavItem
		// whose stored intent is launched.
		Cursor c = (Cursor)lv.getItemAtPosition(position);
		EasyNavItem fav = (EasyNavItem)readModel(c);
		LotusUtils.startActivitySafely(getActivity(), fav.getIntentAsIntent());
	}
	
	@Override
	protected String getEmptyMessage() {
		return getResources().getString(R.string.navigation_add_favorite_description);
	}
	
}
