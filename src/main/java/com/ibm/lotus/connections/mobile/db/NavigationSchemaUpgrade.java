/*
 * Manages the per-account navigation tables: connection services and favorites, plus history and
 * older navigation tables on upgrade and drop. upgradeTables drops tables according to the old
 * version, then recreates the current two. For pre-5017 schemas it then repairs stored favorite
 * and history intents, and for pre-6003 schemas it adds a TIMEMILLIS column to favorites.
 * repairNavIntents reads the account's user ID from the accounts table and rewrites intents that
 * point at that user's own profile or at contacts, using matchesUser to test each URI.
 */
package com.ibm.lotus.connections.mobile.db;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.contacts.Contact;
import com.ibm.lotus.connections.mobile.favorites.EasyNavItem;
import com.ibm.lotus.connections.mobile.homescreen.model.ConnectionsService;
import com.ibm.lotus.connections.mobile.pages.FavoritesHelper;
import com.ibm.lotus.connections.mobile.pages.SqlHelper;
import com.ibm.lotus.connections.mobile.pages.contacts.ContactUtils;
import com.ibm.lotus.connections.mobile.pages.profiles.Profiles;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.providers.ContactsProvider;
import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.pelrara.android.common.logging.AppLogger;

import org.apache.http.util.TextUtils;
import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteException;

public class NavigationSchemaUpgrade extends BaseSchema {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. All Rights Reserved.";

    @Override
    public void createTables(final SQLiteDatabase db, final long accountId) {
        // Only services and favorites are created. History is dropped and re-encrypted here but
        // not created.
        ConnectionsService.createTable(db, DataProvider.getAccountTableName("lconservices", accountId));
        EasyNavItem.createTable(db, DataProvider.getAccountTableName("favorites", accountId));
    }

    @Override
    public void upgradeTables(final SQLiteDatabase db, final long accountId, final int oldVersion, final int newVersion) {
        // Below 4755 all four older tables are dropped; from 4755 to 5709 only the services table
        // is.
        if (oldVersion < 4755) {
            dropTable(db, DataProvider.getAccountTableName("lconnavgroups", accountId));
            dropTable(db, DataProvider.getAccountTableName("lconservices", accountId));
            dropTable(db, DataProvider.getAccountTableName("nav_updates", accountId));
            dropTable(db, DataProvider.getAccountTableName("nav_custom", accountId));
        } else if (oldVersion < 5710) {
            dropTable(db, DataProvider.getAccountTableName("lconservices", accountId));
        }

        // Independent of the branch above, so a pre-4755 database drops some tables twice;
        // dropTable is simply called again on them.
        if (oldVersion < 6003) {
            dropTable(db, DataProvider.getAccountTableName("nav_updates", accountId));
            dropTable(db, DataProvider.getAccountTableName("nav_custom", accountId));
            dropTable(db, DataProvider.getAccountTableName("lconnavgroups", accountId));
            dropTable(db, DataProvider.getAccountTableName("history", accountId));
        }

        // create the tables again after they are deleted
        createTables(db, accountId);

        // Runs after the drops, so for versions below 6003 the history table is already gone.
        // repairNavIntents catches the resulting SQLiteException and moves on to the next table.
        if (oldVersion < 5017) {
            repairNavIntents(db, accountId);
        }

        // Runs after createTables, so favorites exists. If the column is already present,
        // addTimeMillisColumn logs the error and returns.
        if (oldVersion < 6003) {
            addTimeMillisColumn(db, accountId);
        }
    }

