/*
 * Turns a key into an Android resource id. An empty key gives 0, a drawable reference is looked up
 * in the named package, and anything else must be a decimal number. The reverse, formatResourceId,
 * writes the id in decimal and uses "0" for null. Reading from a cursor always gives 0 and writing
 * only logs, so ids come only from keys and are not stored in or loaded from the database.
 */
package com.ibm.lotus.connections.mobile.model.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.branding.BrandingResources;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;

public class ResourceIdConverter implements StorableColumn {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    public static ResourceIdConverter INSTANCE =  new ResourceIdConverter();
    
    @Override
    public String toKey(Object element) {
        return formatResourceId((Integer)element);
    }

    @Override
    public void fillValues(Object element, String columnName, ContentValues values, StorableModelObject model) {
        writeResourceId((Integer)element, columnName, values, model);
    }

    @Override
    public Object readObject(Cursor cursor, int colIndex, StorableModelObject model){
        return readResourceId(cursor, colIndex, model);
    }

    @Override
    public Object fromKey(String value) {
        return parseResourceId(value);
    }

    public Integer parseResourceId(String value) {
        
        Integer result;
        
        if (value != null && !TextUtils.isEmpty(value)) {
            // This check runs before parsing, so a drawable reference never reaches
            // Integer.parseInt.
            if (BrandingResources.getInstance().matchesDrawableRef(value)) {
                // parts: package, resource type, resource name
                String[] parts = BrandingResources.getInstance().splitResourceRef(value);
                try {
                    Context context = ConnectionsApplication.getAppContext();
                    PackageManager pm = context.getPackageManager();
                    Resources resources = pm.getResourcesForApplication(parts[0]);
                    // getIdentifier gives 0 for a name the package lacks, so an unknown name
                    // raises no exception.
                    return resources.getIdentifier(parts[2], parts[1], parts[0]);
                } catch (NameNotFoundException ex) {
                    // A missing package is logged, not rethrown, and yields 0 like an unknown name.
                    AppLogger.logSevereResourceWithCause(ex, R.string.err_generic_error,
                            ex.getClass().getCanonicalName(),
                            ex.getLocalizedMessage());
                    return 0;
                }
            }
            // Any other text must be a decimal integer, so "42" gives 42, and non-numeric text
            // throws NumberFormatException.
            result = Integer.parseInt(value);            
        } else {
            // Null or empty keys mean no resource, id 0, which is also what formatResourceId
            // writes for null.
            result = 0;
        }
        
        return result;
    }
    
    public String formatResourceId(Integer value) {
        // Null becomes "0", which parseResourceId reads back as 0 rather than null.
        return value == null ? "0" : value.toString();
    }

    public Integer readResourceId(Cursor cursor, int colIndex, StorableModelObject model) {
        AppLogger.logFine("read(cursor, %d, StorableModelObject)", colIndex);
        // Always 0, whatever the cursor holds.
        return 0;
    }

    public void writeResourceId(Integer item, String columnName, ContentValues values, StorableModelObject model) {
        // Only logs, and no value is put into values.
        AppLogger.logFine("write(%d, %s, ContentValues, StorableModelObject)", item, columnName);
    }

    @Override
    public String getTableName() {
        // Each call also logs an entry trace.
        AppLogger.logEntry();
        return "INTEGER";
    }

}
