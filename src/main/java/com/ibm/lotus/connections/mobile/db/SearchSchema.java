/*
 * Manages the four per-account search tables: type-ahead results, content queries, content results
 * and facets. Each method turns a base name into an account-specific name with
 * DataProvider.getAccountTableName and then creates, drops or re-encrypts that table. The same
 * four base names have to appear in all three methods. BaseSchema.recreateTables and upgradeTables
 * run dropTables and then createTables, so a schema upgrade discards any cached search data.
 */
package com.ibm.lotus.connections.mobile.db;

import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.ibm.lotus.connections.mobile.search.model.SearchFacet;
import com.ibm.lotus.connections.mobile.search.model.SearchQuery;
import com.ibm.lotus.connections.mobile.search.model.SearchResult;
import com.ibm.lotus.connections.mobile.search.model.TypeAheadResult;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Creates, drops and re-encrypts the data tables for the search view
 * for multiple accounts.
 */
public class SearchSchema extends BaseSchema {

    /**
     * Each model's static createTable supplies the column layout, and this method only passes in
     * the account-scoped name.
     */
    @Override
    public void createTables(SQLiteDatabase db, long accountID) {
        TypeAheadResult.createTable(db, DataProvider.getAccountTableName("search_typeahead", accountID));
        SearchQuery.createTable(db, DataProvider.getAccountTableName("search_content_queries", accountID));
        SearchResult.createTable(db, DataProvider.getAccountTableName("search_content_results", accountID));
        SearchFacet.createTable(db, DataProvider.getAccountTableName("search_content_facets", accountID));
    }

    /**
     * dropTable issues DROP TABLE IF EXISTS, so calling this for an account whose tables were
     * never created raises no error.
     */
    @Override
    public void dropTables(SQLiteDatabase db, long accountID) {
        dropTable(db, DataProvider.getAccountTableName("search_typeahead", accountID));
        dropTable(db, DataProvider.getAccountTableName("search_content_queries", accountID));
        dropTable(db, DataProvider.getAccountTableName("search_content_results", accountID));
        dropTable(db, DataProvider.getAccountTableName("search_content_facets", accountID));
    }

    /**
     * Tables whose FIELDS hold no EncryptedStringConverter are skipped without a query.
     */
    @Override
    public void reencryptTables(SQLiteDatabase db, long accountId) {
        reencryptColumns(db, DataProvider.getAccountTableName("search_typeahead", accountId), TypeAheadResult.FIELDS);
        reencryptColumns(db, DataProvider.getAccountTableName("search_content_queries", accountId), SearchQuery.FIELDS);
        reencryptColumns(db, DataProvider.getAccountTableName("search_content_results", accountId), SearchResult.FIELDS);
        reencryptColumns(db, DataProvider.getAccountTableName("search_content_facets", accountId), SearchFacet.FIELDS);
    }
}
