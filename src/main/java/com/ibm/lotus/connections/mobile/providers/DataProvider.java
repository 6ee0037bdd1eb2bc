/*
 * Maps content URIs onto per-account SQLite tables taken from the LocalStoreHelper database, while
 * subclasses name the table and may add marker, null, key and projection columns. Each public
 * entry point first resolves an account from the URI's "account" parameter or the active account,
 * returns null or 0 when none resolves, and otherwise hands off to an overridable *Internal
 * method. A URI with more than one path segment addresses one row, and its last segment is bound
 * to an "ID=?" clause merged after any caller selection. bulkInsert runs in one transaction: it
 * optionally clears or flags old rows, then inserts or updates each value after a COUNT(*) probe,
 * removes flagged leftovers and orphaned link rows, and notifies observers once. The query
 * parameters "limit", "force", "mark" and "refresh" steer single operations.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.admin.DeviceAdministration;
import com.ibm.lotus.connections.mobile.db.BaseSchema;
import com.ibm.lotus.connections.mobile.db.LocalStoreHelper;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.StorableModelObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.sqlite.database.sqlite.SQLiteConstraintException;
import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteException;
import org.sqlite.database.sqlite.SQLiteQueryBuilder;
import org.sqlite.database.sqlite.SQLiteStatement;

/**
 * Subclasses must supply getTable; every other hook has a default that treats the URI as a plain
 * table or a single row by ID.
 */
public abstract class DataProvider extends ContentProvider
{
	/**
	 * Cached handle, fetched on first use and reused for every later read and write of this
	 * provider instance.
	 */
	private SQLiteDatabase database;
	
    /**
     * Reads also go through this writable handle, so queries and writes share one connection
     * object.
     */
    protected SQLiteDatabase getWritableDb(){
    	if(database == null){
    		database = LocalStoreHelper.getInstance().getWritableDatabase();
    	}
    	return database;
    }

    /**
     * Does no work at startup; the database is opened lazily by getWritableDb, so creation always
     * reports success.
     */
    @Override
	public boolean onCreate(){
		return true;
	}

	@Override
    @Nullable
    public String getType(@NonNull Uri uri)
    {
        // A URI counts as an item here exactly when isItemUri says so.
        return (isItemUri(uri) ? "vnd.android.cursor.item/com.ibm.lotus.connections" : "vnd.android.cursor.dir/com.ibm.lotus.connections");
    }

    /**
     * True when getAccountId resolves anything but -1, meaning the URI names an account or some
     * account is active.
     */
    protected boolean hasAccount(Uri uri)
    {
        return getAccountId(uri) != -1;
    }

