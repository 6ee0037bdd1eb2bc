/*
 * Creates and upgrades the shared accounts database: the accounts table plus the passcode policy,
 * passcode history and system value tables, all under fixed names with no per-account suffix.
 * upgradeTables runs a chain of steps, each gated on the version the database is coming from, so
 * one call brings any older schema forward by adding only the columns that version lacked. It then
 * stamps every account row with that old version and creates or rebuilds the passcode tables.
 * Last, it patches passcode_history for a narrow range of versions.
 */
package com.ibm.lotus.connections.mobile.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.accounts.model.PasscodeHistory;
import com.ibm.lotus.connections.mobile.accounts.model.PasscodePolicy;
import com.ibm.lotus.connections.mobile.accounts.model.SystemValue;
import com.ibm.lotus.connections.mobile.pages.SqlHelper;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.PreferenceNode;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.StorableModelObject;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Database schema definition for the accounts SQLite database tables.
 *
 */
public class AccountSchemaUpgrade extends BaseSchema {
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5724-S68, " + //$NON-NLS-1$
										      "Copyright Acme Software 2015    All Rights Reserved. " + //$NON-NLS-1$
										      "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " + //$NON-NLS-1$
										      "GSA ADP Schedule Contract with Acme Software."; //$NON-NLS-1$

	public AccountSchemaUpgrade() {
	}
	
	@Override
	public void createTables(SQLiteDatabase db, long accountId) {
		// Unlike the per-account schemas, table names here are fixed. accountId is only handed on
		// to createPasscodeTables, which does not use it either.
		Account.createTable(db, "accounts"); //$NON-NLS-1$
		
		createPasscodeTables(db, accountId);
	}
	
	/**
	 * Also called from migratePasscodePolicies for databases older than 5080, so an upgrade
	 * creates the three passcode-related tables in one step, just as a fresh install does.
	 */
	public void createPasscodeTables(SQLiteDatabase db, long accountId) {
		PasscodePolicy.createTable(db, "passcode_policies"); //$NON-NLS-1$
		PasscodeHistory.createTable(db, "passcode_history"); //$NON-NLS-1$
		SystemValue.createTable(db, "system_values"); //$NON-NLS-1$
	}

