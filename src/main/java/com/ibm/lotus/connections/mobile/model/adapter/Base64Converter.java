/*
 * Stores a byte array in a BLOB column and converts it to and from a Base64 string key. Database
 * reads and writes pass the raw bytes through unchanged, so only toKey and fromKey encode or
 * decode. One shared INSTANCE serves all callers.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;

import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;

public class Base64Converter implements StorableColumn<byte[]> {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    public static Base64Converter INSTANCE =  new Base64Converter();
    
    @Override
    public byte[] readObject(Cursor cursor, int colIndex, StorableModelObject model) {
        return readBlob(cursor, colIndex, model);
    }

    @Override
    public byte[] fromKey(String element) {
        return decodeBase64(element);
    }
    
    public byte[] decodeBase64(String value) {
        // Null or empty text gives null rather than an empty array, and malformed Base64 makes
        // Base64.decode throw IllegalArgumentException.
        return TextUtils.isEmpty(value) ? null : Base64.decode(value, Base64.DEFAULT);
    }
    
    public byte[] readBlob(Cursor cursor, int colIndex, StorableModelObject model) {
        return cursor.getBlob(colIndex);
    }
    
    @Override
    public String toKey(byte[] element) {
        // Flag 0 equals Base64.DEFAULT, the flag decodeBase64 uses, so a key produced here decodes
        // back to the same bytes.
        return element == null ? null : Base64.encodeToString(element, 0);
    }

    @Override
    public void fillValues(byte[] element, String columnName, ContentValues values, StorableModelObject model) {
        values.put(columnName, element);
    }

    @Override
    public String getTableName() {
        return "BLOB";
    }
}
