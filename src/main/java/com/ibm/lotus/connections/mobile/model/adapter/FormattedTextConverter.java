/*
 * Turns a template key into display text when a value is read through fromKey. Its cursor read and
 * ContentValues write only log, so the column is never loaded or saved through this converter.
 * fromKey goes through formatTemplateText, which splits the key and hands every part to
 * resolveResourceText. That method substitutes the app name or a string resource from another
 * installed package. The result depends on the application context and on the current ServerConfig
 * at the time of the call.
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
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;

public class FormattedTextConverter implements StorableColumn {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    public static FormattedTextConverter INSTANCE =  new FormattedTextConverter();
    
    @Override
    public String toKey(Object element) {
        return passThrough((String)element);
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
        return resolveText(value);
    }

    public String resolveText(String key){
        return formatTemplateText(key);
    }
    
    public String passThrough(String text){
        return text;
    }
    
    public String readText(Cursor cursor, int colIndex, StorableModelObject model){
        AppLogger.logFine("read(cursor, %d, StorableModelObject)", colIndex);
        // Always null, whatever the column holds.
        return null;
    }
    
    public void writeText(String item, String columnName, ContentValues values, StorableModelObject model){
        // Nothing is put into values, so this column is left out of inserts and updates.
        AppLogger.logFine("write(%s, %s, contentValues, StorableModelObject)", item, columnName);
    }

    @Override
    public String getTableName() {
        return "TEXT";
    }
    
    // Key is "format;arg1;arg2..."; each part is resolved before formatting.
    private String formatTemplateText(String key) {
        
        String text = key;
        
        if (key == null || TextUtils.isEmpty(key)) {
            text = null;
        } else {
            // String.split drops trailing empty parts, so "a;;" counts as one part. A key made
            // only of semicolons yields zero parts and is returned unchanged.
            String[] params = key.split(";");
            if (params.length == 1) {
                text = resolveResourceText(params[0]);
                
            } else if (params.length > 1) {
                String format = resolveResourceText(params[0]);
                // If the format part resolves to null, the whole key is returned as it is,
                // unformatted.
                if (format != null) {
                    Object[] bind = new Object[params.length - 1];
                    for (int i = 1; i < params.length; i++) {
                        bind[i - 1] = resolveResourceText(params[i]);
                    }
                    // For example, "%1$s updated %2$s;@AppName;Docs" puts the app name and "Docs"
                    // into the format. Too few arguments for its placeholders makes String.format
                    // throw, and extra ones are ignored.
                    text = String.format(format, bind);
                }
            } 
        }
        
        return text;
    }
    
    private String resolveResourceText(String key) {
        String text = key;
        // The match ignores case, so "@appname" matches too. The current server config's name
        // wins, and the built-in product_name string is the fallback when no config is set.
        if (key.compareToIgnoreCase("@AppName") == 0) {
            
            ServerConfig config = ServerConfig.getCurrentInstance();
            if (config != null) {
                text = config.getAppName();
            } else {
                text = ConnectionsApplication.getAppContext().getString(R.string.product_name);
            }
            
        } else if (BrandingResources.getInstance().matchesStringRef(key)) {
            // parts: package, resource type, resource name
            String[] parts = BrandingResources.getInstance().splitResourceRef(key);
            
            try {
                Context context = ConnectionsApplication.getAppContext();
                PackageManager pm = context.getPackageManager();
                // An unknown package throws NameNotFoundException, which is logged below and
                // leaves text as the raw key.
                Resources resources = pm.getResourcesForApplication(parts[0]);
                text = resources.getString(resources.getIdentifier(parts[2], parts[1], parts[0]));
            } catch (NameNotFoundException ex) {
                AppLogger.logSevereResourceWithCause(ex, R.string.err_generic_error,
                        ex.getClass().getCanonicalName(),
                        ex.getLocalizedMessage());
            }
        }
        
        // Keys that match neither form are literal text and come back unchanged.
        return text;
    }
    

}
