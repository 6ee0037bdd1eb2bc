/*
 * Manages the three per-account survey tables: surveys, questions and results, each named by
 * DataProvider.getAccountTableName from a base name and the account ID. Create, drop and
 * re-encrypt use the same base names, so a new survey table has to be added to all three methods.
 */
package com.ibm.lotus.connections.mobile.db;

import com.ibm.lotus.connections.mobile.providers.DataProvider;
import com.ibm.lotus.connections.mobile.surveys.Survey;
import com.ibm.lotus.connections.mobile.surveys.SurveyQuestions;
import com.ibm.lotus.connections.mobile.surveys.SurveyResults;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Creates, drops and re-encrypts the data tables for the Survey view
 * for multiple accounts.
 */
public class SurveySchema extends BaseSchema {

	@Override
	public void createTables(SQLiteDatabase db, long accountID) {
		Survey.createTable(db, DataProvider.getAccountTableName("surveys", accountID));
		SurveyQuestions.createTable(db,	DataProvider.getAccountTableName("survey_question", accountID));
		SurveyResults.createTable(db, DataProvider.getAccountTableName("survey_result", accountID));
	}

	/**
	 * DROP TABLE IF EXISTS lets this run for an account that has no survey tables yet.
	 */
	@Override
	public void dropTables(SQLiteDatabase db, long accountID) {
		dropTable(db, DataProvider.getAccountTableName("surveys", accountID));
		dropTable(db, DataProvider.getAccountTableName("survey_question", accountID));
		dropTable(db, DataProvider.getAccountTableName("survey_result", accountID));
	}

	/**
	 * Only columns whose FIELDS entry holds an EncryptedStringConverter are rewritten, one row at
	 * a time keyed by _ROWID_.
	 */
	@Override
	public void reencryptTables(SQLiteDatabase db, long accountId) {
		reencryptColumns(db, DataProvider.getAccountTableName("surveys", accountId), Survey.FIELDS);
		reencryptColumns(db, DataProvider.getAccountTableName("survey_question", accountId), SurveyQuestions.FIELDS);
		reencryptColumns(db, DataProvider.getAccountTableName("survey_result", accountId), SurveyResults.FIELDS);
	}
}