    /**
     * Final so every read passes the account check; with no account it returns a null cursor, not
     * an empty one.
     */
    @Override
    public final Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        if(!hasAccount(uri)){
        	return null;
        }
        return queryInternal(uri, projection, selection, selectionArgs, sortOrder, true);
    }

    protected abstract String getTable(Uri uri);

    /**
     * Caller placeholders come first and the item's ID argument last, matching the combined
     * clause; e.g. selection "NAME=?" with ["a"] on .../files/42 becomes "(NAME=?) and (ID=?)"
     * with ["a","42"].
     */
    protected Cursor queryInternal(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                          String sortOrder, boolean applyNotificationUri)
    {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTable(uri));
        selection = combineSelection(selection, getIdSelection(uri));
        selectionArgs = concatArgs(selectionArgs, getIdArgs(uri));
        // Caller columns come first, then any extra columns from getProjection; if both are null
        // the projection stays null, which selects all columns.
        projection = concatArgs(projection, getProjection(uri));

        // The "limit" parameter text, if present, becomes the SQL LIMIT; without it no limit
        // applies.
        String limit = uri.getQueryParameter("limit");
        SQLiteDatabase db = getWritableDb();

        Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
        Context context = getContext();
        // Registering the URI lets the cursor learn of later notifyChange calls on that URI.
        if (context != null){
        	cursor.setNotificationUri(context.getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Returns null both when no account resolves and when the insert fails on a swallowed
     * constraint error.
     */
    @Override
    public final Uri insert(@NonNull Uri uri, ContentValues values)
    {
        if(!hasAccount(uri)){
        	return null;
        }
        return insertInternal(uri, values, true);
    }

    /**
     * markRow runs first, so the marker column, if the subclass defines one, is stored as true
     * with the new row.
     */
    protected Uri insertInternal(Uri uri, ContentValues values, boolean notifyChange)
    {
        Uri newUri = null;

        try{
            markRow(uri, values);
            SQLiteDatabase db = getWritableDb();
            
            // insertOrThrow reports failure by exception, handled in the catch blocks below,
            // rather than by the -1 checked next.
            long rowId = db.insertOrThrow(getWriteTable(uri), null, values);
            if (rowId != -1){
                // For a collection URI the new row id is appended, e.g. .../items with row 7 gives
                // .../items/7; an item URI is returned as is.
                if (!isItemUri(uri)){
                    newUri = ContentUris.withAppendedId(uri, rowId);
                }
                else{
                    newUri = uri;
                }

                if (notifyChange){
                    notifyChange(newUri, values);
                }
            }
        }
        catch (SQLiteConstraintException e){
            // Logged, and swallowed unless shouldThrowOnError is true, so the method returns null.
            logConstraintError(uri, values, e);
        }
        catch (SQLiteException e){
        	// check cause
        	Throwable cause, parent = e.getCause();
        	// Walks the cause chain and logs the first nested constraint violation; if
        	// shouldThrowOnError is true that nested exception is thrown, otherwise the original
        	// SQLiteException is rethrown after the loop.
        	while (parent != null){
        		cause = parent;
        		AppLogger.logFine("Cause instanceof %s", cause.getClass().getCanonicalName());  
        		
        		if (cause instanceof SQLiteConstraintException){
        			logConstraintError(uri, values, (SQLiteConstraintException) cause);
        			break;
        		}

        		parent = cause.getCause();
        	}

        	// rethrow
        	throw e;
        }

        return newUri;
    }

    /**
     * Returns 0 without touching the database when no account resolves.
     */
    @Override
    public final int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        if(!hasAccount(uri)){
        	return 0;
        }
        return updateInternal(uri, values, selection, selectionArgs, true);
    }

    /**
     * The caller's selection is combined with getSelection, which by default is the item ID
     * clause, so an item URI updates at most that row.
     */
    protected int updateInternal(Uri uri, ContentValues values, String selection, String[] selectionArgs, boolean notifyChange){
        int rows = 0;
        SQLiteDatabase db = getWritableDb();
        selection = combineSelection(selection, getSelection(uri));
        selectionArgs = concatArgs(selectionArgs, getSelectionArgs(uri));
        
        try{
            // CONFLICT_ABORT makes a constraint violation throw and undoes only this statement.
            rows = db.updateWithOnConflict(getWriteTable(uri), values, selection, selectionArgs, SQLiteDatabase.CONFLICT_ABORT);
        }
        catch(SQLiteException e){
        	AppLogger.logFineThrowableMessage(e, "Exception while inserting with uri %s and values %s", uri, values);

        	// The retry with CONFLICT_IGNORE skips conflicting rows, and its count becomes the
        	// result; while a wipe is pending no retry runs and rows stays 0.
        	if(!DeviceAdministration.isWipeRequested()) {
        		rows = db.updateWithOnConflict(getWriteTable(uri), values, selection, selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
        	} else {
        		AppLogger.logFine("Unable to update due to a pending application wipe.");
        	}
        	// With shouldThrowOnError true the original exception propagates even after a
        	// successful retry, and no notification is sent.
        	if(shouldThrowOnError()) {
        		throw e;
        	}
        }
        // Observers hear only of updates that changed at least one row.
        if (notifyChange && rows > 0){
            notifyChange(uri, values);
        }
        return rows;
    }
  
    /**
     * Returns 0 without touching the database when no account resolves.
     */
    @Override
    public final int delete(@NonNull Uri uri, String selection, String[] selectionArgs)
    {
        if(!hasAccount(uri)){
        	return 0;
        }
        return deleteInternal(uri, selection, selectionArgs, true);
    }

    protected int deleteInternal(Uri uri, String selection, String[] selectionArgs, boolean notify)
    {
        // Any "force" value, even an empty one, switches to a plain DELETE; forceUri adds the
        // parameter.
        boolean forceDelete = uri.getQueryParameter("force") != null;
    	return deleteRows(uri, selection, selectionArgs, notify, forceDelete);
    }

    /**
     * Returns the count from clearing the marker column when a marker column exists, otherwise the
     * number of rows deleted.
     */
    protected int deleteRows(Uri uri, String selection, String[] selectionArgs, boolean notify, boolean forceDelete)
    {
        // -1 means no marker update ran; it is then replaced by the delete count.
        int rowCount = -1;
        int rows;
        
        String[] nullColumns = getNullColumns(uri);
        String where = combineSelection(selection, getDeleteSelection(uri));
        String[] whereArgs = concatArgs(selectionArgs, getDeleteArgs(uri));
        
        SQLiteDatabase db = getWritableDb();
        String table = getWriteTable(uri);

        if (nullColumns == null || forceDelete){
        	rows = db.delete(table, where, whereArgs);
        }
        else{
        	// Clear the marker column on the matching rows, then delete only
        	// the rows whose null columns are all empty.
            String idField = getMarkerColumn(uri);
            if (idField != null){
                ContentValues values = new ContentValues();
                values.put(idField, (String) null);

                // Counts the rows matched by the full where clause, including the URI's ID clause,
                // for the return value.
                rowCount = db.update(table, values, where, whereArgs);
            }

            StringBuilder whereBuilder = null;
        
            // Example: null columns A and B give "A IS NULL AND B IS NULL".
            for (String nullColumn : nullColumns){
                if (whereBuilder == null) {
                    whereBuilder = new StringBuilder();
                }
                else{
                    whereBuilder.append(" AND ");
                }
                
                whereBuilder.append(nullColumn);
                whereBuilder.append(" IS NULL");
            }

            // Only the caller's selection and arguments are added here, not the URI's delete
            // clause, so every row matching the selection with all null columns empty is removed.
            if (selection != null)
            {
                whereBuilder.append(" AND ");
                whereBuilder.append(selection);
            }
            
            rows = db.delete(table, whereBuilder.toString(), selectionArgs);
        }

        if (rowCount == -1){
            rowCount = rows;
        }

        // Sends null values; no notification when nothing was cleared or deleted.
        if (notify && rowCount > 0){
            notifyChange(uri, null);
        }

        return rowCount;
    }
    
    /**
     * Runs inside the bulk-insert transaction before any refresh clearing; does nothing by
     * default.
     */
    protected void onPreBulkInsert(Uri uri, ContentValues[] values, boolean refresh)
    {
    }
    
    /**
     * After a refresh of a links table, removes link rows that point at missing data rows, within
     * the same transaction.
     */
    protected void postBulkInsert(Uri uri, ContentValues[] values, boolean refresh)
    {
        if (!refresh || !hasJoinTable(uri)){
            return;
        }

        removeDuplicates(uri);
    }

    /**
     * Returns 0 without touching the database when no account resolves; the count covers new
     * inserts only, not updated rows.
     */
    @Override
    public final int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values)
    {
        if(!hasAccount(uri)){
        	return 0;
        }
        return bulkInsertInternal(uri, values, true);
    }
    
    /**
     * "refresh" replaces the data set: without "mark" old rows are deleted first, with "mark" they
     * are flagged first and deleted afterwards.
     */
    protected int bulkInsertInternal(Uri uri, ContentValues[] values, boolean notifyChange)
    {
        boolean deleteUnmarked = uri.getQueryParameter("mark") != null;
        boolean refresh = uri.getQueryParameter("refresh") != null;

        SQLiteDatabase db = getWritableDb();
        // Clearing, upserts and deletes share one transaction; an exception escaping the try skips
        // setTransactionSuccessful, so everything rolls back.
        db.beginTransaction();
        int rows = 0;

        SQLiteStatement countStatement = null;
        TableInsertHelper helper = null;
        
        try{
        	onPreBulkInsert(uri, values, refresh);

        	if (refresh){
                if (!deleteUnmarked)
                {
                    // Goes through deleteInternal without notifying, so the soft-delete rules and
                    // the "force" parameter still apply.
                    deleteInternal(uri, null, null, false);
                }
                else
                {
                	// Flag the rows without a transaction state; rows still flagged
                	// after the insert are deleted below.
            		ContentValues contentValues = new ContentValues(1);
            		// Rows with a nonzero TRANSACTIONSTATE are never flagged, so they survive the
            		// later "MARKED = 1" delete.
            		contentValues.put("MARKED", true);
            		
                    try{
                    	updateInternal(uri, contentValues, " ( TRANSACTIONSTATE IS NULL OR TRANSACTIONSTATE = 0 ) ", null, false);
                    }
                    catch (SQLiteConstraintException e){
                        logConstraintError(uri, contentValues, e);
                    }
                    catch (SQLiteException e){
                    	// check cause
                    	Throwable cause, parent = e.getCause();
                    	while (parent != null){
                    		cause = parent;
                    		AppLogger.logFine("Cause instanceof %s", cause.getClass().getCanonicalName());  
                    		
                    		if (cause instanceof SQLiteConstraintException){
                    			logConstraintError(uri, contentValues, (SQLiteConstraintException) cause);
                    			break;
                    		}

                    		parent = cause.getCause();
                    	}

                    	// rethrow
                    	throw e;
                    }
        		}
            }

        	// A null or empty array skips the loop; null entries inside it are skipped one by one.
        	if (values != null && values.length != 0){
        		String table = null, where = null;

                for (int i = 0, l = values.length; i < l; i++){
                    if (values[i] == null){
                        continue;
                    }

                    markRow(uri, values[i]);

                    // A collection URI becomes an item URI by appending the value's "ID", e.g.
                    // .../items with ID "42" gives .../items/42, so getSelection yields the ID
                    // clause.
                    Uri itemUri = getItemUri(uri, values[i]);
                    
                    // Table and where clause come from the first non-null value and the compiled
                    // count statement is reused for the rest, so every value must resolve to the
                    // same table and selection shape.
                    if (countStatement == null){
                        table = getWriteTable(itemUri);
                        where = getSelection(itemUri);
                        countStatement = db.compileStatement("SELECT COUNT(*) FROM " + table + " WHERE " + where);
                    }

                    String[] args = getSelectionArgs(itemUri);
                    // Rebinding replaces the previous value's arguments before each probe.
                    countStatement.bindAllArgsAsStrings(args);

                    // A nonzero count means the row exists, so it is updated through filterValues;
                    // otherwise it is inserted. Updates are not added to rows.
                    if (countStatement.simpleQueryForLong() != 0){
                        // item exists so update
                    	try{
                            db.update(table, filterValues(itemUri, values[i]), where, args);
                    	}
                    	catch (SQLiteConstraintException e){
                    		logConstraintError(uri, values[i], e);
                    	}
                    	catch (SQLiteException e){
                        	// check cause
                        	Throwable cause, parent = e.getCause();
                        	while (parent != null){
                        		cause = parent;
                        		AppLogger.logFine("Cause instanceof %s", cause.getClass().getCanonicalName());  
                        		
                        		if (cause instanceof SQLiteConstraintException){
                        			logConstraintError(uri, values[i], (SQLiteConstraintException) cause);
                        			break;
                        		}

                        		parent = cause.getCause();
                        	}

                        	// rethrow
                        	throw e;
                    	}
                    }
                    else{
                        // item doesnt exist, perform insert transaction

                        if (helper == null){
                            // Created once on the write table and reused for every insert in this
                            // batch; closed in finally.
                            helper = new TableInsertHelper(db, table);
                        }

                        try{
                            helper.insertRow(values[i]);
                            // Counts successful inserts only; a swallowed constraint error leaves
                            // the count unchanged.
                            rows++;
                        }
                        catch (SQLiteConstraintException e){
                            logConstraintError(uri, values[i], e);
                        }
                        catch (SQLiteException e){
                        	// check cause
                        	Throwable cause, parent = e.getCause();
                        	while (parent != null){
                        		cause = parent;
                        		AppLogger.logFine("Cause instanceof %s", cause.getClass().getCanonicalName());  
                        		
                        		if (cause instanceof SQLiteConstraintException){
                        			logConstraintError(uri, values[i], (SQLiteConstraintException) cause);
                        			break;
                        		}

                        		parent = cause.getCause();
                        	}

                        	// rethrow
                        	throw e;
                        }
                    }
                }
            }

        	// Runs whenever "mark" is present, even without "refresh".
        	if (deleteUnmarked){
                deleteInternal(uri, "MARKED = 1", null, false);
            }

            // Runs before the transaction is marked successful, so duplicate removal commits or
            // rolls back with the batch.
            postBulkInsert(uri, values, refresh);

            // One notification for the whole batch, not one per row.
            if (notifyChange){
                notifyChange(uri, null);
            }

            db.setTransactionSuccessful();
        }
        finally{
            // Commits only if setTransactionSuccessful was reached; the statement and helper are
            // closed even on failure.
            db.endTransaction();
            if (countStatement != null){
                countStatement.close();
            }
            if (helper != null){
                helper.close();
            }
        }

        return rows;
    }

    /**
     * Lets subclasses strip or change values before an existing row is updated in bulkInsert; by
     * default the values are passed through.
     */
    protected ContentValues filterValues(Uri uri, ContentValues values){
        return values;
    }

    public static ContentValues[] toContentValues(List<? extends StorableModelObject> values){
        // A null list yields an empty array; otherwise entries are converted in list order.
        ContentValues[] cv = values == null ? new ContentValues[0] : new ContentValues[values.size()];
        for (int i = 0; i < cv.length; i++){
            cv[i] = values.get(i).getContentValues();
        }
        return cv;
    }

    /**
     * Default false: constraint and update errors are logged and swallowed; subclasses return true
     * to let them propagate.
     */
    public boolean shouldThrowOnError(){
    	return false;
    }

	/**
	 * Skips notification when no account resolves.
	 */
	protected void notifyChange(Uri uri, ContentValues values){
        if(hasAccount(uri)){
        	// If hasAccount passed without an "account" parameter, the active account is non-null,
        	// so the active account is read only in that case. The active id is appended so
        	// observers of account-qualified URIs are notified.
            if(uri.getQueryParameter("account") == null){
            	long accountID2 = AccountManager2.getActiveAccount().getIdAsLong();
            	Uri.Builder builder = uri.buildUpon();
            	builder.appendQueryParameter("account", Long.toString(accountID2));
                uri = builder.build();
            }
            // Notify immediately.
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * Any URI with two or more path segments, e.g. /files/42, is one item whose id is the last
     * segment.
     */
    protected boolean isItemUri(Uri uri) {
    	return uri.getPathSegments().size() > 1;
    }

    /**
     * Decides whether postBulkInsert prunes link rows, based on the read table's name.
     */
    protected boolean hasJoinTable(Uri uri){
        return BaseSchema.isLinksTable(getTable(uri));
    }

    /**
     * For a table string with INNER JOIN, returns the first and fourth single-space tokens, which
     * in the joinAccountTables form "t1 INNER JOIN t2 ON ..." are t1 and t2.
     */
    protected String[] getJoinTables(Uri uri){
        String[] tables;
        String table = getTable(uri);

        if (table.toUpperCase().contains("INNER JOIN")){
            String[] split = table.split("\\s");
            tables = new String[] { split[0].trim(), split[3].trim() };
        }
        else{
            tables = new String[] { table };
        }

        return tables;
    }

    /**
     * Column selected from the data table in removeDuplicates; null by default, which turns
     * duplicate removal off.
     */
    protected String getKeyColumn(){
        return null;
    }
    
    /**
     * For a collection URI the value must carry an "ID" entry.
     */
    protected Uri getItemUri(Uri uri, ContentValues values){
        return isItemUri(uri) ? uri : Uri.withAppendedPath(uri, values.getAsString("ID"));
    }

    /**
     * Changes the caller's ContentValues in place.
     */
    protected void markRow(Uri uri, ContentValues values){
        String column = getMarkerColumn(uri);

        if (column != null){
            values.put(column, true);
        }
    }

    /**
     * Columns that must all be NULL before deleteRows removes a row in the soft path; null by
     * default, meaning plain deletes.
     */
    protected String[] getNullColumns(Uri uri){
        return null;
    }

    /**
     * Column set true by markRow and cleared by soft deletes; null turns both off.
     */
    protected String getMarkerColumn(Uri uri){
        return null;
    }

    protected String combineSelection(String selection, String uriSelection){
        if (!TextUtils.isEmpty(selection)){
            // Example: "A=?" and "ID=?" give "(A=?) and (ID=?)"; with an empty caller selection
            // the URI clause, possibly null, is used alone.
            selection = TextUtils.isEmpty(uriSelection) ? selection : "(" + selection + ") and (" + uriSelection + ")";
        }
        else{
            selection = uriSelection;
        }

        return selection;
    }

    /**
     * Returns one input unchanged when the other is null, otherwise a new array with args1 first,
     * matching the clause order of combineSelection.
     */
    protected String[] concatArgs(String[] args1, String[] args2){
        if (args1 == null){
            return args2;
        }

        if (args2 == null){
            return args1;
        }

        String[] combinedArgs = new String[args1.length + args2.length];
        System.arraycopy(args1, 0, combinedArgs, 0, args1.length);
        System.arraycopy(args2, 0, combinedArgs, args1.length, args2.length);
        return combinedArgs;
    }
    
    protected String getIdSelection(Uri uri){
        return isItemUri(uri) ? "ID=?" : null;
    }

    protected String getSelection(Uri uri){
        return getIdSelection(uri);
    }

    protected String getDeleteSelection(Uri uri){
        return getSelection(uri);
    }
    
    protected String[] getDeleteArgs(Uri uri){
        return getSelectionArgs(uri);
    }
    
    /**
     * The last path segment is bound as a string argument for "ID=?".
     */
    protected String[] getIdArgs(Uri uri){
        if (isItemUri(uri)){
        	try{
        		return new String[] { uri.getLastPathSegment() };       		
        	}
        	catch(Exception e){
        		e.printStackTrace();
        	}
        }

        return null;
    }

    protected String[] getSelectionArgs(Uri uri){
        return getIdArgs(uri);
    }

    protected String[] getProjection(Uri uri){
        return null;
    }

    /**
     * Writes default to the read table; a subclass whose read table is a join can override this to
     * target one table.
     */
    protected String getWriteTable(Uri uri){
        return getTable(uri);
    }

    public static String getAccountKey(String tableName){
        // Requires an active account.
        long accountId = AccountManager2.getActiveAccount().getIdAsLong();
        return getAccountTableName(tableName, accountId);
    }
    
    public static String getAccountTableName(String tableName, long accountId){
        // Example: "FILES" with account 3 gives "FILES_account3"; Locale.US keeps the digits
        // ASCII.
        return String.format(Locale.US, tableName + "_account%d", accountId);
    }

    /** The active account's table, under the name the document library pages use. */
    public static String getTableName(String tableName){
        return getAccountKey(tableName);
    }

    /**
     * An explicit "account" parameter wins and must parse as a long, or Long.parseLong throws
     * NumberFormatException; otherwise the active account's id, or -1 when none is active.
     */
    public static long getAccountId(Uri uri){
        long accountId = -1;
        String accountString = uri.getQueryParameter("account");
        if(accountString != null){
        	accountId = Long.parseLong(accountString);
        }
        else{
        	accountId = AccountManager2.getActiveAccount() == null ? -1 : AccountManager2.getActiveAccount().getIdAsLong();
        }
        return accountId;
    }

    /**
     * Appends without removing an existing "account" parameter; getQueryParameter reads the first
     * occurrence.
     */
    public static Uri withAccount(Uri uri, String accountId){
        return uri.buildUpon().appendQueryParameter("account", accountId).build();
    }

    public static String getAccountTable(String tableName, Uri uri){
        long accountId = getAccountId(uri);
        return getAccountTableName(tableName, accountId);
    }

    public static String joinAccountTables(String table1, String table2, String column1, String column2, Uri uri){
        table1 = getAccountTable(table1, uri);
        table2 = getAccountTable(table2, uri);
        // Example: FILES and LINKS joined on ID = SOURCEID for account 3 give "FILES_account3
        // INNER JOIN LINKS_account3 ON ( FILES_account3.ID = LINKS_account3.SOURCEID )".
        return table1 + " INNER JOIN " + table2 + " ON ( " + table1 + "." + column1 + " = " + table2 + "." + column2 + " )";
    }

    /**
     * Prefixes each column with the table name and a dot, keeping the order.
     */
    public static String[] qualifyColumns(String table, String[] columns){
        ArrayList<String> list = qualifyColumnList(table, columns);
        return list.toArray(new String[columns.length]);
    }

    protected static ArrayList<String> qualifyColumnList(String table, String[] columns){
        ArrayList<String> list = new ArrayList<String>(columns.length + 1);

        for (String column : columns){
            list.add(qualify(table, column));
        }

        return list;
    }

    protected static String qualify(String table, String column){
        return table + "." + column;
    }
    
    /**
     * Takes the id from the last segment of an item data URI, falling back to the EXTRA_UID string
     * extra, which may be null.
     */
    public static String getIdFromIntent(Intent intent) {
    	String id = null;
    	final Uri uri = intent.getData();
        if (uri != null && uri.getPathSegments().size() > 1) {
        	id = uri.getLastPathSegment();
        } else {
        	// try the intent's UID
        	id = intent.getStringExtra(Intent.EXTRA_UID);
        }
        
        return id;
    }
    
    /**
     * Adds force=true only when the parameter is absent, so repeated calls don't add it twice.
     */
    public static Uri forceUri(Uri uri) {
        if (uri.getQueryParameter("force") == null) {
        	return uri.buildUpon().appendQueryParameter("force", "true").build();
        }
        
        return uri;
    }

    /**
     * Builds e.g. "SOURCEID NOT IN (SELECT ID FROM FILES_account3) AND TARGETID NOT IN (...)",
     * deleting link rows whose every listed column points at an id missing from the data table.
     */
    protected void removeDuplicates(Uri uri){
        String[] duplicateColumns = getDuplicateColumns();

        String[] tables = getJoinTables(uri);

        // first check if we know what columns to delete duplicates from
        if (duplicateColumns.length == 0 || tables.length != 2){
            return;                                                                                                                              
        }

        String id = getKeyColumn();
        
        if (TextUtils.isEmpty(id)){
            return;
        }
        
        String subQuery = " NOT IN (SELECT " + id + " FROM ";
        // The data table is whichever of the two join tables is not a links table; the links table
        // chosen afterwards is the delete target.
        String table = !BaseSchema.isLinksTable(tables[0]) ? tables[0] : tables[1];
        subQuery += table + ")";
        
        StringBuilder where = new StringBuilder();
        
        where.append(duplicateColumns[0]).append(subQuery);
        
        for (int i = 1; i < duplicateColumns.length; i++){
        	where.append(" AND ").append(duplicateColumns[i]).append(subQuery);
        }
        
        table = BaseSchema.isLinksTable(tables[0]) ? tables[0] : tables[1];

        getWritableDb().delete(table, where.toString(), null);
    }
    
    /**
     * Default link columns checked against the data table's key column.
     */
    protected String[] getDuplicateColumns(){
        return new String[] { "SOURCEID", "TARGETID" };
    }

    /**
     * Shared handling: log at fine level, then rethrow only if shouldThrowOnError is true.
     */
    private void logConstraintError(Uri uri, ContentValues values, SQLiteConstraintException e){
    	AppLogger.logFineThrowableMessage(e, "Constraint exception while inserting with uri %s and values %s", uri, values);
    	if(shouldThrowOnError()) {
    		throw e;
    	}
    }
}
