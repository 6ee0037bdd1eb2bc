package com.ibm.lotus.connections.mobile.db;

import android.provider.BaseColumns;

/**
 * Used by BaseSchema subclasses to create the CREATE TABLE statement.
 */
public class TableBuilder {

	/**
	 * The text always ends in a trailing comma until finish() replaces it.
	 */
	StringBuilder sql;

	/**
	 * Constructs a new TableBuilder
	 * 
	 * @param tablename
	 *            The database table name to use
	 */
	public TableBuilder (String tablename) {

		sql = new StringBuilder();
		sql.append("CREATE TABLE ");
		sql.append(tablename);
		sql.append(" (");

		sql.append(BaseColumns._ID);
		sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
	}

	/**
	 * Add an integer column to the table.
	 * 
	 * @param field
	 *            The name of the column to add
	 */
	public void addIntegerColumn(String field) {

		sql.append(field);
		sql.append(" INTEGER,");
	}

	/**
	 * Add a string/text column to the table.
	 * 
	 * @param field
	 *            The name of the column to add
	 */
	public void addTextColumn(String field) {

		sql.append(field);
		sql.append(" TEXT,");
	}

	/**
	 * Finish up the table by replacing the trailing ',' with ');'
	 */
	public void finish() {
		sql.deleteCharAt(sql.length() - 1);
		sql.append(");");
	}

	/**
	 * Return the SQL string
	 */
	@Override
	public String toString() {
		return sql.toString();
	}

}
