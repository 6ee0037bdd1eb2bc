/*
 * Models a like on a document library item as an Atom entry, adding one self-link URL to what its
 * Entry base class handles. FIELDS lists ten columns, with the link last at position 9. read and
 * write leave the earlier columns to the base class and then process only the link. The link
 * passes through the NullableTextConverter at that position when bound from XML or stored, while
 * the AsString accessors read and set the raw value.
 */
package com.ibm.lotus.connections.mobile.doclibrary.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.NullableTextConverter;
import com.ibm.lotus.connections.mobile.model.adapter.OaUrnConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = 
{
		@XmlNamespace(uri="http://www.w3.org/2005/Atom")
	})
public class DocLibraryLike extends Entry {
    /*
     * Field definitions 
     */
    public static final String ACCESSED = "ACCESSED";
    public static final String AUTHOR = "AUTHOR_";
    public static final String CONTENT = "CONTENT_";
    public static final String ID = "ID";
    public static final String MARKED = "MARKED";
    public static final String PUBLISHED = "PUBLISHED";
    public static final String RECOMMENDATIONLINK = "RECOMMENDATIONLINK";
    public static final String TITLE = "TITLE_";
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
    public static final String UPDATED = "UPDATED";
    // Position 9 is the converter slot that read, write and the link accessors look up by number,
    // so if the link row moves, those indexes must move with it.
    public static final Object[][] FIELDS = {
    	{ MARKED, null },
    	{ TRANSACTIONSTATE, null },
        { ID, OaUrnConverter.INSTANCE },
        { AUTHOR, Person.FIELDS },
        { ACCESSED, DateConverter.INSTANCE },
        { UPDATED, DateConverter.INSTANCE },
        { PUBLISHED, DateConverter.INSTANCE },
        { CONTENT, EncryptedText.FIELDS },
        { TITLE, Text.FIELDS },
        { RECOMMENDATIONLINK, NullableTextConverter.INSTANCE}
    };
    @Override
    public Object[][] getFields() {
        return FIELDS;
    }
    public static String[] NOTNULL = new String[] { };
    public static void createTable(SQLiteDatabase db, String name) {
        StorableModelObject.createTable(db, name, FIELDS, NOTNULL);
    }
    public static void createTable(SQLiteDatabase db, String name, String extra) {
        StorableModelObject.createTable(db, name, FIELDS, extra, NOTNULL);
    }
    @Override
    public int read(Cursor c, int[] i, int offset) {
        int index = offset;
        index = super.read(c, i, index);
        // Reads the link from the column right after those the base class consumed, decoding it
        // with the converter at FIELDS position 9.
        this.recommendationLink = (String) readAdapter(c, i, index++,
            9);
        return index;
    }
    @Override
    public void write(String prefix, ContentValues cv) {
        super.write(prefix, cv);
        // Written after the base fields with the same converter, so read decodes exactly what is
        // stored here.
        writeAdapter(this.recommendationLink, prefix + RECOMMENDATIONLINK,
            cv, 9);
    }

    /*
     * Graph class member variables
     */

    /** The recommendation link. */
    private String recommendationLink;

    @XmlBind(paths = { "link[@rel='self']/@href" })
    public void setRecommendationLink(String recommendationLink) {
        // Takes the href of the link whose rel is self and runs it through the storage converter,
        // so a value bound from XML matches what read later yields.
        this.recommendationLink = (String) ((StorableColumn) getFields()[9][1])
            .fromKey(recommendationLink);
    }

    /** @hide */
    public void setRecommendationLinkAsString(String recommendationLink) {
        this.recommendationLink = recommendationLink;
    }

    public String getRecommendationLink() {
        // Converts the field back through that converter; getRecommendationLinkAsString returns it
        // unconverted.
        return ((StorableColumn) getFields()[9][1])
            .toKey(this.recommendationLink);
    }

    public String getRecommendationLinkAsString() {
        return recommendationLink;
    }

    /*
     * Parcelable methods
     */

    public static final Parcelable.Creator<DocLibraryLike> CREATOR = new Parcelable.Creator<DocLibraryLike>() {
        @Override
        public DocLibraryLike createFromParcel(Parcel in) {
            // Expects the parcel to carry the like as one XML string, which is parsed into a fresh
            // instance.
            DocLibraryLike like = new DocLibraryLike();
            final String xml = in.readString();
            like.parse(xml);
            return like;
        }
        @Override
        public DocLibraryLike[] newArray(int size) {
            return new DocLibraryLike[size];
        }
    };

}
