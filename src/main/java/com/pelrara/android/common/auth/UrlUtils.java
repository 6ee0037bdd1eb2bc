/*
 * Small static helpers for Android Uri values: one flattens a query string into a map, and the
 * other resolves a port.
 */
package com.pelrara.android.common.auth;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils
{
	public static Map<String, String> parseQueryParameters(String uriString)
	{
		Uri uri = Uri.parse(uriString);
		Map<String, String> queryParams = new HashMap<String, String>();
    	for (String next : uri.getQueryParameterNames())
		{
			// If a name repeats, getQueryParameter returns its first value, so "?a=1&a=2" maps a
			// to "1".
			queryParams.put(next, uri.getQueryParameter(next));
		}
    	return queryParams;
	}

	public static int getPortOrDefault (Uri uri)
	{
		int port = uri.getPort();
        if (port == -1) // uri.getPort() returns -1 if port is not explicitly defined in URI
        {
        	String scheme = uri.getScheme();
        	switch (scheme.toLowerCase()) // lower case conversion for safety
        	{
        	case "http":
        		port = 80;
        		break;
        	case "https":
        		port = 443;
        		break;
        	}
        }
		return port;
	}

}
