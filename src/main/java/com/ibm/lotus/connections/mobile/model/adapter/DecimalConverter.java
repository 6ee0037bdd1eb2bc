/*
 * Writes a Float into ContentValues as a float and reads it back with getFloat. It also turns the
 * value into a dot-separated key whose digits after the dot count thousandths. formatDecimal and
 * parseDecimal form a matched pair, so a key must come from one to be read correctly by the other.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Converts Float to/from Text/TextKey/REAL up to 3 decimal places.
 */
public class DecimalConverter implements StorableColumn {

    public static final DecimalConverter INSTANCE = new DecimalConverter();
    
    @Override
    public String toKey(Object obj) {
        return formatDecimal((Float)obj);
    }

    @Override
    public void fillValues(Object obj, String col, ContentValues cv, StorableModelObject model) {
        writeDecimal((Float)obj, col, cv, model);
    }

    @Override
    public Object readObject(Cursor cur, int col, StorableModelObject model) {
        return readDecimal(cur, col, model);
    }

    @Override
    public Object fromKey(String key) {
        return parseDecimal(key);
    }

    @Override
    public String getTableName() {
        return "TEXT";
    }
    
    public Float parseDecimal(String key) {
        
        Float result;
        
        if (TextUtils.isEmpty(key)) {
            // Empty or null keys read as zero, not null.
            result = 0f;
        } else {
            
            int posDot = key.indexOf('.');
            int decimals;
            if (posDot > -1) {
                // The digits after the dot are taken as a count of thousandths, not as a decimal
                // fraction: "1.50" gives 1 + 50/1000 = 1.05, while "1.5" gives 1.005. Non-numeric
                // text throws NumberFormatException.
                decimals = Integer.parseInt(key.substring(posDot + 1));
                key = key.substring(0, posDot);                
            } else {
                decimals = 0;
            }
            
            result = Integer.parseInt(key) + (decimals / 1000f);            
        }
        
        return result;
    }

    public String formatDecimal(Float value) {
        
        String result;
        
        if (value == null) {
            result = null;
        } else {
        
            // Rounds to whole thousandths with no zero padding: 1.05 becomes 1050, then "1.50",
            // which parseDecimal reads back as 1.05.
            long total = Math.round((double) (value * 1000));
            int whole = (int) (total / 1000);
            int decimals = (int) (total % 1000);
            result = Integer.toString(whole) + "." + Integer.toString(decimals);
        
        }
    
        return result;
    }
    
    public Float readDecimal(Cursor cur, int col, StorableModelObject model) {
        return cur.getFloat(col);
    }
    
    public void writeDecimal(Float value, String name, ContentValues cv, StorableModelObject model) {        
        // A null Float is written as 0, matching how parseDecimal treats empty keys.
        float floatValue = value == null ? 0f : value.floatValue(); 
        cv.put(name, floatValue);
    }
}
