/*
 * Maps a community member between an Atom entry, a SQLite row and an Android Parcel. Beyond the
 * inherited Entry columns it keeps role, communityId, orgId, category and userState as plain
 * strings. Each is bound from its own XML path, written by write under the caller's prefix and
 * read back by read in FIELDS order. The member id is bound from the contributor's userid element,
 * and the ID column passes through OaUrnConverter.
 */
package com.ibm.lotus.connections.mobile.communities.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.OaUrnConverter;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces={
                           @XmlNamespace(uri="http://www.w3.org/2005/Atom"),
                           @XmlNamespace(uri="http://www.w3.org/1999/xhtml", prefix="x"),
                           @XmlNamespace(uri="http://www.ibm.com/xmlns/prod/sn", prefix="s")})
public class Member extends Entry {
    public static final String ACCESSED = "ACCESSED";
    public static final String AUTHOR = "AUTHOR_";
    public static final String CATEGORY = "CATEGORY";
    public static final String COMMUNITYID = "COMMUNITYID";
    public static final String CONTENT = "CONTENT_";
    public static final String ID = "ID";
    public static final String MARKED = "MARKED";
    public static final String ORGID = "ORGID";
    public static final String PUBLISHED = "PUBLISHED";
    public static final String ROLE = "ROLE";
    public static final String TITLE = "TITLE_";
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
    public static final String UPDATED = "UPDATED";
    public static final String USERSTATE = "USERSTATE";

    // The last five rows must stay in the order read and write handle them: role, communityId,
    // orgId, category, then userState. Reordering them without changing read would load values
    // into the wrong fields.
    public static final Object [][] FIELDS = { 
        { MARKED, null},
        { TRANSACTIONSTATE, null},
        { ID, OaUrnConverter.INSTANCE },
        { AUTHOR, Person.FIELDS },
        { ACCESSED, DateConverter.INSTANCE },
        { UPDATED, DateConverter.INSTANCE },
        { PUBLISHED, DateConverter.INSTANCE },
        { CONTENT, EncryptedText.FIELDS },
        { TITLE, Text.FIELDS },
        { ROLE, null },
        { COMMUNITYID, null },
        { ORGID, null },
        { CATEGORY, null },
        { USERSTATE, null }
    };
    // Empty, so no member column is declared not-null.
    public static String[] NOTNULL = new String [] {};
    
    @Override
    public Object[][] getFields() {
        return FIELDS;
    }
    
    public static void createTable(final SQLiteDatabase db, final String tableName) {
        StorableModelObject.createTable(db, tableName, FIELDS, NOTNULL);
    }
    
    public static void createTable(final SQLiteDatabase db, final String tableName, final String constraint) {
        StorableModelObject.createTable(db, tableName, FIELDS, constraint, NOTNULL);
    }
    
    @Override
    public int read(final Cursor c, final int [] index, final int fieldIndex) {
        // Starts at the column after the inherited ones and reads one string per extra field. For
        // example, if super.read returns 10, role comes from column 10 and userState from 14, and
        // 15 is returned.
        int i = super.read(c, index, fieldIndex);
        this.role = this.readString(c, index, i++);
        this.communityId = this.readString(c, index, i++);
        this.orgId = this.readString(c, index, i++);
        this.category = this.readString(c, index, i++);
        this.userState = this.readString(c, index, i++);

        return i;
    }
    
    @Override
    public void write(final String prefix, final android.content.ContentValues values) {
        super.write(prefix, values);
        // Each field is stored under the prefix plus its column name, with a null field written as
        // SQL NULL.
        values.put(prefix + ROLE, role == null ? null : role.toString());
        values.put(prefix + COMMUNITYID, communityId == null ? null : communityId.toString());
        values.put(prefix + ORGID, orgId == null ? null : orgId.toString());
        values.put(prefix + CATEGORY, category == null ? null : category.toString());
        values.put(prefix + USERSTATE, userState == null ? null : userState.toString());
    }
    
    // Overridden only to attach a different binding: the member id is taken from the contributor's
    // s:userid element and then stored by the inherited setter.
    @Override
    @XmlBind(paths={ "contributor/s:userid" })
    public void setId(String id) {
        super.setId(id);
    }
    
    @XmlBind(paths={ "s:role" })
    public void setRole(String role) {
        this.role = role;
    }
    public String getRole() {
        return this.role;
    }
    
    // The community id comes from a communityId attribute on the bound element, not from a child
    // element.
    @XmlBind(paths={ "@communityId" })
    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }
    public String getCommunityId() {
        return this.communityId;
    }
    
    @XmlBind(paths={ "s:orgId" })
    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
    public String getOrgId() {
        return this.orgId;
    }
    
    // Category holds the term attribute of the category element.
    @XmlBind(paths={ "category/@term" })
    public void setCategory(String category) {
        this.category = category;
    }
    public String getCategory() {
        return this.category;
    }
    
    // userState is read from the contributor element, the same element that supplies the id.
    @XmlBind(paths={ "contributor/s:userState" })
    public void setUserState(String userState) {
        this.userState = userState;
    }
    public String getUserState() {
        return this.userState;
    }
    
    private String role;
    private String communityId;
    private String orgId;
    private String category;
    private String userState;
    
    public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>() {
        
        // Rebuilds the member by parsing the single string read from the parcel.
        public Member createFromParcel(Parcel in) {
            Member  cm = new Member();
            cm.parse(in.readString());
            
            return cm; 
        }
        
        public Member[] newArray(int size) {
            return new Member[size];
        }
    };
}
