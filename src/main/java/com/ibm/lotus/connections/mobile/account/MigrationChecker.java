/*
 * Decides whether a stored server address has moved away from an original address. It parses both
 * as Android Uris and compares host, scheme, path segments and then port, returning at the first
 * difference; an exception is logged and the result so far is returned.
 */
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
    	boolean migrationNeeded = false;
    	if (!TextUtils.isEmpty(activeAddr)) {
    		try {
	    		// A null original address counts as needing migration and skips every comparison
	    		// below.
	    		migrationNeeded = originalAddr == null;
	    		if ( !migrationNeeded ) {
					Uri originalURI = Uri.parse(originalAddr);
					// Prefixing "://" to an address with no scheme separator makes the parser read
					// the text as an authority, so an address without a scheme still yields a
					// host; its scheme comes back empty and the scheme check below is skipped.
					Uri activeAddrURI = Uri.parse((activeAddr.indexOf("://") < 0 ? "://" : "") + activeAddr);
					if( !TextUtils.isEmpty(activeAddrURI.getHost()) ) {
		                migrationNeeded |= !activeAddrURI.getHost().equalsIgnoreCase(originalURI.getHost());
		                if( migrationNeeded ) {
		                	return migrationNeeded;
		                }
					}
					if( !TextUtils.isEmpty(activeAddrURI.getScheme()) ) {
						migrationNeeded |= !activeAddrURI.getScheme().equalsIgnoreCase(originalURI.getScheme());
						if( migrationNeeded ) {
							return migrationNeeded;
						}
				    }
					List<String> originalURIPaths = originalURI.getPathSegments();
					List<String> activeAddrURIPaths = activeAddrURI.getPathSegments();
					// With no active path, an original with two or more segments differs; with
					// exactly one, it differs unless that segment equals
					// PackageNames.pathSegments[0], ignoring case.
					if ( ( activeAddrURIPaths.size() == 0 ) ) {
						migrationNeeded |= ( originalURIPaths.size() > 1 );
						if ( !migrationNeeded && ( originalURIPaths.size() == 1 ) ) {
							migrationNeeded |= !PackageNames.pathSegments[0].equalsIgnoreCase(originalURIPaths.get(originalURIPaths.size() - 1));
						}
					} else if ( activeAddrURIPaths.size() == originalURIPaths.size() ) {
						for ( int i = 0; i < activeAddrURIPaths.size() && !migrationNeeded; ++i ) {
							migrationNeeded |= !activeAddrURIPaths.get(i).equals( originalURIPaths.get(i) );
						}
					} else {
						migrationNeeded = true;
					}
					if( migrationNeeded ) {
						return migrationNeeded;
			    	}
					int activeAddrURIPort = UrlUtils.getPortOrDefault(activeAddrURI);
					int originalURIPort = UrlUtils.getPortOrDefault(originalURI);
					// An active port of -1 matches only an original whose port is 80 or 443; any
					// other active port must equal the original port exactly.
					if( activeAddrURIPort != -1 ) {
						migrationNeeded = activeAddrURIPort != originalURIPort;
					} else {
						migrationNeeded = ((originalURIPort != 80) && (originalURIPort != 443));
					}
			    }
    		} catch(Exception kException) {
    			AppLogger.logFinerThrowableMessage(kException, "Failed to parse uri's for checking migration, defaulting to no migration needed", new Object[]{});
    		}
    	}
    	return migrationNeeded;
   }
}
