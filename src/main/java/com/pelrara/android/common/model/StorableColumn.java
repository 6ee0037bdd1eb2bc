/*
 * Maps a value of type S to a database table: converts it to and from a string key, reads it from
 * a Cursor column and writes it into ContentValues.
 */
package com.pelrara.android.common.model;

import android.content.ContentValues;
import android.database.Cursor;

public interface StorableColumn<S> {
	public String getTableName();
	
	public String toKey(S value);
	
	public S fromKey(String key);
	
	public S readObject(Cursor cursor, int key, StorableModelObject parent);
	
	public void fillValues(S value, String key, ContentValues values, StorableModelObject parent);
}
