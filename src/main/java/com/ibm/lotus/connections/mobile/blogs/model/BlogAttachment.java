/*
 * Maps a blog attachment's Atom entry to a database row and back, in the same way as Blog. Two own
 * columns follow the nine inherited-name rows of FIELDS: read and write handle them right after
 * the inherited columns, and XmlBind setters fill them from the content src and the edit link. The
 * image link goes through the row 9 converter, so setImageLink and getImageLink convert while the
 * AsString pair does not. CREATOR rebuilds an instance from one parcelled string.
 */
package com.ibm.lotus.connections.mobile.blogs.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.LocalizedTextConverter;
import com.ibm.lotus.connections.mobile.model.adapter.OaUrnConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "http://www.w3.org/2005/Atom") })
public class BlogAttachment extends Entry {

    public static final String IMAGELINK = "IMAGELINK";

    public static final String EDITLINK = "EDITLINK";

    public static final Object FIELDS[][];

    // Empty, so createTable receives no names through this list; unlike in Blog, it is assigned at
    // its declaration.
    public static String NOTNULL[] = new String[0];

    private String imageLink;

    private String editLink;

    @Override
    public Object[][] getFields()
    {
        return FIELDS;
    }

    public static void createTable(SQLiteDatabase db, String tableName)
    {
        StorableModelObject.createTable(db, tableName, FIELDS, NOTNULL);
    }

    public static void createTable(SQLiteDatabase db, String tableName, String column)
    {
        StorableModelObject.createTable(db, tableName, FIELDS, column, NOTNULL);
    }

    // Continues from the index super.read returns and advances it by two; for example, 9 in gives
    // 11 out.
    @Override
    public int read(Cursor cursor, int columnIndices[], int startIndex)
    {
        int index = super.read(cursor, columnIndices, startIndex);
        this.imageLink = (String) readAdapter(cursor, columnIndices, index++, 9);
        this.editLink = readString(cursor, columnIndices, index++);
        return index;
    }

    // EDITLINK is put as an explicit null when unset, after the inherited columns under the same
    // prefix.
    @Override
    public void write(String column, ContentValues values)
    {
        super.write(column, values);
        writeAdapter(this.imageLink, column + "IMAGELINK", values, 9);
        values.put(column + "EDITLINK", this.editLink == null ? null : this.editLink.toString());
    }

    // Takes the src attribute of the content element and stores the result of row 9's fromKey.
    @XmlBind(paths = "content/@src")
    public void setImageLink(String imageLink)
    {
        this.imageLink = (String) ((StorableColumn) getFields()[9][1]).fromKey(imageLink);
    }

    public void setImageLinkAsString(String imageLink)
    {
        this.imageLink = imageLink;
    }

    // Runs toKey on the stored value; getImageLinkAsString returns it unconverted.
    public String getImageLink()
    {
        return ((StorableColumn) getFields()[9][1]).toKey(this.imageLink);
    }

    public String getImageLinkAsString()
    {
        return this.imageLink;
    }

    // The href of the link whose rel is edit; stored as given because row 10 has no converter.
    @XmlBind(paths = "link[@rel='edit']/@href")
    public void setEditLink(String editLink)
    {
        this.editLink = editLink;
    }

    public String getEditLink()
    {
        return this.editLink;
    }

    // Parses one string read from the parcel into a new BlogAttachment; newArray only allocates.
    public static final Parcelable.Creator<BlogAttachment> CREATOR = new Parcelable.Creator<BlogAttachment>()
    {

        @Override
        public BlogAttachment createFromParcel(Parcel source)
        {
            return readBlogAttachment(source);
        }

        @Override
        public BlogAttachment[] newArray(int size)
        {
            return newBlogAttachmentArray(size);
        }

        public BlogAttachment readBlogAttachment(Parcel in)
        {
            BlogAttachment result = new BlogAttachment();
            result.parse(in.readString());
            return result;
        }

        public BlogAttachment[] newBlogAttachmentArray(int size)
        {
            return new BlogAttachment[size];
        }
    };

    public static final String MARKED = "MARKED";

    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";

    public static final String ID = "ID";

    public static final String AUTHOR = "AUTHOR_";

    public static final String ACCESSED = "ACCESSED";

    public static final String UPDATED = "UPDATED";

    public static final String PUBLISHED = "PUBLISHED";

    public static final String CONTENT = "CONTENT_";

    public static final String TITLE = "TITLE_";

    // The ID row uses OaUrnConverter, not Blog's BlogUrnConverter; rows 9 and 10 must stay in the
    // order that read and write use.
    static
    {
        FIELDS = (new Object[][] {
                new Object[] { "MARKED", null },
                new Object[] { "TRANSACTIONSTATE", null },
                new Object[] { "ID", OaUrnConverter.INSTANCE },
                new Object[] { "AUTHOR_", Person.FIELDS },
                new Object[] { "ACCESSED", DateConverter.INSTANCE },
                new Object[] { "UPDATED", DateConverter.INSTANCE },
                new Object[] { "PUBLISHED", DateConverter.INSTANCE },
                new Object[] { "CONTENT_", EncryptedText.FIELDS },
                new Object[] { "TITLE_", Text.FIELDS },
                new Object[] { "IMAGELINK", LocalizedTextConverter.INSTANCE2 },
                new Object[] { "EDITLINK", null }
        });
    }

}
