/*
 * Manages the per-account contact tables for BaseSchema's lifecycle hooks: creating them, dropping
 * them and re-encrypting stored columns. Each name passes through
 * DataProvider.getAccountTableName, so every account gets its own set of three tables.
 */
package com.ibm.lotus.connections.mobile.db;

import com.ibm.lotus.connections.mobile.contacts.Contact;
import com.ibm.lotus.connections.mobile.providers.DataProvider;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class ContactsSchemaUpgrade extends BaseSchema {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. All Rights Reserved.";

    @Override
    public void createTables(final SQLiteDatabase db, final long accountId) {
        // Contact.createTable supplies this table's columns; the two link tables below are spelled
        // out here instead.
        Contact.createTable(db, DataProvider.getAccountTableName("contacts_open_social", accountId));

        final StringBuilder b = new StringBuilder();

        b.append("CREATE TABLE IF NOT EXISTS ");
        // Each URI gets an auto-incremented URI_ID, and contactsLinks refers to URIs by that ID.
        b.append(DataProvider.getAccountTableName("contactsUris", accountId));
        b.append(" (");
        b.append("URI");
        b.append(" TEXT, ");
        b.append("URI_ID");
        b.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        b.append(")");
        db.execSQL(b.toString());

        // Empties the builder so the second statement does not get appended to the first.
        b.setLength(0);
        b.append("CREATE TABLE IF NOT EXISTS ");
        b.append(DataProvider.getAccountTableName("contactsLinks", accountId));
        b.append(" (");
        b.append("URI_ID");
        b.append(" INTEGER, ");
        b.append("CONTACT_ID");
        // The UNIQUE pair lets a given URI and contact be linked only once.
        b.append(" TEXT, UNIQUE( ");
        b.append("URI_ID");
        b.append(", ");
        b.append("CONTACT_ID");
        b.append("))");
        db.execSQL(b.toString());
    }

    @Override
    public void dropTables(SQLiteDatabase db, long accountId) {
        dropTable(db, DataProvider.getAccountTableName("contacts_open_social", accountId));
        dropTable(db, DataProvider.getAccountTableName("contactsUris", accountId));
        dropTable(db, DataProvider.getAccountTableName("contactsLinks", accountId));
    }

    @Override
    public void reencryptTables(final SQLiteDatabase db, final long accountId) {
        // Only the open-social contact table is re-encrypted; the URI and link tables are not
        // passed here.
        reencryptColumns(db, DataProvider.getAccountTableName("contacts_open_social", accountId), Contact.FIELDS);
    }
}
