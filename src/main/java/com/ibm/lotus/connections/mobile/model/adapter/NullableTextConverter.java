/*
 * Stores strings in a TEXT column and treats empty text as SQL NULL on write. Keys pass through
 * the overridable toStoredText and fromStoredText hooks, which return the text unchanged here.
 * Subclasses such as LocalizedTextConverter override them to rewrite incoming keys.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;

public class NullableTextConverter implements StorableColumn {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    public static NullableTextConverter INSTANCE =  new NullableTextConverter();
    
    @Override
    public String toKey(Object element) {
        return fromStoredText((String)element);
    }

    @Override
    public void fillValues(Object element, String columnName, ContentValues values, StorableModelObject model) {
        writeText((String)element, columnName, values, model);
    }

    @Override
    public Object readObject(Cursor cursor, int colIndex, StorableModelObject model){
        return readText(cursor, colIndex, model);
    }

    @Override
    public Object fromKey(String value) {
        return toStoredText(value);
    }

    /**
     * Hook that fromKey applies to incoming keys; it is the identity here.
     */
    public String toStoredText(String value){
        return value;
    }
    
    public String fromStoredText(String value) {
        return value;
    }
    
    public String readText(Cursor cursor, int colIndex, StorableModelObject model){
        // An SQL NULL comes back as null, so empty strings written by writeText read back as null,
        // not "".
        return cursor.getString(colIndex);
    }
    
    public void writeText(String item, String columnName, ContentValues values, StorableModelObject model){
        // A null item leaves the column out of values entirely, unlike an empty string, which is
        // put as NULL.
        if(item != null){
            if(item.length() == 0)
                item = null;
            values.put(columnName, item);
        }
    }

    @Override
    public String getTableName() {
        return "TEXT";
    }
    
    
}
