package com.ibm.lotus.connections.mobile.pages;

/**
 * Builds SQL text for schema changes.
 */
public class SqlHelper {

	/**
	 * Build a SQL statement to add a column to a database table. The returned statement will look something like: <br/>
	 * <br/>
	 * ALTER TABLE @param table ADD COLUMN @param columnDef <br/>
	 * <br/>
	 * For example, if table was "users" and columnDef was [name] "TEXT", the generated statement would be: <br/>
	 * <br/>
	 * ALTER TABLE users ADD COLUMN [name] "TEXT"
	 *
	 * @param table The table in which the column will be added.
	 * @param columnDef The column definition, including the column name.
	 *
	 * @return The SQL statement to add the column.
	 */
	public static String buildAddColumnSql(final String table, final String columnDef) {
		// Both arguments are appended verbatim, with no quoting, escaping or validation.
		StringBuilder result = new StringBuilder();

		result.append("ALTER TABLE ");
		result.append(table);
		result.append(" ADD COLUMN ");
		result.append(columnDef);

		return result.toString();
	}
}
