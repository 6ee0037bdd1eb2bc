/*
 * Keeps the per-account filetransfers table and migrates older data into it. upgradeTables runs a
 * chain of separate steps keyed on the old schema version, so a database several versions behind
 * passes through every later step in order. Legacy downloads and uploads rows are copied in by
 * migrateRecords; then columns are added, stale rows are deleted, public files are removed, and
 * finally stored files are moved into the private user directory with their paths rewritten.
 * Column-adding steps log and swallow SQL errors, so running over a table that already has a
 * column still continues.
 */
package com.ibm.lotus.connections.mobile.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.ibm.lotus.connections.mobile.support.FileUtils;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.pelrara.android.common.logging.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class FileTransferSchemaUpgrade extends BaseSchema {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. All Rights Reserved.";

    /**
     * Columns copied unchanged as strings from the old downloads and uploads tables. Each is read
     * through getColumnIndex with no check for -1, so every name is expected in both source
     * tables.
     */
    private static final String[] transferColumns = new String[] {
            "API",
            "BYTESTRANSFERRED",
            "DISPLAYINHISTORY",
            "DISPLAYUSERNOTIFICATION",
            "ERRORMESSAGE",
            "EXCEPTIONCLASSNAME",
            "EXCEPTIONLOCALIZEDMESSAGE",
            "ISCOMPLETE",
            "ISENCRYPTED",
            "MARKED",
            "TIMEEND",
            "TIMESTART",
            "TRANSACTIONSTATE",
            "TRANSFERRATE",
            "MODIFIER_EMAIL",
            "MODIFIER_NAME",
            "MODIFIER_USERID"
    };

    /**
     * Read through a guarded lookup: a value is copied, as an integer, only when getColumnIndex
     * finds this exact name in the source row.
     */
    private static final String[] modifierColumnPrefixes = new String[] { "MODIFIER_" };

    @Override
    public void createTables(SQLiteDatabase db, long accountId) {
        FileTransfer.createTable(db, DataProvider.getAccountTableName("filetransfers", accountId));
    }

    /**
     * This override is empty, so recreating runs no base-class behaviour here, and the transfer
     * table and its rows stay as they are.
     */
    @Override
    public void recreateTables(SQLiteDatabase db, long accountId) {
    }

    @Override
    public void dropTables(SQLiteDatabase db, long accountId) {
        dropTable(db, DataProvider.getAccountTableName("filetransfers", accountId));
    }

    @Override
    public void reencryptTables(final SQLiteDatabase db, final long accountId) {
        reencryptColumns(db, DataProvider.getAccountTableName("filetransfers", accountId), FileTransfer.FIELDS);
    }

    @Override
    public void upgradeTables(final SQLiteDatabase db, final long accountId, final int oldVersion, final int newVersion) {
        // The target table is created before migrating. An old table is dropped only when
        // migrateRecords copied all of it, so rows not yet copied are not lost.
        if (oldVersion < 6) {
            // Migrate the existing download/upload records into file transfer records
            createTables(db, accountId);

            // Downloads get operation code 1 and uploads code 2. migrateRecords uses the code to
            // decide where FILEID and LIBRARYID come from.
            boolean downloadsCopied = migrateRecords(db, accountId, "downloads", 1);
            boolean uploadsCopied = migrateRecords(db, accountId, "uploads", 2);

            // A source table whose copy failed is kept, so rows it had not yet copied remain.
            if (downloadsCopied) {
                dropTable(db, DataProvider.getAccountTableName("downloads", accountId));
            }
            if (uploadsCopied) {
                dropTable(db, DataProvider.getAccountTableName("uploads", accountId));
            }
        }

        // These blocks are not else-if. A database at version 5 runs this block and every later
        // one too.
        if (oldVersion < 8) {
            final String table = DataProvider.getAccountTableName("filetransfers", accountId);

            // All six ALTERs share one try. If one fails, for example because its column exists,
            // the ones after it are skipped and only the error is logged.
            try {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN ISTRANSIENT INTEGER");
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN ISDETACHED INTEGER");
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN LASTMODIFIEDTIME INTEGER");
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN LOCALLASTMODIFIEDTIME INTEGER");
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN ISDIFFDISABLED INTEGER");
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN ACCESSED INTEGER");
            } catch (Exception e) {
                AppLogger.logFineThrowable(e);
            }

            // Delete cancelled, failed and outdated transfer records.
            db.delete(table,
                "ISCANCELLED OR ISEXCEPTION OR NOT ISLATEST",
                null);
        }

        // Adds CHANGETOKEN; an error, for example from a column that is already present, is logged
        // and ignored.
        if (oldVersion < 4601) {
            final String table = DataProvider.getAccountTableName("filetransfers", accountId);
            try {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN CHANGETOKEN INTEGER");
            } catch (Exception e) {
                AppLogger.logFineThrowable(e);
            }
        }

        // Public copies of this account's files are removed for databases older than 5508, before
        // the remaining files are moved below.
        if (oldVersion < 5508) {
            FileUtils.deletePublicFiles(accountId);
        }

        if (oldVersion < 5604) {
            final String table = DataProvider.getAccountTableName("filetransfers", accountId);
            try {
                // Adds the IV text column; as above, an error here does not stop the file move
                // that follows.
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN IV TEXT");
            } catch (Exception e) {
                AppLogger.logFineThrowable(e);
            }

            Cursor cursor = null;
            try {
                // Every file that still exists is moved into this private directory, wherever it
                // was before.
                final File destinationDirectory = MobileFileUtils.getUserDir("private", accountId);

                // Reads every row with all columns, including rows just migrated, so
                // FileTransfer.read can fill the object.
                cursor = db.query(table, null, null, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // One ContentValues is reused for all rows. It is cleared before each update
                    // so an ISDIFFDISABLED flag set for one row does not carry over to the next.
                    final ContentValues values = new ContentValues(2);
                    do {
                        // Each row has its own try, so a failure on one row is logged and the loop
                        // goes on to the next row.
                        try {
                            final FileTransfer transfer = new FileTransfer();
                            transfer.read(cursor);
                            final File source = new File(transfer.getLocalMediaPath());
                            // Matches on FILEID, LOCALVERSIONID and LOCALMEDIAPATH. Migrated rows
                            // all carry LOCALVERSIONID "0", so the path tells their versions apart.
                            final String where = "FILEID = ? AND LOCALVERSIONID = ? AND LOCALMEDIAPATH = ?";
                            final String[] whereArgs = new String[] {
                                String.valueOf(transfer.getFileId()),
                                String.valueOf(transfer.getLocalVersionId()),
                                transfer.getLocalMediaPath()
                            };

                            // Rows whose file is gone are deleted. Rows whose file exists get it
                            // moved and LOCALMEDIAPATH rewritten.
                            if (source.exists()) {
                                values.clear();
                                File destination;
                                // Files from databases before version 8 get a unique name built
                                // from title and version label in the destination, and unencrypted
                                // ones get ISDIFFDISABLED set. Later files keep their current file
                                // name.
                                if (oldVersion < 8) {
                                    destination = MobileFileUtils.getUniqueFile(transfer.getTitle(), transfer.getLocalVersionLabelAsFloat(),
                                        destinationDirectory);

                                    if (!transfer.getIsEncryptedAsBoolean()) {
                                        values.put("ISDIFFDISABLED", true);
                                    }
                                } else {
                                    destination = new File(destinationDirectory, source.getName());
                                }

                                // The move comes before the update, so if moveFile throws, the row
                                // keeps its old path.
                                MobileFileUtils.moveFile(destination, source);
                                values.put("LOCALMEDIAPATH", destination.getAbsolutePath());
                                db.update(table, values, where, whereArgs);
                            } else {
                                db.delete(table, where, whereArgs);
                            }
                        } catch (Exception e) {
                            AppLogger.logFineThrowable(e);
                        }
                    } while (cursor.moveToNext());
                }

                // After every row is handled, the old source directories are deleted recursively:
                // "decrypted" and "encrypted" for pre-8 data, otherwise the "private" directory
                // from the boolean getUserDir overload.
                if (oldVersion < 8) {
                    MobileFileUtils.deleteRecursively(MobileFileUtils.getUserDir(true, "decrypted", accountId));
                    MobileFileUtils.deleteRecursively(MobileFileUtils.getUserDir(true, "encrypted", accountId));
                } else {
                    MobileFileUtils.deleteRecursively(MobileFileUtils.getUserDir(true, "private", accountId));
                }
            } catch (Exception e) {
                AppLogger.logFineThrowable(e);
            } finally {
                // Runs whether or not the outer try failed, so the cursor is closed on every path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Copies every row of one old table into filetransfers. Any exception stops the rest of that
     * table, but rows already inserted stay, and false is returned.
     */
    private boolean migrateRecords(final SQLiteDatabase db, final long accountId, final String srcTable, final int fileTransferOperation) {
        // Held outside the try so the finally block can close it after an exception.
        Cursor cursor = null;
        try {
            // Sort the data in descending order of version so that the
            // latest version of each file comes first
            cursor = db.query(
                DataProvider.getAccountTableName(srcTable, accountId),
                null,
                null,
                null,
                null,
                null,
                "CAST(VERSION AS INTEGER) DESC"
                );
            // An empty source table counts as success, so the caller may drop it.
            if (cursor == null || cursor.getCount() == 0) {
                return true;
            }
            // Holds file IDs already seen. Rows arrive newest version first, so the first row for
            // an ID is its latest version.
            final List<String> uniqueFileIds = new ArrayList<String>(cursor.getCount());

            // Copy each row of the source table into the file transfers table.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final ContentValues values = new ContentValues();
                // map string columns to FILETRANSFER columns
                for (final String name : transferColumns) {
                    values.put(name, cursor.getString(cursor.getColumnIndex(name)));
                }

                // map int columns --> int columns
                for (final String name : modifierColumnPrefixes) {
                    final int index = cursor.getColumnIndex(name);
                    if (index >= 0) {
                        values.put(name, cursor.getInt(index));
                    }
                }

                String fileId = null;
                // Upload rows hold the file ID directly in ID and get no library.
                if (fileTransferOperation == 2) {
                    fileId = cursor.getString(cursor.getColumnIndex("ID"));
                    values.put("FILEID", fileId);
                    values.putNull("LIBRARYID");

                    AppLogger.logFine("Migrating upload record for file ID %s", cursor.getString(cursor.getColumnIndex("ID")));
                } else if (fileTransferOperation == 1) {
                    final String api = cursor.getString(cursor.getColumnIndex("API"));

                    // Download IDs are parsed from the API path. For
                    // ".../library/L1/document/D7/media", libraryId is "L1" and fileId is "D7". An
                    // API without both segments leaves fileId null and sets neither FILEID nor
                    // LIBRARYID.
                    if (api.contains("/library/") && api.contains("/document/")) {
                        final String libraryId = api.substring(api.indexOf("/library/") + "/library/".length(), api.indexOf("/document/"));
                        fileId = api.substring(api.indexOf("/document/") + "/document/".length(), api.indexOf("/media"));
                        values.put("FILEID", fileId);
                        values.put("LIBRARYID", libraryId);

                        AppLogger.logFine("Migrating download record for file ID %s", fileId);
                    }
                }

                // map String columns --> boolean columns.
                values.put("ISCANCELLED", cursor.getString(cursor.getColumnIndex("WASCANCELLED")));
                values.put("ISEXCEPTION", cursor.getString(cursor.getColumnIndex("HASEXCEPTION")));

                // map the columns that we renamed
                values.put("LOCALMEDIAPATH", cursor.getString(cursor.getColumnIndex("CONTENTPATH")));
                values.put("LOCALMEDIASIZE", cursor.getString(cursor.getColumnIndex("TOTALMEDIASIZE")));
                values.put("LOCALVERSIONLABEL", cursor.getString(cursor.getColumnIndex("VERSION")));
                values.put("MEDIASIZE", cursor.getString(cursor.getColumnIndex("TOTALMEDIASIZE")));
                values.put("MIMETYPE", cursor.getString(cursor.getColumnIndex("CONTENTTYPE")));
                values.put("TITLE", cursor.getString(cursor.getColumnIndex("TITLE_TEXT")));
                values.put("VERSIONLABEL", cursor.getString(cursor.getColumnIndex("VERSION")));

                // if we already have one version of the 'fileId' then this must be an older version of it;
                // only the first (latest) version is marked as latest
                values.put("ISAUTOSYNC", false);
                values.put("ISPAUSED", false);
                values.put("ISLOCAL", true);
                values.put("LOCALVERSIONID", "0");

                // A null ID never matches, so every row without a file ID is marked latest. For
                // versions 3, 2 and 1 of file D7, which arrive in that order, only version 3 gets
                // ISLATEST 1; the older ones get no ISLATEST value.
                if (fileId != null && uniqueFileIds.contains(fileId)) {
                    // Not the latest version - set the entry to be not marked as latest and do not add to the unique list
                } else {
                    // First time we've seen this file or a new media entity -- mark it 'latest'.
                    values.put("ISLATEST", 1);
                    uniqueFileIds.add(fileId);
                }

                values.put("OPERATION", fileTransferOperation);

                // Inserted row by row with no transaction here, so rows inserted before an
                // exception stay in filetransfers.
                db.insert(
                    DataProvider.getAccountTableName("filetransfers", accountId),
                    null,
                    values);
                cursor.moveToNext();
            }

        } catch (Exception e) {
            AppLogger.logFineThrowable(e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }
}