	/**
	 * Each add...Column helper follows one pattern. It acts only when oldVersion is below the
	 * version that introduced the column. A failing statement is logged at fine level and
	 * swallowed, so a column that cannot be added does not stop the later upgrade steps.
	 */
	private void addLegacyAccountColumns(SQLiteDatabase db, int oldVersion) {
		if (oldVersion < 6) {
			// These three columns share one threshold, so they are added in a loop. Each has its
			// own try, so a failure on one still lets the others be attempted.
			String[] legacyFields = {"ORGID", "ORGNAME", "USEBASICAUTH"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			for (String field : legacyFields) {
				try {
					db.execSQL(SqlHelper.buildAddColumnSql("accounts", field)); //$NON-NLS-1$
				} catch (SQLException ex) {
					AppLogger.logFineThrowable(ex);
				}
			} // for
		}
	}

	private void addEditableProfileFieldsColumn(SQLiteDatabase db, int oldVersion) {
		if (oldVersion < 7) {
			try {
				db.execSQL(SqlHelper.buildAddColumnSql("accounts", "EDITABLEPROFILEFIELDS")); //$NON-NLS-1$
			} catch (SQLException ex) {
				AppLogger.logFineThrowable(ex);
			}
		}
	}

	private void addKeyColumn(SQLiteDatabase db, int oldVersion) {
		// Shares the version-7 threshold with EDITABLEPROFILEFIELDS, so both fire for any database
		// at version 6 or earlier.
		if (oldVersion < 7) {
			try {
				db.execSQL(SqlHelper.buildAddColumnSql("accounts", "KEY")); //$NON-NLS-1$
			} catch (SQLException ex) {
				AppLogger.logFineThrowable(ex);
			}
		}
	}

	private void addCanAddTagsColumn(SQLiteDatabase db, int oldVersion) {
		if (oldVersion < 5010) {
			try {
				db.execSQL(SqlHelper.buildAddColumnSql("accounts", "CANADDTAGS")); //$NON-NLS-1$
			} catch (SQLException ex) {
				AppLogger.logFineThrowable(ex);
			}
		}		
	}

	private void addActualServerAuthorityColumn(SQLiteDatabase db, int oldVersion) {
		if (oldVersion < 8) {
			try {
				db.execSQL(SqlHelper.buildAddColumnSql("accounts", "ACTUALSERVERAUTHORITY")); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (SQLException ex) {
				AppLogger.logFineThrowable(ex);
			}
		}		
	}
	
	private void addActualServerSchemeColumn(SQLiteDatabase db, int oldVersion) {
		if (oldVersion < 8) {
			try {
				db.execSQL(SqlHelper.buildAddColumnSql("accounts", "ACTUALSERVERSCHEME")); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (SQLException ex) {
				AppLogger.logFineThrowable(ex);
			}
		}
	}

	private void addCanRemoveInactiveAccountColumn(SQLiteDatabase db, int oldVersion) {
		if (oldVersion < 5082) {
			try {
				db.execSQL(SqlHelper.buildAddColumnSql("accounts", "CANREMOVEINACTIVEACCOUNT")); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (SQLException ex) {
				AppLogger.logFineThrowable(ex);
			}
		}
	}
	
	private void addMdmAccountIdColumn(SQLiteDatabase db, int oldVersion) {
		if (oldVersion < 5518) {
			try {
				db.execSQL(SqlHelper.buildAddColumnSql("accounts", "MDMACCOUNTID")); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (SQLException ex) {
				AppLogger.logFineThrowable(ex);
			}
		}
	}
	
	private void addQueueForDeleteColumn(SQLiteDatabase db, int oldVersion) {
		if (oldVersion < 5606) {
			try {
				db.execSQL(SqlHelper.buildAddColumnSql("accounts", "QUEUEFORDELETE")); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (SQLException ex) {
				AppLogger.logFineThrowable(ex);
			}
		}
	}
	
	private void addAdvancedAuthCookieSaveColumn(SQLiteDatabase db, int oldVersion) {
		if (oldVersion < 5703) {
			try {
				db.execSQL(SqlHelper.buildAddColumnSql("accounts", "ADVANCEDAUTHCOOKIESAVE")); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (SQLException ex) {
				AppLogger.logFineThrowable(ex);
			}
		}
	}
	
	/**
	 * Makes sure the MIGFROMVERSION column exists before writing to it; the write would fail on a
	 * schema older than 8 without that step.
	 */
	private void recordMigrationVersion(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Store the version the accounts were upgraded from
		addMigrationFromVersionColumn(db, oldVersion);
		ContentValues values = new ContentValues();
		values.put("MIGFROMVERSION", oldVersion); //$NON-NLS-1$
		// A null where clause updates every accounts row, and with no accounts it changes nothing.
		db.update("accounts", values, null, null); //$NON-NLS-1$
	}
	
	private void addMigrationFromVersionColumn(SQLiteDatabase db, int oldVersion) {
		// Only the column add is gated on version. The value write in recordMigrationVersion runs
		// on every upgrade, so the column ends up holding the version of the latest upgrade's
		// starting point.
		if (oldVersion < 8) {			
			try {
				db.execSQL(SqlHelper.buildAddColumnSql("accounts", "MIGFROMVERSION")); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (SQLException ex) {
				AppLogger.logFineThrowable(ex);
			}
		}		
	}
	
	private void addPasscodeStateColumn(SQLiteDatabase db, int oldVersion) {
		// Limited to 5080 through 5082. Below 5080, passcode_history is created by
		// migratePasscodePolicies earlier in the same upgrade, so only tables already present from
		// this range get the ALTER. From 5083 on, this step does nothing.
		if (oldVersion >= 5080 && oldVersion < 5083) {			
			try {
				db.execSQL(SqlHelper.buildAddColumnSql("passcode_history", "PASSCODESTATE")); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (SQLException ex) {
				AppLogger.logFineThrowable(ex);
			}
		}		
	}
	
	/**
	 * Order matters. The accounts columns, ACTUALSERVERAUTHORITY included, must exist before
	 * migratePasscodePolicies queries accounts by that column. migratePasscodePolicies must also
	 * run before addPasscodeStateColumn.
	 */
	@Override
	public void upgradeTables(SQLiteDatabase db, long accountId, int oldVersion,int newVersion) {
		// Add the accounts columns missing from older schema versions
		addLegacyAccountColumns(db, oldVersion);
		// Each threshold test is independent, so order among the column helpers does not matter.
		// Example: oldVersion 7 skips the <6 and <7 columns but gets ACTUALSERVERAUTHORITY and
		// ACTUALSERVERSCHEME (<8), CANADDTAGS (<5010) and every later column.
		addEditableProfileFieldsColumn(db, oldVersion);
		addKeyColumn(db, oldVersion);		
		addActualServerAuthorityColumn(db, oldVersion);
		addActualServerSchemeColumn(db, oldVersion);
		addCanAddTagsColumn(db, oldVersion);
		addCanRemoveInactiveAccountColumn(db, oldVersion);
		addMdmAccountIdColumn(db, oldVersion);
		addQueueForDeleteColumn(db, oldVersion);
		addAdvancedAuthCookieSaveColumn(db, oldVersion);
		// record migration version
		recordMigrationVersion(db, oldVersion, newVersion);
		// create the passcode tables or migrate the stored passcode policies
		migratePasscodePolicies(db, accountId, oldVersion, newVersion);
		// add passcode state to passcode_history table
		addPasscodeStateColumn(db,oldVersion);
	}
	
	/**
	 * Works in three bands by oldVersion. Below 5080, the passcode tables are created. From 5080
	 * to 5704, the stored policies are copied out, the table is dropped and recreated, and each
	 * policy is re-inserted once per account whose ACTUALSERVERAUTHORITY matches its own. At 5705
	 * and above, nothing happens.
	 */
	public void migratePasscodePolicies(SQLiteDatabase db, long accountId,int oldVersion,int newVersion) {
		if (oldVersion < 5080) {
			createPasscodeTables(db, accountId);
		} else if (oldVersion < 5705) {
			// Recreate the passcode policies table and store each policy again for every account on its server
			String sqlWhereClause = null;
			Cursor accountsCursor = null;
			String[] sqlSelectionArgs = null;
			PasscodePolicy[] passcodePolicies = null;
			// All policies are read into memory before the drop, since the rows would be gone
			// afterwards.
			Cursor passcodePolicyCursor = db.query("passcode_policies", null, null, null, null,null, null); //$NON-NLS-1$
			passcodePolicies = StorableModelObject.readArray(passcodePolicyCursor, PasscodePolicy.class); 
			 // The table is recreated even when no policies were read. In that case it ends up
			 // empty, with the current layout.
			 dropTable(db, "passcode_policies"); //$NON-NLS-1$
			 PasscodePolicy.createTable(db, "passcode_policies"); //$NON-NLS-1$
			if (passcodePolicies != null) {
				for (PasscodePolicy passcodePolicy : passcodePolicies) {
                    String mdmEncodedKey = passcodePolicy.getActualServerAuthority();
					// A policy with an empty or null server authority matches no account, so it is
					// not carried into the new table.
					if (!TextUtils.isEmpty(mdmEncodedKey)) {
						sqlWhereClause = "ACTUALSERVERAUTHORITY" + "= ?";  //$NON-NLS-1$ //$NON-NLS-2$
						sqlSelectionArgs = new String[] {mdmEncodedKey};
						// Column index 1 in this projection is ID. It is used below both as the
						// preference node name and as the account id.
						accountsCursor = db.query("accounts", new String[] { "ACTUALSERVERAUTHORITY", "ID" }, sqlWhereClause, sqlSelectionArgs, null, null, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						if (accountsCursor != null) {
							try {
								while (accountsCursor.moveToNext()) {
									PreferenceNode pn = null;
									pn = AppSettings.getAccountStore().findNamedChild(accountsCursor.getString(1));
									// Only nodes that already hold MobileConfigTS are touched. The
									// value is set to an empty string and committed at once for
									// each account.
									if (pn != null && pn.hasKey("MobileConfigTS")) { //$NON-NLS-1$
										pn.putString("MobileConfigTS", "").commit();	 //$NON-NLS-1$ //$NON-NLS-2$
									}
									// The same policy object is reused for each matching account,
									// and its content values are taken at insert time, so each row
									// carries the current account id. Example: one policy and two
									// accounts sharing its authority give two rows that differ
									// only in account id.
									passcodePolicy.setAccountId(accountsCursor.getLong(1));
									db.insert("passcode_policies", null,passcodePolicy.getContentValues()); //$NON-NLS-1$
								}
							} finally {
								// Runs even if an insert or a preference commit throws, so the
								// cursor for this policy is always closed.
								accountsCursor.close();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * No-op here. As with dropTables, these calls leave the shared account tables untouched.
	 */
	@Override
	public void recreateTables(SQLiteDatabase db, long accountId) {
	}

	@Override
	public void dropTables(SQLiteDatabase db, long accountId) {
	}

	@Override
	public void reencryptTables(SQLiteDatabase db, long accountId) {
		// Each table is paired with its model's FIELDS list, so the columns handled come from the
		// model classes rather than from this file.
		reencryptColumns(db, "accounts", Account.FIELDS); //$NON-NLS-1$
		reencryptColumns(db, "passcode_policies", PasscodePolicy.FIELDS); //$NON-NLS-1$
		reencryptColumns(db, "passcode_history", PasscodeHistory.FIELDS); //$NON-NLS-1$
		reencryptColumns(db, "system_values", SystemValue.FIELDS);  //$NON-NLS-1$
	}
}
