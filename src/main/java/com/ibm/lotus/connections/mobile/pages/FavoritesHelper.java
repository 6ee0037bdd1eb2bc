/*
 * Reads and writes favorite rows through the content resolver at the provider's favorites URI,
 * matched on their INTENT or LABEL column. Writes run on an AsyncTask. Null values mean delete;
 * otherwise a matching row is updated or, if allowed, a new row is inserted. An optional toast
 * reports success on the main thread. findFavorite instead queries on the caller's thread.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.favorites.EasyNavItem;
import com.ibm.lotus.connections.mobile.model.adapter.IntentAdapter;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;

public class FavoritesHelper {

	private static void saveAsync(final Uri uri,
			final ContentValues values,
			final String selection,
			final String[] selectionArgs,
			final boolean insertIfMissing) {
		saveAsyncWithToast(uri, values, selection, selectionArgs, insertIfMissing, 0);
	}
	
	/**
	 * Passing 0 for stringIdToDisplay turns the toast off.
	 */
	private static void saveAsyncWithToast(final Uri uri,
			final ContentValues values,
			final String selection,
			final String[] selectionArgs,
			final boolean insertIfMissing,
			final int stringIdToDisplay) {

		new AsyncTask<Void, Void, Integer>(){
			// The result is the number of rows changed: the update count when a match exists, the
			// delete count when values is null, otherwise 1 after an insert, or 0 when
			// insertIfMissing is false. For example, saving with no matching row and
			// insertIfMissing true inserts a row and returns 1.
			protected Integer applyChange(Void... params) {
				ContentResolver cr = ConnectionsApplication.getAppContext().getContentResolver();
				if (values != null) {
					Cursor c = null;
					try {
						c = cr.query(uri, null, selection, selectionArgs, null);
						// The query only checks for a match, and the cursor is closed in finally
						// even when update or insert throws.
						if (c != null && c.moveToFirst()) {
							return cr.update(uri, values, selection, selectionArgs);
						} else if (insertIfMissing) {
							cr.insert(uri, values);
						}
						return insertIfMissing ? 1 : 0;
					} finally {
						if (c != null) {
							c.close();
						}
					}
				} else {
					return cr.delete(uri, selection, selectionArgs);
				}
			}
			
			protected void showResult(Integer result) {
				super.onPostExecute(result);
				// A toast appears only when at least one row changed. Removing a label that
				// matches nothing deletes 0 rows and shows nothing.
				if (result > 0 && stringIdToDisplay != 0) {
					Toast.makeText(ConnectionsApplication.getAppContext(),
							stringIdToDisplay, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected Integer doInBackground(Void... params) {
				return applyChange(params);
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				showResult(result);
			}
		}.execute((Void[]) null);
	}
	
	public static void addFavorite(EasyNavItem item, boolean showNotification) {
		// The timestamp is set before getContentValues is called, so the stored row carries it.
		item.setTimeMillis(System.currentTimeMillis());
		saveAsyncWithToast(ConnectionsServicesProvider.favoritesUri,
				item.getContentValues(),
				intentSelection(),
				new String[] { item.getIntent() },
				true,
				showNotification ? R.string.added_favorite : 0);
	}

	public static void removeFavoriteByLabel(String key) {
		saveAsyncWithToast(ConnectionsServicesProvider.favoritesUri,
				null,
				labelSelection(),
				new String[] { key },
				false,
				R.string.removed_favorite);
	}
	
	public static void removeFavorite(Intent intent) {
		removeFavoriteWithToast(intent, true);
	}
	
	public static void removeFavoriteWithToast(Intent intent, boolean showNotification) {
		saveAsyncWithToast(ConnectionsServicesProvider.favoritesUri,
				null,
				intentSelection(),
				new String[] { IntentAdapter.INSTANCE.intentToString(intent) },
				false,
				showNotification ? R.string.removed_favorite : 0);
	}

	/**
	 * Runs on the calling thread. It returns null when no row holds the intent's string form,
	 * otherwise an item filled from the first match.
	 */
	public static EasyNavItem findFavorite(Context context, Intent intent) {
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(ConnectionsServicesProvider.favoritesUri,
				null,
				intentSelection(),
				new String[] { IntentAdapter.INSTANCE.intentToString(intent) },
				null);
		EasyNavItem item = null;
		try {
			if (c.moveToFirst()) {
				item = new EasyNavItem();
				item.read(c);
			}
		} finally {
			c.close();
		}
		return item;
	}
	
	/**
	 * Saves an updated EasyNavItem in place, e.g. the title or timestamp.
	 * @param item the item
	 */
	public static void saveFavorite(EasyNavItem item) {
		ContentValues values = item.getContentValues();
		// Setting TIMEMILLIS in the values means each save also refreshes the stored time.
		values.put("TIMEMILLIS", System.currentTimeMillis());
		saveAsync(ConnectionsServicesProvider.favoritesUri,
				values,
				intentSelection(),
				new String[] { item.getIntent() },
				true);
	}
	
	private static String intentSelection() {
		return "INTENT=?";
	}
	
	private static String labelSelection() {
		return "LABEL=?";
	}

	/**
	 * Copies only the component, data and extras, so action, categories and flags are not carried
	 * over. The data is re-parsed from its string form.
	 */
	public static Intent copyIntent(Intent intent) {
		Intent copy = new Intent();
		copy.setComponent(intent.getComponent());

		if (intent.getData() != null) {
			copy.setData(Uri.parse(intent.getDataString()));
		}
		if (intent.getExtras() != null) {
			copy.putExtras(intent.getExtras());
		}
		return copy;
	}
}
