package com.ibm.lotus.connections.mobile.model.adapter;

import android.net.Uri;

public class QueryKeyConverter extends BaseTextConverter {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    public static QueryKeyConverter INSTANCE =  new QueryKeyConverter();

    @Override
    public Object fromKey(String element) {
        return extractKey(element);
    }

    public String extractKey(String element) {
        Uri uri = Uri.parse(element);
        // Returns null when the parameter is absent, and an opaque URI such as "mailto:x" makes
        // getQueryParameter throw UnsupportedOperationException.
        return uri.getQueryParameter("key");
    }
}
