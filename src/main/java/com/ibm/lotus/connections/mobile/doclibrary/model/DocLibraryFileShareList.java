/*
 * Holds a list of DocLibraryShare items, one per bound shares element in a document whose
 * namespace URI is empty, and stores the whole list in a single SHARES column. read and write
 * append that column after the superclass's columns. addShares builds the list lazily, so it stays
 * null when nothing was bound. The Parcelable creator rebuilds an instance by parsing one string
 * read from the parcel.
 */
package com.ibm.lotus.connections.mobile.doclibrary.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(
		namespaces = @XmlNamespace(uri = "")
)
public class DocLibraryFileShareList extends StorableModelObject {

	public final static String SHARES = "SHARES";

	public final static Object[][] FIELDS = {
			{ SHARES, null } };

	@Override
	public Object[][] getFields() {
		return FIELDS;
	}

	/**
	 * An empty array, so no column is created NOT NULL.
	 */
	public static String[] NOTNULL = {};

	public static void createTable(SQLiteDatabase db, String tableName) {
		StorableModelObject.createTable(db, tableName, FIELDS, NOTNULL);
	}
	
	public static void createTable(SQLiteDatabase db, String tableName, String suffix) {
		StorableModelObject.createTable(db, tableName, FIELDS, suffix, NOTNULL);
	}
	
	public static final Parcelable.Creator<DocLibraryFileShareList> CREATOR = new Parcelable.Creator<DocLibraryFileShareList>() {
		public DocLibraryFileShareList createFromParcel(Parcel in) {
			DocLibraryFileShareList shareList = new DocLibraryFileShareList();
			shareList.parse(in.readString());
			return shareList;
		}

		public DocLibraryFileShareList[] newArray(int size) {
			return new DocLibraryFileShareList[size];
		}		
	};

	@Override
	public int read(Cursor cursor, int[] columns, int n) {
		// After the superclass's columns, exactly one position, SHARES, goes to readXml. The
		// returned n is therefore one past super's result.
		n = super.read(cursor, columns, n);
		readXml(cursor, columns, n++);
		return n;
	}

	@Override
	public void write(String prefix, ContentValues values) {
		super.write(prefix, values);
		// The whole list becomes one column value through the toString helper. A null list is put
		// as a null value.
		values.put(prefix + SHARES, shares == null ? null : toString(shares));
	}

	private List<DocLibraryShare> shares;

	public ModelObject createShares() {
		return new DocLibraryShare();
	}

	@XmlBind(paths="shares")
	public void addShares(DocLibraryShare docLibraryShare) {
		if(shares == null) {
			shares = new ArrayList<DocLibraryShare>();	 
		}
		shares.add(docLibraryShare);
	}

	public List<DocLibraryShare> getShares() {
		return shares;
	}

	public void setShares(List<DocLibraryShare> shares) {
		this.shares = shares;
	}
}
