/*
 * Represents one search hit on top of Entry. XmlBind paths pull its type, components, file
 * extension, access category, relevance score, links, community id and promoted count out of an
 * Atom entry, and read and write map the same fields to database columns. The FIELDS array ties
 * these together: columns are read in its order, and the numeric positions passed to readLong,
 * readDouble, readAdapter and writeAdapter, as well as to the community-id accessors, index into
 * it. Each numeric field has a string setter for XML, which turns null or empty text into 0,
 * alongside typed setters and getters.
 */
package com.ibm.lotus.connections.mobile.search.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Category;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.OaUrnConverter;
import com.ibm.lotus.connections.mobile.model.adapter.UuidSuffixConverter;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = {
        @XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
        @XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn"),
        @XmlNamespace(prefix = "ibmsc", uri = "http://www.ibm.com/search/content/2010"),
        @XmlNamespace(prefix = "relevance", uri = "http://a9.com/-/opensearch/extensions/relevance/1.0/")})
public class SearchResult extends Entry {
    public static final String MARKED = "MARKED";
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
    public static final String ID = "ID";
    public static final String AUTHOR = "AUTHOR_";
    public static final String ACCESSED = "ACCESSED";
    public static final String UPDATED = "UPDATED";
    public static final String PUBLISHED = "PUBLISHED";
    public static final String CONTENT = "CONTENT_";
    public static final String TITLE = "TITLE_";
    public static final String QUERYID = "QUERYID";
    public static final String TYPE = "TYPE";
    public static final String COMPONENTS = "COMPONENTS";
    public static final String ICON = "ICON";
    public static final String ACCESS = "ACCESS";
    public static final String RELEVANCE = "RELEVANCE";
    public static final String APISOURCE = "APISOURCE";
    public static final String ALTERNATE = "ALTERNATE";
    public static final String COMMUNITYID = "COMMUNITYID";
    public static final String PROMOTEDCOUNT = "PROMOTEDCOUNT";

