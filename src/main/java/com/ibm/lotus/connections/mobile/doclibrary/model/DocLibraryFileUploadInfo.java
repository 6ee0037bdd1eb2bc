package com.ibm.lotus.connections.mobile.doclibrary.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.files.model.FileUploadInfo;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * The model object for the file upload object used by Doc Library.
 * 
 */
@XmlNamespaces(namespaces = 
{
    @XmlNamespace(uri = "")
})
public class DocLibraryFileUploadInfo extends FileUploadInfo 
{
	// Names ending in an underscore hold a nested object. Its columns are written under this name
	// used as a prefix, as write does for DOCENTRY.
	public static final String FILE = "FILE_";
	public static final String VISIBILITY = "VISIBILITY";
	public static final String TAGS = "TAGS";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String PERSONSHARES = "PERSONSHARES";
	public static final String COMMUNITYSHARES = "COMMUNITYSHARES";
	public static final String PARENTFOLDERID = "PARENTFOLDERID";
	public static final String SHAREWITHEXTERNAL = "SHAREWITHEXTERNAL";
	public static final String ENCRYPT = "ENCRYPT";
	public static final String ALLOWEXTERNALSHARING = "ALLOWEXTERNALSHARING";
	public static final String GALLERYID = "GALLERYID";
	public static final String OBJECTTYPE ="OBJECTTYPE";
	public static final String PHOTOTYPE ="PHOTOTYPE";
	public static final String VIDEOTYPE ="VIDEOTYPE";
	public static final String UPLOADNEWVERSION ="UPLOADNEWVERSION";
	public static final String ADDTOSYNC = "ADDTOSYNC";
	public static final String VIDEOTHUMBNAILPATH = "VIDEOTHUMBNAILPATH";
	public static final String CREATENEWVERSION = "CREATENEWVERSION";
	public static final String DELETEONFAILURE = "DELETEONFAILURE";
	public static final String DOCENTRY = "DOCENTRY_";
	// read reaches the DOCENTRY entry as getFields()[19][1]. Inserting, removing or reordering
	// entries above it breaks that lookup, so keep DOCENTRY at position 19.
	public static final Object[][] FIELDS = 
	{
		{ FILE, File.FIELDS },
		{ VISIBILITY, null },
		{ TAGS, null },
		{ DESCRIPTION,  null },
		{ PERSONSHARES, null },
		{ COMMUNITYSHARES, null },
		{ PARENTFOLDERID, null},
		{ SHAREWITHEXTERNAL, null },
		{ ENCRYPT, null },
		{ ALLOWEXTERNALSHARING, null },
		{ GALLERYID, null },
		{ OBJECTTYPE, null },
		{ PHOTOTYPE, null },
		{ VIDEOTYPE, null },
		{ UPLOADNEWVERSION, null },
		{ ADDTOSYNC, null },
		{ VIDEOTHUMBNAILPATH, null },
		{ CREATENEWVERSION, null },
		{ DELETEONFAILURE, null },
		{ DOCENTRY, DocLibraryEntry.FIELDS },
	};

	@Override
	public Object[][] getFields() 
    {
		return FIELDS;
	}
	
	// Left empty, so no column of this type is passed as not-null to createTable.
	public static String[] NOTNULL = new String[] { };
	
	/**
	 * Creates the database table to store objects of this type.
	 */
	public static void createTable(SQLiteDatabase db, String name)
	{
		StorableModelObject.createTable(db, name, FIELDS, NOTNULL);
	}
	public static void createTable(SQLiteDatabase db, String name, String extra) 
	{
		StorableModelObject.createTable(db, name, FIELDS, extra, NOTNULL);
	}
	
	/** 
	 * Read a model object from a cursor, starting at a particular offset. The index
	 * into the SQL field list is passed in using a sparse array.  
	 */
	@Override
	public int read(Cursor c, int[] i, int offset)
	{
		int index = offset;
		// The inherited columns come first, so this read only begins at the offset super.read
		// returns. The order must match write, which also calls super first.
		index = super.read(c, i, index);
		// A flag column of 1 means the doc entry's columns follow. Any other value means the entry
		// was null when written.
		if (readInt(c, i, index++) == 1) {
			docentry = (DocLibraryEntry) this.createDocentry();
			index = docentry.read(c, i, index);
		} else {
			// The absent doc entry's columns still occupy the row. Skip their count so that any
			// later reads stay aligned.
			index = index + getFieldCount((Object[][]) getFields()[19][1]);
		}
		return index;
	}

	/**
	 *  Write the contents of this object into a content values, using a
	 *  specified prefix.
	 */ 
	@Override
	public void write(String prefix, ContentValues cv)
	{
		super.write(prefix, cv);
		
		// The flag is written before the nested columns so read can tell a null doc entry from an
		// empty one.
		cv.put(prefix+DOCENTRY, (this.docentry == null) ? 0 : 1);
		if (this.docentry != null)
			this.docentry.write(prefix+DOCENTRY, cv);
	}

    /**
     * Overwriting this method to build object of specified type. This enables ORM
     * to build sub-object with sub-type during assemble, instead of building sub-object
     * with same type of parent
     */
	public ModelObject createDocentry() 
	{
		return new DocLibraryEntry();
	}
	

    /**
     * The doc library entry that contains the properties of the uploaded file.
     */
	private DocLibraryEntry docentry;
	
	@XmlBind(paths = { "docentry" })
	public void setDocentry(DocLibraryEntry docentry) { this.docentry = docentry; }
	
	public DocLibraryEntry getDocentry() { return docentry; }
	
	public static final Parcelable.Creator<DocLibraryFileUploadInfo> CREATOR = new Parcelable.Creator<DocLibraryFileUploadInfo>() {
		// The parcel is expected to hold a single string of XML. That string is parsed into a
		// fresh object, so only what parse binds survives the trip.
		public DocLibraryFileUploadInfo createFromParcel(Parcel in) {
			DocLibraryFileUploadInfo doclibraryFileUploadInfo = new DocLibraryFileUploadInfo();
			final String xml = in.readString();

			doclibraryFileUploadInfo.parse(xml);

			return doclibraryFileUploadInfo;
		}

		public DocLibraryFileUploadInfo[] newArray(int size) {
			return new DocLibraryFileUploadInfo[size];
		}
	};
}
