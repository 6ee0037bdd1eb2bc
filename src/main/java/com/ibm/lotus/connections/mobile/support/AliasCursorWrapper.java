/*
 * Renames and reorders the columns of a wrapped cursor: the constructor resolves each source name
 * to a column of the wrapped cursor once, and every getter then translates an alias position
 * through that table. Callers see alias positions, not the wrapped cursor's positions, from
 * getColumnIndex, getColumnName and getColumnCount. An alias whose source name is null, or missing
 * from the wrapped cursor, behaves as a null column, so callers can ask for columns that the
 * underlying query lacks.
 */
package com.ibm.lotus.connections.mobile.support;

import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Arrays;

/**
 * Exposes columns of the wrapped cursor under alias names; aliases without a source column read as empty values.
 */
public class AliasCursorWrapper extends CursorWrapper {
	private String[] aliasNames;
	/**
	 * Indexed by alias position; each entry holds the wrapped cursor's column index, or -1 when
	 * there is no source column.
	 */
	private int[] columnIndexes;
	private Cursor cursor;

	public AliasCursorWrapper(Cursor c, String[] names) {
		// Each listed column keeps its own name, so only columns missing from the list become
		// unreachable.
		this(c, names, names);
	}

	public AliasCursorWrapper(Cursor c, String[] sourceNames, String[] aliasNames) {
		super(c);
		int length;
		this.cursor = c;
		this.aliasNames = aliasNames;
		length = sourceNames.length;
		this.columnIndexes = new int[length];
		// Fills the table from the last position down; for example sources {"_id", null} give
		// {index of _id, -1}, and a name the wrapped cursor lacks also gives -1 because its
		// getColumnIndex reports that.
		while (length-- > 0) {
			this.columnIndexes[length] = sourceNames[length] == null ? -1 : c.getColumnIndex(sourceNames[length]);
		}
	}

	public int getColumnCount() {
		return this.aliasNames.length;
	}

	public int getColumnIndex(String columnName) {
		int idx = -1;
		// Linear search over the aliases; the first equal alias wins, and an unknown name yields
		// -1.
		for (int i = 0; i < this.aliasNames.length; i++) {
			if (this.aliasNames[i].equals(columnName)) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
		int index = getColumnIndex(columnName);
		if (index != -1) {
			return index;
		}
		throw new IllegalArgumentException("Column not found: " + columnName);
	}

	public String getColumnName(int columnIndex) {
		return this.aliasNames[columnIndex];
	}

	public String[] getColumnNames() {
		return Arrays.copyOf(this.aliasNames, this.aliasNames.length);
	}

	public double getDouble(int columnIndex) {
		// A position past the alias table or without a source reads as a default instead of
		// reaching the wrapped cursor; the same test guards every getter below.
		return (columnIndex >= this.aliasNames.length || this.columnIndexes[columnIndex] == -1) ? 0.0 : this.cursor.getDouble(this.columnIndexes[columnIndex]);
	}

	public float getFloat(int columnIndex) {
		return (columnIndex >= this.aliasNames.length || this.columnIndexes[columnIndex] == -1) ? 0.0f : this.cursor.getFloat(this.columnIndexes[columnIndex]);
	}

	public int getInt(int columnIndex) {
		return (columnIndex >= this.aliasNames.length || this.columnIndexes[columnIndex] == -1) ? 0 : this.cursor.getInt(this.columnIndexes[columnIndex]);
	}

	public long getLong(int columnIndex) {
		return (columnIndex >= this.aliasNames.length || this.columnIndexes[columnIndex] == -1) ? 0 : this.cursor.getLong(this.columnIndexes[columnIndex]);
	}

	public short getShort(int columnIndex) {
		return (columnIndex >= this.aliasNames.length || this.columnIndexes[columnIndex] == -1) ? (short) 0 : this.cursor.getShort(this.columnIndexes[columnIndex]);
	}

	public String getString(int columnIndex) {
		return (columnIndex >= this.aliasNames.length || this.columnIndexes[columnIndex] == -1) ? null : this.cursor.getString(this.columnIndexes[columnIndex]);
	}

	public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
		// For an unmapped column the buffer is left untouched.
		if (columnIndex < this.aliasNames.length && this.columnIndexes[columnIndex] != -1) {
			this.cursor.copyStringToBuffer(this.columnIndexes[columnIndex], buffer);
		}
	}

	public byte[] getBlob(int columnIndex) {
		return (columnIndex >= this.aliasNames.length || this.columnIndexes[columnIndex] == -1) ? null : this.cursor.getBlob(this.columnIndexes[columnIndex]);
	}

	public int getType(int columnIndex) {
		// The fallback 0 equals Cursor.FIELD_TYPE_NULL, which matches isNull reporting true for
		// the same column.
		return (columnIndex >= this.aliasNames.length || this.columnIndexes[columnIndex] == -1) ? 0 : this.cursor.getType(this.columnIndexes[columnIndex]);
	}

	public boolean isNull(int columnIndex) {
		return (columnIndex >= this.aliasNames.length || this.columnIndexes[columnIndex] == -1) ? true : this.cursor.isNull(this.columnIndexes[columnIndex]);
	}
}