    // Order is significant: positions 9, 14, 17 and 18 (QUERYID, RELEVANCE, COMMUNITYID,
    // PROMOTEDCOUNT) are hard-coded elsewhere, so inserting or moving an entry shifts them, and
    // COMMUNITYID would lose its UuidSuffixConverter. AUTHOR_, CONTENT_ and TITLE_ embed another
    // model's FIELDS instead of a converter.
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
        { QUERYID, null },
        { TYPE, null },
        { COMPONENTS, null },
        { ICON, null },
        { ACCESS, null },
        { RELEVANCE, null },
        { APISOURCE, null },
        { ALTERNATE, null },
        { COMMUNITYID, UuidSuffixConverter.INSTANCE },
        { PROMOTEDCOUNT, null }
    };

    public static String[] NOTNULL = {};

    private long queryId;
    private String type;
    private List<Category> components;
    private String icon;
    private String access;
    // Defaults to 0.0, which is also what an empty relevance:score yields, so the two cases cannot
    // be told apart.
    private double relevance;
    private String apiSource;
    private String alternate;
    private String communityId;
    private long promotedCount;

    @Override
    public Object[][] getFields() {
        return FIELDS;
    }

    /**
     * Creates this model database table.
     *
     * @param db
     * @param name the table name
     */
    public static void createTable(SQLiteDatabase db, String name) {
        StorableModelObject.createTable(db, name, FIELDS, NOTNULL);
    }

    /**
     * Creates this model database table.
     *
     * @param db
     * @param name the table name
     * @param uniqueKey the table unique key
     */
    public static void createTable(SQLiteDatabase db, String name, String uniqueKey) {
        StorableModelObject.createTable(db, name, FIELDS, uniqueKey, NOTNULL);
    }

    @Override
    public int read(Cursor cursor, int[] order, int index) {
        // After super.read consumes the inherited columns, the remaining ones follow in FIELDS
        // order; each trailing number is that column's FIELDS position, for example 9 for QUERYID
        // and 18 for PROMOTEDCOUNT.
        index = super.read(cursor, order, index);
        queryId = readLong(cursor, order, index++, 9);
        type = readString(cursor, order, index++);
        // The COMPONENTS column is handed to readXml rather than assigned to components; the index
        // still advances by one, so ICON and later columns stay aligned.
        readXml(cursor, order, index++);
        icon = readString(cursor, order, index++);
        access = readString(cursor, order, index++);
        relevance = readDouble(cursor, order, index++, 14);
        apiSource = readString(cursor, order, index++);
        alternate = readString(cursor, order, index++);
        // Position 17 points readAdapter at the UuidSuffixConverter entry for this column.
        communityId = (String)readAdapter(cursor, order, index++, 17);
        promotedCount = readLong(cursor, order, index++, 18);
        
        return index;
    }

    @Override
    public void write(String prefix, ContentValues values) {
        super.write(prefix, values);
        values.put(prefix + QUERYID, queryId);
        values.put(prefix + TYPE, type == null ? null : type.toString());
        // Components are flattened to one text value with the inherited toString(List) helper; a
        // null list writes a null column.
        values.put(prefix + COMPONENTS, components == null ? null : toString(components));
        values.put(prefix + ICON, icon == null ? null : icon.toString());
        values.put(prefix + ACCESS, access == null ? null : access.toString());
        values.put(prefix + SearchResult.RELEVANCE, relevance);
        values.put(prefix + APISOURCE, apiSource == null ? null : apiSource.toString());
        values.put(prefix + ALTERNATE, alternate == null ? null : alternate.toString());
        // Goes through the FIELDS[17] converter, matching how read loads this column.
        writeAdapter(communityId, prefix + SearchResult.COMMUNITYID, values, 17);
        values.put(prefix + PROMOTEDCOUNT, promotedCount);
    }

    @XmlBind(paths = "@queryId")
    public void setQueryId(String queryId) {
        // Null or empty text becomes 0 and "42" becomes 42; other non-numeric text throws
        // NumberFormatException from Long.parseLong.
        this.queryId = queryId == null || queryId.length() == 0 ? 0 : Long.parseLong(queryId);
    }

    public void setQueryId(long queryId) {
        this.queryId = queryId;
    }

    // Returns "0" when no id was bound, because the field defaults to 0.
    public String getQueryId() {
        return Long.toString(queryId);
    }

    public long getQueryIdAsLong() {
        return queryId;
    }

    // Either category scheme can supply the type term.
    @XmlBind(paths = {"category[@scheme='http://www.ibm.com/xmlns/prod/sn/type']/@term",
                      "category[@scheme='tag:ibm.com,2006:td/type']/@term"})
    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public ModelObject createComponents() {
        return new Category();
    }
    
    @XmlBind(paths = "category[@scheme='http://www.ibm.com/xmlns/prod/sn/component']")
    public void addComponents(Category component) {
        // The list stays null until the first component is bound, so getComponents can return
        // null.
        if (this.components == null)
            this.components = new ArrayList<Category>();
        
        this.components.add(component);
    }
    
    public List<Category> getComponents() {
        return components;
    }

    public void setComponents(List<Category> components) {
        this.components = components;
    }

    // The icon is taken from the fileExtension search field rather than from a link.
    @XmlBind(paths = "ibmsc:field[@id='fileExtension']")
    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    @XmlBind(paths = "category[@scheme='http://www.ibm.com/xmlns/prod/sn/accesscontrolled']/@term")
    public void setAccess(String access) {
        this.access = access;
    }

    public String getAccess() {
        return access;
    }

    @XmlBind(paths = "relevance:score")
    public void setRelevance(String relevance) {
        // Same empty-to-zero rule as setQueryId: "0.75" gives 0.75 and "" gives 0.0, while other
        // unparseable text throws NumberFormatException.
        this.relevance = relevance == null || relevance.length() == 0 ? 0 : Double.parseDouble(relevance);
    }

    public void setRelevance(double relevance) {
        this.relevance = relevance;
    }

    // Formatted by Double.toString, so a default score reads "0.0".
    public String getRelevance() {
        return Double.toString(relevance);
    }

    public double getRelevanceAsDouble() {
        return relevance;
    }

    @XmlBind(paths = "link[@rel='via']/@href")
    public void setApiSource(String apiSource) {
        this.apiSource = apiSource;
    }

    public String getApiSource() {
        return apiSource;
    }

    // Takes the alternate link, or else a link that has no rel attribute.
    @XmlBind(paths = { "link[@rel='alternate']/@href","link[not(@rel)]/@href" })
    public void setAlternate(String alternate) {
        this.alternate = alternate;
    }

    public String getAlternate() {
        return alternate;
    }

    @XmlBind(paths = "snx:communityUuid")
    public void setCommunityId(String communityId) {
        // The bound text passes through fromKey of the converter at FIELDS[17], so the field holds
        // the converted form. getCommunityId applies toKey on the way out, while the AsString
        // variants store and return the field unconverted.
        this.communityId = (String)((StorableColumn)getFields()[17][1]).fromKey(communityId);
    }
    
    public void setCommunityIdAsString(String communityId) {
        this.communityId = communityId;
    }
    
    public String getCommunityId() {
        return ((StorableColumn)getFields()[17][1]).toKey(communityId);
    }
    
    public String getCommunityIdAsString() {
        return communityId;
    }
    
    @XmlBind(paths = "@promotedCount")
    public void setPromotedCount(String promotedCount) {
        // Null or empty text gives 0; SearchFeed sets the feed-level count through the long
        // overload instead.
        this.promotedCount = promotedCount == null || promotedCount.length() == 0 ? 0 : Long.parseLong(promotedCount);
    }
    
    public void setPromotedCount(long promotedCount) {
        this.promotedCount = promotedCount;
    }
    
    public String getPromotedCount() {
        return Long.toString(promotedCount);
    }
    
    public long getPromotedCountAsLong() {
        return this.promotedCount;
    }

    /**
     * Implementation of Parcelable for the SearchResult class
     */
    public static final Parcelable.Creator<SearchResult> CREATOR = new Parcelable.Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel source) {
            return readResultFromParcel(source);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return newResultArray(size);
        }

        // The parcel must carry one string, from which parse rebuilds the entry on a fresh
        // instance.
        public SearchResult readResultFromParcel(Parcel in) {
            SearchResult result = new SearchResult();

            String srcString = in.readString();
            result.parse(srcString);

            return result;
        }

        public SearchResult[] newResultArray(int size) {
            return new SearchResult[size];
        }
    };

}
