/*
 * Maps a PropertySheetTemplate to and from its string form. toKey and fillValues use toString,
 * fromKey builds a fresh template and has it parse the key, and readObject builds one that reads
 * itself from the cursor. The column type it reports is "STRING".
 */
package com.ibm.lotus.connections.mobile.model.adapter;

import android.content.ContentValues;
import android.database.Cursor;

import com.ibm.lotus.connections.mobile.doclibrary.model.PropertySheetTemplate;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;

public class PropertySheetTemplateConverter implements StorableColumn {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    public static PropertySheetTemplateConverter INSTANCE =  new PropertySheetTemplateConverter();
    
    @Override
    public String toKey(Object element) {
        return formatTemplate((PropertySheetTemplate)element);
    }

    @Override
    public void fillValues(Object element, String columnName, ContentValues values, StorableModelObject model) {
        writeTemplate((PropertySheetTemplate)element, columnName, values, model);
    }

    @Override
    public Object readObject(Cursor cursor, int colIndex, StorableModelObject model){
        return readTemplate(cursor, colIndex, model);
    }

    @Override
    public Object fromKey(String value) {
        return parseTemplate(value);
    }

    @Override
    public String getTableName() {
        return "STRING";
    }

    public PropertySheetTemplate parseTemplate(String value) {
        PropertySheetTemplate t = new PropertySheetTemplate();
        t.parse(value);
        return t;
    }
    
    public String formatTemplate(PropertySheetTemplate value){
        // A null template throws NullPointerException here, whereas writeTemplate skips nulls.
        return value.toString();
    }
    
    public PropertySheetTemplate readTemplate(Cursor cursor, int colIndex, StorableModelObject model){
        PropertySheetTemplate t = new PropertySheetTemplate();
        // The template is handed the whole cursor, so colIndex is not used; which columns it reads
        // is up to PropertySheetTemplate.read.
        t.read(cursor);
        return t;
    }
    
    public void writeTemplate(PropertySheetTemplate item, String columnName, ContentValues values, StorableModelObject model){
        // A null item puts nothing and leaves the column out of values; any other item stores the
        // same toString text that toKey returns.
        if(item != null)
            values.put(columnName, item.toString());
    }
}
