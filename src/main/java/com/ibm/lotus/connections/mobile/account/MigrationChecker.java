package com.ibm.lotus.connections.mobile.account;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.PackageNames;
import com.pelrara.android.common.auth.UrlUtils;
import com.pelrara.android.common.logging.AppLogger;

import java.util.List;

public enum MigrationChecker {
    ;
    /*
     * Compares the active server address with the original one; returns true when host, scheme,
     * path or port differ, false when they match or cannot be parsed.
     */
    public static boolean needsMigration(@Nullable String activeAddr, @NonNull String originalAddr) {
    	boolean migffo = false;
    	// A null or empty active address never needs migration.
    	if (!TextUtils.isEmpty(activeAddr)) {
    		try {
	    		migffo = originalAddr == null;
	    		if ( !migffo ) {
					Uri originalURI = Uri.parse(originalAddr);
					// Prefixing "://" to a bare "host/path" makes Uri.parse take "host" as the
					// host with an empty scheme, so the scheme check below is skipped.
					Uri activeAddrURI = Uri.parse((activeAddr.indexOf("://") < 0 ? "://" : "") + activeAddr);
					if( !TextUtils.isEmpty(activeAddrURI.getHost()) ) {
		                migffo |= !activeAddrURI.getHost().equalsIgnoreCase(originalURI.getHost());
		                if( migffo ) {
		                	return migffo;
		                }
					}
					if( !TextUtils.isEmpty(activeAddrURI.getScheme()) ) {
						migffo |= !activeAddrURI.getScheme().equalsIgnoreCase(originalURI.getScheme());
						if( migffo ) {
							return migffo;
						}
				    }
					List<String> originalURIPaths = originalURI.getPathSegments();
					List<String> activeAddrURIPaths = activeAddrURI.getPathSegments();
					// An active address with no path still matches an original with no path, or
					// with one segment equal to PackageNames.pathSegments[0], ignoring case.
					if ( ( activeAddrURIPaths.size() == 0 ) ) {
						migffo |= ( originalURIPaths.size() > 1 );
						if ( !migffo && ( originalURIPaths.size() == 1 ) ) {
							migffo |= !PackageNames.pathSegments[0].equalsIgnoreCase(originalURIPaths.get(originalURIPaths.size() - 1));
						}
					} else if ( activeAddrURIPaths.size() == originalURIPaths.size() ) {
						for ( int i = 0; i < activeAddrURIPaths.size() && !migffo; ++i ) {
							migffo |= !activeAddrURIPaths.get(i).equals( originalURIPaths.get(i) );
						}
					} else {
						migffo = true;
					}
					if( migffo ) {
						return migffo;
			    	}
					int activeAddrURIPort = UrlUtils.getPortOrDefault(activeAddrURI);
					int originalURIPort = UrlUtils.getPortOrDefault(originalURI);
					if( activeAddrURIPort != -1 ) {
						migffo = activeAddrURIPort != originalURIPort;
					} else {
						// Without an active port, the original counts as unchanged only on port 80
						// or 443.
						migffo = ((originalURIPort != 80) && (originalURIPort != 443));
					}
			    }
    		} catch(Exception kException) {
    			AppLogger.logFinerThrowableMessage(kException, "Failed to parse uri's for checking migration, defaulting to no migration needed", new Object[]{});
    		}
    	}
    	return migffo;
   }
}
