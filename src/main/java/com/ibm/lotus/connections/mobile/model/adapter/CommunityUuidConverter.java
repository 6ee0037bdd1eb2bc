/*
 * Normalizes community references to their UUID when reading keys, pulling the communityUuid query
 * parameter out of URL-like text. Keys written back and database values pass through as plain TEXT
 * unchanged.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;

public class CommunityUuidConverter implements StorableColumn<String> {
	public static final CommunityUuidConverter INSTANCE = new CommunityUuidConverter();
	
	public CommunityUuidConverter() {
	    super();
	}

	@Override
	public String fromKey(String key) {
		return extractCommunityUuid(key);
	}

	@Override
	public String toKey(String value) {
		return passThrough(value);
	}
	
    /**
     * Returns the communityUuid query parameter when the value is a URL
     * that carries one; otherwise returns the value unchanged.
     */
    public String extractCommunityUuid(String json) {
        String communityUuid;
        if (json == null) {
            communityUuid = null;
        } else {
            String temp;
            // getQueryParameter throws UnsupportedOperationException for opaque URIs such as
            // "mailto:x", so the catch turns that case into a fallback to the raw value.
            try {
                Uri uri = Uri.parse(json);
                temp = uri.getQueryParameter("communityUuid");
            } catch (Exception e) {
                /* temp will be null */
                temp = null;
            }
            communityUuid = temp != null ? temp : json;
        }
        return communityUuid;
    }

	public String passThrough(String key) {
        return key;
    }

    public String readObject(Cursor cursor, int index, StorableModelObject model) {
        return cursor.getString(index);
    }

    public void fillValues(String value, String column, ContentValues cv, StorableModelObject model) {
        cv.put(column, value);
    }

    public String getTableName() {
        return "TEXT";
    }

}
