package com.pelrara.android.common.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Array;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * A data model entity that can be stored in a database table.
 */
@SuppressWarnings("rawtypes")
public abstract class StorableModelObject extends ModelObject {
	/**
	 * Shared empty starting map for the recursive builder, so the root call copies nothing.
	 */
	private static final int[] EMPTY_OFFSET_MAP = new int[0];

	public abstract Object[][] getFields();

	/**
	 * Counts every field, including those nested under Object[][] entries. For example, {a, b:{c}}
	 * gives 2 + 1 = 3.
	 */
	public static int getFieldCount(Object[][] fields) {
		int count = fields.length;
		for( Object[] field : fields )
			if( field[1] instanceof Object[][] )
				count += getFieldCount((Object[][])field[1]);
		return count;
	}

	/**
	 * Flattens nested fields depth first, with offset[0] as the shared write position. Each level
	 * grows the array by its own field count and copies the entries already filled. For {a, b:{c}}
	 * this gives indexes for columns a, b and bc. A nested column name is the parent name followed
	 * by the child name, with no separator.
	 */
	private static int[] getOffsetMap(Cursor cursor, int[] offsetMap, int[] offset, Object[][] fields, String prefix ) {
		int[] newMap = new int[fields.length+offsetMap.length];
		System.arraycopy(offsetMap, 0, newMap, 0, offset[0]);
		for( Object[] field : fields ) {
			String fn = prefix + (String)field[0];
			// getColumnIndex yields -1 for a column the cursor lacks, and the read helpers treat
			// that as absent.
			newMap[offset[0]++] = cursor.getColumnIndex(fn);
			if( field[1] instanceof Object[][] )
				newMap = getOffsetMap(cursor, newMap, offset, (Object[][])field[1], fn);
		}
		return newMap;
	}

	/**
	 * Constructs an offset map when performing subsequential raw loads on a
	 * cursor.
	 */
	public int[] getOffsetMap( Cursor cursor ) {
		return getOffsetMap(cursor, "");
	}

	/**
	 * Constructs an offset map when performing subsequential raw loads on a
	 * cursor.
	 */
	public int[] getOffsetMap( Cursor cursor, String prefix ) {
		return getOffsetMap(cursor, EMPTY_OFFSET_MAP, new int[] { 0 }, getFields(), prefix );
	}

	/**
	 * Load an object from a database cursor.
	 * 
	 * @param cursor
	 *            Database cursor to read from.
	 * @return The offset map used for the load.
	 */
	public final int[] read(Cursor cursor) {
		// The map is rebuilt on every call. Pass a cached map to read(Cursor, int[]) when loading
		// many rows from one cursor.
		int offsetMap[] = getOffsetMap(cursor);
		read(cursor, offsetMap);
		return offsetMap;
	}

	/**
	 * Load an object from a database cursor.
	 * 
	 * @param cursor
	 *            Database cursor to read from.
	 * @param offsetMap
	 *            Offset map of the cursor to read from.
	 */
	public final void read(Cursor cursor, int[] offsetMap) {
		read(cursor, offsetMap, 0);
	}

	/**
	 * Load an object from a database cursor.
	 * 
	 * @param cursor
	 *            Database cursor to read from.
	 * @param offsetMap
	 *            Offset map of the cursor to read from.
	 * @param noLoadIdx
	 *            Index to start reading from.
	 */
	public int read(Cursor cursor, int[] offsetMap, int noLoadIdx) {
		// Base implementation reads nothing. Subclasses return the index after the last one they
		// consumed.
		return noLoadIdx;
	}

