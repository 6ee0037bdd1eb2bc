/*
 * Exposes the per-account editTransactions table through one collection uri and numeric item uris,
 * both mapped to the same table; getTable throws for any other uri. Item uris are filtered by _id,
 * and collections get no id selection.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Provider for Edit Transactions.
 */
public class EditTransactionsProvider extends DataProvider {

	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-S68, "
			+ "Copyright Sample Vendor 2015    All Rights Reserved. US Government Users Restricted" + " Rights - Use, duplication or disclosure restricted "
			+ "by GSA ADP Schedule Contract with Sample Vendor.";

	public static final String authority = ProviderAuthorities.transactionsAuthority;

	public static final Uri editTransactionsUri = Uri.parse("content://" + authority + "/editTransactions");

	public static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(authority, "editTransactions", 1);
		// # matches only numeric segments, so editTransactions/abc gets no match and getTable
		// throws.
		uriMatcher.addURI(authority, "editTransactions/#", 2);
	}

	@Override
	protected String getTable(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 1:
		case 2:
			return getAccountTable("editTransactions", uri);
		default:
			throw new IllegalArgumentException("Unknown Uri " + uri);
		}
	}

	@Override
	protected String getIdSelection(Uri uri) {
		// isItemUri is not overridden here, so the item test is DataProvider's.
		return isItemUri(uri) ? "_id=?" : null;
	}
}
