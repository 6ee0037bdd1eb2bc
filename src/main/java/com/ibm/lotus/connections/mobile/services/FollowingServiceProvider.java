/*
 * Maps the URIs for followed profiles, communities, activities and blogs to a service name,
 * request parameters, one shared cache key and a Feed of FollowingRecord. Each mapping uses the
 * match codes of FollowingProvider's URI matcher. After a page is loaded, handleResult stores the
 * entries. For profile, community and activity lists it then starts a background refresh for each
 * followed item that is not yet in the local store. Paging uses a fixed server page size of 100.
 */
package com.ibm.lotus.connections.mobile.services;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.following.model.FollowingRecord;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.providers.FollowingProvider;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.pelrara.android.common.model.ModelObject;

import java.util.List;

public class FollowingServiceProvider extends BaseDataService {

	public static final String TAG = FollowingServiceProvider.class.getSimpleName();

	@Override
	public String getServiceName(Uri uri) {
		// null is returned for codes not listed here, such as 1, 3 or 7, and for URIs that match
		// nothing.
		String serviceName = null;
		switch (FollowingProvider.getUriMatcher().match(uri)) {
			case 0:
			case 2:
				serviceName = "profiles";
				break;
			case 4:
			case 5:
			case 6:
				serviceName = "communities";
				break;
			case 8:
			case 9:
			case 10:
			case 11:
				serviceName = "activities";
				break;
			case 12:
			case 13:
			case 14:
			case 15:
				serviceName = "blogs";
				break;
			default:
				break;
		}
		return serviceName;

	}

	@Override
	public Bundle getBundle(Uri uri, Bundle bundle) {
		// The parent's bundle is built first, and these keys are added on top of it.
		bundle = super.getBundle(uri, bundle);
		switch (FollowingProvider.getUriMatcher().match(uri)) {
			case 0:
			case 2:
				bundle.putString("source", "profiles");
				bundle.putString("type", "profile");
				break;
			case 4:
			case 6:
				bundle.putString("source", "communities");
				bundle.putString("type", "community");
				break;
			// Code 5 also passes the last path segment as "resource", so a URI ending in /abc
			// sends resource=abc. Codes 9 and 11 do the same for activities.
			case 5:
				bundle.putString("source", "communities");
				bundle.putString("type", "community");
				bundle.putString("resource", uri.getLastPathSegment());
				break;
			case 8:
			case 10:
				bundle.putString("source", "activities");
				bundle.putString("type", "activity");
				break;
			case 9:
			case 11:
				bundle.putString("source", "activities");
				bundle.putString("type", "activity");
				bundle.putString("resource", uri.getLastPathSegment());
				break;
			case 12:
			case 13:
				bundle.putString("source", "blogs");
				bundle.putString("type", "blog");
				break;
			default:
				break;
		}
		return bundle;
	}
	

	@Override
	public String getCacheKey(Uri uri) {
		// Every matched code, across all four kinds, gets the same cache key. Followed profiles,
		// communities, activities and blogs therefore share one cache entry.
		String cacheKey = null;
		switch (FollowingProvider.getUriMatcher().match(uri)) {
			case 0:
			case 1:
			case 2:

			case 4:
			case 5:
			case 6:

			case 8:
			case 9:
			case 10:

			case 12:
			case 13:
			case 14:
				cacheKey = "/follow/atom/resources";
				break;
			default:
				break;
		}
		return cacheKey;
	}

	@Override
	public ModelObject createModel(Uri uri) {
		ModelObject modelObject = null;
		switch (FollowingProvider.getUriMatcher().match(uri)) {
			case 0:
			case 1:
			case 2:

			case 4:
			case 5:
			case 6:

			case 8:
			case 9:
			case 10:

			case 12:
			case 13:
			case 14:
				// Each listed code is parsed into a feed of FollowingRecord entries, whatever kind
				// of item is followed.
				modelObject = new Feed<FollowingRecord>(FollowingRecord.class);
				break;
			default:
				break;
		}
		return modelObject;
	}

	@Override
	public PagingSyncHelper createConfig(Uri uri, Bundle args) {
		// The helper is built with false and null arguments, and only the page size is overridden.
		// Every request asks for 100 entries, whatever the URI or extras.
		PagingSyncHelper helper = new PagingSyncHelper(false, null, null, null, null, false, (String[]) null) {

			@Override
			protected int getServerPageSize(Uri uri, Bundle extras) {
				return 100;
			}

		};
		return helper;
	}

	@Override
	protected void handleResult(DataService dataService, int id, Uri uri, Bundle args, ModelObject modelObject, List<?> saved) {
		// The entries are stored first, and the missing-item fetch then runs over the same saved
		// list. Codes such as 5, 9, 11 and the blog codes are only stored.
		dataService.updateEntries(id, uri, modelObject, saved);
		switch (FollowingProvider.getUriMatcher().match(uri)) {
			case 0:
			case 2:
				// For codes 0 and 2, each saved entry id is looked up under
				// ProfilesProvider.profilesUri. Communities and activities follow the same pattern
				// with their own base URIs.
				fetchMissingEntries(dataService, saved, ProfilesProvider.profilesUri, uri);
				break;
			case 4:
			case 6:
				fetchMissingEntries(dataService, saved, CommunitiesProvider.communitiesUri, uri);
				break;
			case 8:
			case 10:
				fetchMissingEntries(dataService, saved, ActivitiesProvider.ACTIVITIES_URI, uri);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Starts a server refresh for every followed entry that is not stored locally yet.
	 */
	private void fetchMissingEntries(DataService dataService, List<?> saved, Uri typeUri, Uri notifyUri) {
		// A null saved list does nothing, and an empty list loops zero times.
		if (saved != null) {
			Context context = ConnectionsApplication.getAppContext();
			for (Object object : saved) {
				// Every saved element must be an Entry. Otherwise the cast throws
				// ClassCastException and the remaining entries are skipped.
				Entry oneEntry = (Entry) object;
				Uri entryUri = Uri.withAppendedPath(typeUri, oneEntry.getId());
				// Only the ID column is requested because just the row count matters. For example,
				// typeUri .../communities with id abc queries .../communities/abc.
				Cursor cursor = dataService.getContentResolver().query(entryUri, new String[] { "ID" }, null, null, null);
				// A null cursor counts as missing, so that item is fetched from the server.
				boolean exists = cursor != null && cursor.getCount() > 0;
				if (cursor != null) {
					// The cursor is closed before any service is started, so no cursor stays open
					// into the next iteration.
					cursor.close();
				}
				if (!exists) {
					// Refresh mode 2 and the periodic-sync flag true go to the service's
					// createIntent. The following-list URI travels along in the notifyUri extra.
					Intent intent = dataService.createIntent(context, entryUri, 2, true);
					intent.putExtra("notifyUri", notifyUri);
					context.startService(intent);
				}
			}
		}
	}

}