	/**
	 * Generate the contents of a database row.
	 * 
	 * @return The filled content values.
	 */
	public final ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		write("", values);
		return values;
	}

	/**
	 * Populate database row.
	 * 
	 * @param values
	 *            The row fields to set.
	 */
	public final void write(ContentValues values) {
		write("", values);
	}

	/**
	 * Generate the contents of a database row.
	 */
	public void write(String prefix, ContentValues values) {
	}

	/**
	 * For a given field index, return the relevant offset from the offset map.
	 * 
	 * @param offsetMap
	 *            Offset map for the data returned.
	 * @param idx
	 *            Index to be mapped. If offsetMap is null, then the idx is
	 *            always returned to the user.
	 * @return The index to read from, -1 if not available, idx if offsetMap
	 *         is null.
	 */
	protected int getOffset(int[] offsetMap, int idx) {
		// An index beyond the map counts as a missing column (-1), not an error.
		if (offsetMap != null)
			return idx < offsetMap.length ? offsetMap[idx] : -1;
		return idx;
	}

	protected String readString(Cursor cursor, int[] offsetMap, int idx) {
		idx = getOffset(offsetMap, idx);
		return idx != -1 ? cursor.getString(idx) : null;
	}

	protected int readInt(Cursor cursor, int[] offsetMap, int idx) {
		idx = getOffset(offsetMap, idx);
		return idx != -1 ? cursor.getInt(idx) : -1;
	}

	/**
	 * adapter indexes getFields(), and that entry's second element is cast to StorableColumn. A
	 * null there means a plain integer column, where nonzero is true. A missing column or a null
	 * adapted value gives false.
	 */
	protected boolean readBoolean(Cursor cursor, int[] offsetMap, int idx, int adapter) {
		boolean ret = false;
		idx = getOffset(offsetMap, idx);
		if( idx != -1 ) {
			StorableColumn adapt = (StorableColumn)getFields()[adapter][1];
			if( adapt == null )
				ret = cursor.getInt(idx) != 0;
			else {
				Boolean o = (Boolean)adapt.readObject(cursor, idx, this);
				ret = (o != null && o.booleanValue());
			}
		}
		return ret;
	}

	/**
	 * Returns -1 both for a missing column and for a null adapted value, so -1 cannot be told
	 * apart from a stored -1.
	 */
	protected int readInt(Cursor cursor, int[] offsetMap, int idx, int adapter) {
		idx = getOffset(offsetMap, idx);
		if( idx != -1 ) {
			StorableColumn adapt = (StorableColumn)getFields()[adapter][1];
			if( adapt == null )
				return cursor.getInt(idx);
			Integer o = (Integer)adapt.readObject(cursor, idx, this);
			if( o != null )
				return o.intValue();
		}
		return -1;
	}

	protected long readLong(Cursor cursor, int[] offsetMap, int idx, int adapter) {
		idx = getOffset(offsetMap, idx);
		if( idx != -1 ) {
			StorableColumn adapt = (StorableColumn)getFields()[adapter][1];
			if( adapt == null )
				return cursor.getLong(idx);
			Long o = (Long)adapt.readObject(cursor, idx, this);
			if( o != null )
				return o.longValue();
		}
		return -1;
	}

	protected float readFloat(Cursor cursor, int[] offsetMap, int idx, int adapter) {
		idx = getOffset(offsetMap, idx);
		if( idx != -1 ) {
			StorableColumn adapt = (StorableColumn)getFields()[adapter][1];
			if( adapt == null )
				return cursor.getFloat(idx);
			Float o = (Float)adapt.readObject(cursor, idx, this);
			if( o != null )
				return o.floatValue();
		}
		return -1;
	}

	protected double readDouble(Cursor cursor, int[] offsetMap, int idx, int adapter) {
		idx = getOffset(offsetMap, idx);
		if( idx != -1 ) {
			StorableColumn adapt = (StorableColumn)getFields()[adapter][1];
			if( adapt == null )
				return cursor.getDouble(idx);
			Double o = (Double)adapt.readObject(cursor, idx, this);
			if( o != null )
				return o.doubleValue();
		}
		return -1;
	}

	@SuppressWarnings("unchecked")
	protected <T> T readAdapter(Cursor cursor, int[] offsetMap, int idx, int adapter) {
		idx = getOffset(offsetMap, idx);
		return idx != -1 ? (T)((StorableColumn)getFields()[adapter][1]).readObject(cursor, idx, this) : null;
	}

	@SuppressWarnings("unchecked")
	protected <T> void writeAdapter(T value, String name, ContentValues values, int adapter) {
		((StorableColumn)getFields()[adapter][1]).fillValues(value, name, values, this);
	}

	protected void readXml(Cursor cursor, int[] offsetMap, int idx) {
		String strVal = readString(cursor, offsetMap, idx);
		if( strVal != null )
			parse(strVal);
	}

	/**
	 * Column types: a StorableColumn supplies its own type through getTableName(). A nested
	 * Object[][] gets an INTEGER column, then its children under the extended prefix. A null entry
	 * gives TEXT. Each definition ends with ", ".
	 */
	private static void getFieldDefinition(StringBuilder content, String prefix, Object[][] fields, String[] notNullFields) {
		for(Object[] field:  fields) {
			content.append(prefix);
			content.append((String)field[0]);
			if( field[1] instanceof StorableColumn ) {
				content.append(" ");
				content.append(((StorableColumn)field[1]).getTableName());
				// NOT NULL matches the field's own name, not the prefixed column name.
				if( isNotNull((String)field[0], notNullFields) )
					content.append(" NOT NULL");
				content.append(", ");
			}
			else if( field[1] != null ) {
				content.append(" INTEGER");
				if( isNotNull((String)field[0], notNullFields) )
					content.append(" NOT NULL");
				content.append(", ");
				getFieldDefinition(content, prefix + field[0], (Object[][])field[1], notNullFields);
			}
			else {
				content.append(" TEXT");
				if( isNotNull((String)field[0], notNullFields) )
					content.append(" NOT NULL");
				content.append(", ");
			}
		}
	}
	
	private static boolean isNotNull(String field, String[] notNullFields) {
		boolean ret = false;
		for( String nn : notNullFields )
			if( nn.equals(field) ) {
				ret = true;
				break;
			}
		return ret;
	}

	private static void getFieldDefinition(StringBuilder content, Object[][] fields, String[] notNullFields) {
		getFieldDefinition(content, "", fields, notNullFields);
		// Drops the trailing ", " left by the last field definition.
		content.setLength(content.length()-2);
	}

	public void getFieldDefinition(StringBuilder content, String[] notNullFields) {
		getFieldDefinition(content, getFields(), notNullFields);
	}

	protected static void createTable(SQLiteDatabase db, String tablename, Object[][] fields, String[] notNullFields) {
		createTable(db, tablename, fields, null, notNullFields);
	}

	protected static void createTable(SQLiteDatabase db, String tablename, Object[][] fields, String append, String[] notNullFields) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(tablename);
		sql.append(" (");
		getFieldDefinition(sql, fields, notNullFields);
		// Every table gets an autoincrement _id key after the declared fields. The optional append
		// text follows it.
		sql.append(", _id INTEGER PRIMARY KEY AUTOINCREMENT");
		if( append != null ) {
			sql.append(", ");
			sql.append(append);
		}
		sql.append(")");

		db.execSQL(sql.toString());
	}

	/**
	 * Returns null for a null cursor, for zero rows, or on any exception. It never returns an
	 * empty array. The cursor is always closed.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends StorableModelObject> T[] readArray(Cursor cursor, Class<T> clazz) {
		if( cursor == null )
			return null;
		try {
			if( cursor.getCount() == 0 )
				return null;
			StorableModelObject[] objs = (T[])Array.newInstance(clazz, cursor.getCount());
			cursor.moveToFirst();
			for(int i=0; i<objs.length; i++) {
				objs[i] = clazz.newInstance();
				// read(Cursor) builds a fresh offset map for every row.
				objs[i].read(cursor);
				cursor.moveToNext();
			}
			return (T[])objs;
		}
		catch( Exception e ) {
			return null;
		}
		finally {
			cursor.close();
		}
	}

	/**
	 * Reads only the first row. Returns null when there is none or on any exception, and always
	 * closes the cursor.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends StorableModelObject> T readObject(Cursor cursor, Class<T> clazz) {
		if( cursor == null )
			return null;
		try {
			if( !cursor.moveToFirst() )
				return null;
			StorableModelObject obj = clazz.newInstance();
			obj.read(cursor);
			return (T)obj;
		}
		catch( Exception e ) {
			return null;
		}
		finally {
			cursor.close();
		}
	}
}
