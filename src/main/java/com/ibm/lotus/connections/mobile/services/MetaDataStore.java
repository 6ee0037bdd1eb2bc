/*
 * Reads and writes per-URI rows of a meta_data table in the local SQLite store, holding paging
 * data, sort order, an error flag and the updated and accessed times for each URI. Reads resolve
 * the table from the account encoded in the URI or from an account id. writeValues instead
 * resolves it through DataProvider.getAccountKey, updates rows matched by URI, and inserts only
 * when asked. The single-field setters write only their own column, leaving the row's other stored
 * fields as they are.
 */
package com.ibm.lotus.connections.mobile.services;

import android.content.ContentValues;
import android.database.Cursor;
import org.sqlite.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.db.LocalStoreHelper;
import com.ibm.lotus.connections.mobile.model.MetaData;
import com.ibm.lotus.connections.mobile.providers.DataProvider;

public abstract class MetaDataStore
{
	/**
	 * Returns the stored row for the URI, or null when there is none and createAndWrite is false.
	 * With createAndWrite, a fresh entry with hasMore set is inserted and returned.
	 */
	public static MetaData getMetaData(String uri, boolean createAndWrite)
	{
		MetaData meta = null;
		LocalStoreHelper helper = LocalStoreHelper.getInstance();
		
		String table = DataProvider.getAccountTable("meta_data", Uri.parse(uri));
		String selection = "URI=?";
    	String[] selectionArgs = new String[]{ uri };

		SQLiteDatabase db = helper.getReadableDatabase();
    	Cursor c = db.query(table, null, selection, selectionArgs, null, null, null);
    	if (c != null)
    	{
    		try
    		{
	    		if (c.moveToFirst())
	    		{
	    			meta = new MetaData();
	    			meta.read(c);
	    		}
	    		else if (createAndWrite)
	    		{
	    			meta = new MetaData();
	    			meta.setUri(uri);
	    			meta.setHasMore(true);
	    			
	    			// Write the new meta data.
	    			db = helper.getWritableDatabase();
	    			db.insert(table, null, meta.getContentValues());
	    		}
    		}
    		finally
    		{
    			// Closed in finally so the cursor is released even when reading or inserting
    			// throws.
    			c.close();
    		}
    	}
    	
    	return meta;
	}

	public static MetaData createMetaData(String uri)
	{
		MetaData meta = new MetaData();
		meta.setUri(uri);
		meta.setHasMore(true);
		
		// An existing row with this URI is updated; otherwise a new row is inserted.
		MetaDataStore.writeValues(uri, meta.getContentValues(), true);

		return meta;
	}
	
	public static void saveMetaData(MetaData meta)
	{
		// The updated time is stamped here, and ACCESSED is removed so this save does not
		// overwrite the access time recorded by setAccessedTime.
		meta.setUpdated(System.currentTimeMillis());
		
		ContentValues values = meta.getContentValues();
		values.remove("ACCESSED");
		
		MetaDataStore.writeValues(meta.getUri(), values);
	}
	
	public static MetaData createSortedMetaData(String uri, int sortOrder)
	{
		MetaData meta = new MetaData();
		meta.setUri(uri);
		meta.setSortOrder(sortOrder);
		meta.setHasMore(true);
		meta.setAccessed(System.currentTimeMillis());
		
		// Without insertIfMissing this only updates an existing row for the URI; no row is
		// inserted when none exists.
		MetaDataStore.writeValues(uri, meta.getContentValues());

		return meta;
	}
	
	public static void setUpdatedTime(String uri, long time)
	{
		ContentValues values = new ContentValues();
		values.put("UPDATED", time);
		
		MetaDataStore.writeValues(uri, values);
	}
	
	public static void setHasError(String uri, boolean hasError)
	{
		ContentValues values = new ContentValues();
		values.put("HASERROR", hasError);
		
		MetaDataStore.writeValues(uri, values);
	}
	
	public static void setAccessedTime(String uri, long time)
	{
		ContentValues values = new ContentValues();
		values.put("ACCESSED", time);
		
		MetaDataStore.writeValues(uri, values);
	}
	
	public static Cursor queryMetaData(long accountId, String[] projection)
	{
		LocalStoreHelper helper = LocalStoreHelper.getInstance();
		
		String table = DataProvider.getAccountTableName("meta_data", accountId);

		SQLiteDatabase db = helper.getReadableDatabase();
		// Rows come back ordered by ACCESSED ascending, least recently accessed first; the caller
		// owns the returned cursor and must close it.
		return db.query(table, projection, null, null, null, null, "ACCESSED");
	}
	
	public static void deleteMetaData(String uri, long accountId)
	{
    	LocalStoreHelper helper = LocalStoreHelper.getInstance();
    	SQLiteDatabase db = helper.getWritableDatabase();

    	// Delete the data for this uri.
		String table = DataProvider.getAccountTableName("meta_data", accountId);
		String where = "URI=?";
    	String[] whereArgs = new String[]{ uri };

    	db.delete(table, where, whereArgs);
	}
	
	public static void resetUpdatedTime(long accountId)
	{
		// With no where clause, every row of the account's table gets UPDATED set to 0.
		ContentValues values = new ContentValues();
    	values.put("UPDATED", 0);

    	LocalStoreHelper helper = LocalStoreHelper.getInstance();
		SQLiteDatabase db = helper.getWritableDatabase();
		
		String table = DataProvider.getAccountTableName("meta_data", accountId);
		db.update(table, values, null, null);
	}
	
	private static void writeValues(String uri, ContentValues values)
	{
		writeValues(uri, values, false);
	}
	
	/**
	 * With insertIfMissing, a new row is inserted when no row with this URI was updated.
	 */
	private static void writeValues(String uri, ContentValues values, boolean insertIfMissing)
	{
		LocalStoreHelper helper = LocalStoreHelper.getInstance();
		
		String table = DataProvider.getAccountKey("meta_data");
		// When no table key is returned, the write is skipped without any error.
		if (table != null)
		{
			SQLiteDatabase db = helper.getWritableDatabase();
			
			String where = "URI=?";
	    	String[] whereArgs = new String[]{ uri };
			// update returns the number of rows changed, so 0 means no row with this URI exists
			// yet.
			if (db.update(table, values, where, whereArgs) == 0 && insertIfMissing)
				db.insert(table, null, values);
		}
	}
	
	public static String getPagingToken(Uri uri)
	{
		MetaData meta = getMetaData(uri.toString(), false);

		// Falls back to "0" when there is no stored row or the row holds no paging token.
		if ((meta != null) && (meta.getPagingData4() != null))
			return meta.getPagingData4();
		else
			return Integer.toString(0);
	}
}
