/*
 * Turns a web link into an in-app launch link and returns it as a one-row cursor from a content
 * provider query. query first requires the caller to share this app's signing certificate. It then
 * reads the originalUrl parameter and the optional accountuser parameter, and asks
 * isAccessibleLink whether a stored account for the link's host can resolve the link to an intent.
 * Only then does it build a launch URI that carries the decoded link and the account as query
 * parameters. Writes are no-ops, and any failure inside the query yields null instead of an error.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Process;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;

import java.net.URLDecoder;

/**
 * A content provider that will resolve links with any Connections host to a launch link for the app.
 */
public class LaunchLinkProvider extends ContentProvider {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Company, 5724-S68, Copyright Example Company 2015" +
			"    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure " +
			"restricted by GSA ADP Schedule Contract with Example Company.";


	/**
	 * Base of every returned launch link; query appends originalUrl and, when given, accountuser
	 * to it.
	 */
	public static final Uri launchUri = Uri.parse("ibmscp://com.ibm.connections/launchconnectionslink");
	public static final Uri contentUri = Uri.parse("content://com.ibm.lotus.connections.mobile.launchlink");

	/**
	 * The single column of the cursor that query returns; the projection argument passed to query
	 * is ignored in favour of this.
	 */
	public static final String[] projection = {"url"};

	@Override
	public boolean onCreate() {
		// No setup is needed, because every query works only from the URI and the account lookups.
		return true;
	}

	@Override
	@Nullable
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
	        final String sortOrder) {
		Cursor result = null;
		Context context = getContext();
		//security - ensure caller is internal.
		if (context.getPackageManager().checkSignatures(Process.myUid(), Binder.getCallingUid())
		        != PackageManager.SIGNATURE_MATCH) {
			throw new SecurityException();
		}

		// Runs the account lookups and intent resolution as this app rather than as the caller;
		// finally restores the token on every exit, including the early null returns.
		final long now = Binder.clearCallingIdentity();
		try {
			String originalUrl = uri.getQueryParameter("originalUrl");
			// A missing or empty originalUrl leaves nothing to resolve, so no cursor is returned.
			if (TextUtils.isEmpty(originalUrl)) {
				return null;
			}
			String accountId = uri.getQueryParameter("accountuser");

			originalUrl = URLDecoder.decode(originalUrl);

			// A link that no matching account can open gets null rather than a cursor.
			if (!isAccessibleLink(context, Uri.parse(originalUrl), accountId)) {
				return null;
			}

			Uri.Builder builder = launchUri.buildUpon();
			// appendQueryParameter encodes the decoded link again, so it travels as one parameter
			// value.
			builder.appendQueryParameter("originalUrl", originalUrl);

			if (!TextUtils.isEmpty(accountId)) {
				builder.appendQueryParameter("accountuser", accountId);
			}

			String launchUrl = builder.build().toString();

			MatrixCursor cursor = new MatrixCursor(LaunchLinkProvider.projection);
			cursor.addRow(new Object[] {launchUrl});

			result = cursor;

		} catch (Exception ignored) {
			//Something went wrong; no link.
			result = null;
		} finally {
			Binder.restoreCallingIdentity(now);
		}

		return result;
	}

	@Override
	@Nullable
	public String getType(final Uri uri) {
		// There is no MIME type, and the insert, delete and update methods below change nothing.
		return null;
	}

	@Override
	@Nullable
	public Uri insert(final Uri uri, final ContentValues values) {
		return null;
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		return 0;
	}

	/**
	 * Returns true when an account for the link's host can resolve the link. With no user, every
	 * account found for the host is tried and the first success returns true. With a user, only
	 * the one account matching both host and username is tried. A null URI, an empty host or no
	 * matching account gives false.
	 */
	boolean isAccessibleLink(final Context context, final Uri uri, final String user) {
		boolean found = false;
		if (uri != null) {
			String host = uri.getHost();
			if (!TextUtils.isEmpty(host)) {
				if (TextUtils.isEmpty(user)) {
					Account[] accounts = AccountManager2.findAccountsByUrl(host);
					if  (accounts != null && accounts.length > 0) {
						for (Account account : accounts) {
							if (canOpenWithAccount(context, account, uri)) {
								return true;
							}
						}
					}
				} else {
					Account account = AccountManager2.findAccountByUrlAndUsername(host, user);
					if (account != null) {
						found = canOpenWithAccount(context, account, uri);
					}
				}
			}
		}
		return found;
	}

	/**
	 * Makes the account the thread's current account while the URL is resolved, and clears it in
	 * finally even if resolution throws, so later work on this thread does not inherit it. A
	 * non-null intent means the link can be opened.
	 */
	public static boolean canOpenWithAccount(final Context context, final Account account, final Uri uri) {
		boolean found = false;
		if (account != null && uri != null) {
			try {
				AccountManager2.setThreadAccount(account);
				Intent launchIntent = IntentUtils.resolveUrlIntent(context, uri.toString(), null, false);
				if (launchIntent != null) {
					found = true;
				}
			} finally {
				AccountManager2.clearThreadAccount();
			}
		}
		return found;
	}
}