    private void repairNavIntents(final SQLiteDatabase db, final long accountId) {
        // Both favorites and history are scanned, with names built through
        // ConnectionsServicesProvider.
        String[] names = new String[] {
                ConnectionsServicesProvider.getAccountTableName("favorites", accountId),
                ConnectionsServicesProvider.getAccountTableName("history", accountId)
        };

        String userId = null;
        Cursor userCursor = null;
        Cursor cursor = null;
        try {
            // Looks up the account row by ID; only the first result's USERID is used.
            userCursor = db.query(false, "accounts", new String[] {
                "USERID"
            }, "ID=?", new String[] {
                Long.toString(accountId)
            }, null, null, null, null);
            if (userCursor != null && userCursor.moveToNext()) {
                userId = userCursor.getString(0);
            }
            // Without a user ID nothing can be matched, so no row is changed.
            if (TextUtils.isEmpty(userId)) {
                //no userid to match on
                return;
            }
            for (String name : names) {
                try {
                    cursor = db.query(name, null, null, null, null, null, null);
                } catch (SQLiteException e) {
                    // The table may already have been dropped earlier in the upgrade.
                    AppLogger.logFineThrowable(e);
                    continue;
                }
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        EasyNavItem item = new EasyNavItem();
                        // A row that fails to read is skipped. The cursor still has to advance, or
                        // the loop would never end.
                        try {
                            item.read(cursor);
                        } catch (IllegalStateException e) {
                            cursor.moveToNext();
                            continue;
                        }

                        // Rows with no parseable intent or no data URI are left unchanged.
                        Uri uri = item.getIntentAsIntent() != null ? item.getIntentAsIntent().getData() : null;
                        if (uri != null) {
                            final String oldIntent = item.getIntent();
                            // A link to the user's own profile is rebuilt as a fresh profile
                            // intent. For a profiles URI (match code 1) the full userId is passed;
                            // otherwise only its last path segment is.
                            if (matchesUser(userId, uri)) {
                                // match user = use self profile
                                Intent intent = ProfileHelper.createProfileIntent(
                                    ConnectionsApplication.getAppContext(),
                                    1 == ProfilesProvider.getMatchCode(uri) ? userId : ContactUtils.getLastPathSegment(userId));
                                item.setIntentAsIntent(FavoritesHelper.copyIntent(intent));
                                // Rows are matched by the old intent string, so every row sharing
                                // that intent gets the new one.
                                db.update(name, item.getContentValues(), "INTENT=?", new String[] {
                                    oldIntent
                                });
                            } else if (ContactsProvider.getUriType(uri) == 0) {
                                final Intent intent = new Intent(Intent.ACTION_VIEW, ContactsProvider.contactsUri, ConnectionsApplication.getAppContext(), Profiles.class);
                                item.setIntentAsIntent(FavoritesHelper.copyIntent(intent));
                                db.update(name, item.getContentValues(), "INTENT=?", new String[] {
                                    oldIntent
                                });
                            }
                        }
                        cursor.moveToNext();
                    }
                }
                // The cursor is closed and nulled per table, so the next table gets a fresh one
                // and the finally block skips it.
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        } finally {
            // The isClosed checks cover early exits, such as the return when no user ID is found.
            if (userCursor != null && !userCursor.isClosed()) {
                userCursor.close();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void addTimeMillisColumn(SQLiteDatabase db, long accountId) {
        AppLogger.logFine("Adding TimeMillis Column to the Favorites Table");
        try {
            final String timeMillis = "TIMEMILLIS";
            // Any failure, for example a column that already exists, is logged and not rethrown,
            // so the upgrade continues.
            db.execSQL(SqlHelper.buildAddColumnSql(DataProvider.getAccountTableName("favorites", accountId), timeMillis));
        } catch (Exception e) {
            AppLogger.logFineThrowable(e);
        }

    }

    /**
     * Returns true only when the URI names this user. For profile URIs (match code 1) the last
     * segment is compared directly; for contact URIs of type 1 it goes through
     * ContactUtils.getLastPathSegment first. Any other URI gives false.
     */
    private boolean matchesUser(final String userId, final Uri uri) {
        if (1 == ProfilesProvider.getMatchCode(uri)) {
            return userId.equals(uri.getLastPathSegment());
        } else if (1 == ContactsProvider.getUriType(uri)) {
            return userId.equals(ContactUtils.getLastPathSegment(uri.getLastPathSegment()));
        }
        return false;
    }

    /**
     * This override is empty, so recreating runs no base-class behaviour for these tables.
     */
    @Override
    public void recreateTables(SQLiteDatabase db, long accountId) {
        // Nothing to do here.
    }

    @Override
    public void dropTables(SQLiteDatabase db, long accountId) {
        // Drops history and the older navigation tables as well, not only the two that
        // createTables makes.
        dropTable(db, DataProvider.getAccountTableName("favorites", accountId));
        dropTable(db, DataProvider.getAccountTableName("history", accountId));
        dropTable(db, DataProvider.getAccountTableName("lconservices", accountId));
        dropTable(db, DataProvider.getAccountTableName("lconnavgroups", accountId));
        dropTable(db, DataProvider.getAccountTableName("nav_updates", accountId));
        dropTable(db, DataProvider.getAccountTableName("nav_custom", accountId));
    }

    @Override
    public void reencryptTables(final SQLiteDatabase db, final long accountId) {
        // Favorites and history are both passed Contact.FIELDS as their column list.
        reencryptColumns(db, DataProvider.getAccountTableName("lconservices", accountId), ConnectionsService.FIELDS);
        reencryptColumns(db, DataProvider.getAccountTableName("favorites", accountId), Contact.FIELDS);
        reencryptColumns(db, DataProvider.getAccountTableName("history", accountId), Contact.FIELDS);
    }
}
