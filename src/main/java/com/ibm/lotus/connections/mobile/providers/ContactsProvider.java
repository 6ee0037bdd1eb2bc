/*
 * Serves contacts through one authority, with a list URI and an item URI that both read and write
 * the account-scoped contacts_open_social table. The overrides pick the selection and its
 * arguments by match code, so getIdSelection and getIdArgs must agree on each case. getItemUri and
 * isItemUri tie rows to item URIs through the ID value and bit 0 of the match code.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.net.Uri;

public class ContactsProvider extends DataProvider {
    private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 0000-X00, Copyright Examplesoft Inc. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";

    public static final String authority;
    public static final Uri contactsUri;
    public static final UriMatcher uriMatcher;
    public static final Uri typeAheadUri;

    static {
        authority = ProviderAuthorities.contactsAuthority;
        uriMatcher = new UriMatcher(-1);
        ContactsProvider.uriMatcher.addURI(ContactsProvider.authority, "contacts", 0);
        ContactsProvider.uriMatcher.addURI(ContactsProvider.authority, "contacts/*", 1);
        contactsUri = Uri.parse("content://" + ContactsProvider.authority + "/contacts");
        // contactsByTypeAhead is not registered with the matcher, so getUriType returns -1 for it.
        typeAheadUri = Uri.parse("content://" + ContactsProvider.authority + "/contactsByTypeAhead");
    }

    @Override
    protected String getTable(final Uri uri) {
        return getAccountTable("contacts_open_social", uri);
    }

    @Override
    protected String getWriteTable(final Uri uri) {
        return getAccountTable("contacts_open_social", uri);
    }

    @Override
    protected String getIdSelection(final Uri uri) {
        switch (getUriType(uri)) {
            case 1: {
                String lastPath = uri.getLastPathSegment();

                // Paths with an underscore, or without a colon, are matched by object id
                if (lastPath.contains("_") || !lastPath.contains(":")) {
                    return "OBJECTID=?";
                }
                break;
            }
            case 0: {
                // Paired with the argument from getIdArgs, the list URI excludes rows whose
                // CONTACTTYPE is the four-letter string "null", not SQL NULL.
                return "CONTACTTYPE!=?";
            }
        }
        return super.getIdSelection(uri);
    }

    @Override
    protected String[] getIdArgs(final Uri uri) {
        switch (getUriType(uri)) {
            case 0: {
                return new String[] {
                    "null"
                };
            }
            case 1: {
                String lastPath = uri.getLastPathSegment();

                if (lastPath.contains("_")) {
                    // The text after the first underscore is used, so "a_b_c" yields "b_c". A
                    // segment with no underscore falls back to the base arguments.
                    return new String[] {
                        lastPath.substring(lastPath.indexOf("_") + 1)
                    };
                }
                break;
            }
        }
        return super.getIdArgs(uri);
    }

    @Override
    protected String getSelection(final Uri uri) {
        switch (getUriType(uri)) {
            case 1:
                // For item URIs this selection is ID=?, unlike the id selection above, which uses
                // OBJECTID or the base choice.
                return "ID=?";
            default:
                return super.getSelection(uri);
        }
    }

    public static final int getUriType(final Uri uri) {
        return uriMatcher.match(uri);
    }

    @Override
    protected boolean isItemUri(final Uri uri) {
        return (getUriType(uri) & 1) > 0;
    }

    @Override
    public Uri getItemUri(Uri uri, final ContentValues values) {
        if (!isItemUri(uri)) {
            // The ID value becomes the last segment; for example, ID "abc" gives .../contacts/abc,
            // which matches code 1.
            uri = Uri.withAppendedPath(uri, values.getAsString("ID"));
        }
        return uri;
    }
}
