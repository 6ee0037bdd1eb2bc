/*
 * Models a forum topic from an Atom feed: @XmlBind setters take XML element and attribute values,
 * and the FIELDS table describes how each value is stored as an SQLite column. Dates, the reply id
 * and the flags go through the converter at their FIELDS row. String setters convert on the way
 * in, string getters convert back, and the As-typed variants skip conversion. read and write walk
 * the columns in FIELDS order after the inherited Entry columns, so the array order, the
 * hard-coded rows 9 to 16 and the cursor order must stay in step. A Parcelable creator rebuilds a
 * topic by parsing one string.
 */
package com.ibm.lotus.connections.mobile.forums.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Category;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.model.adapter.UuidSuffixConverter;
import com.ibm.lotus.connections.mobile.model.adapter.BooleanConverter;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
        @XmlNamespace(prefix = "thr", uri = "http://purl.org/syndication/thread/1.0"),
        @XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn") })
public class Topic extends Entry {

    // Column names; write prefixes each one with the table string, so a table string of "T_" gives
    // the column "T_MODIFIEDWHEN".
    public static final String ID = "ID";
    public static final String AUTHOR = "AUTHOR_";
    public static final String CONTENT = "CONTENT_";
    public static final String PUBLISHED = "PUBLISHED";
    public static final String ACCESSED = "ACCESSED";
    public static final String TITLE = "TITLE_";
    public static final String UPDATED = "UPDATED";
    public static final String MODIFIEDWHEN = "MODIFIEDWHEN";
    public static final String IN_REPLY_TO = "IN_REPLY_TO";
    public static final String ISOWNER = "ISOWNER";
    public static final String ISENTRY = "ISENTRY";
    public static final String ISANSWER = "ISANSWER";
    public static final String ISQUESTION = "ISQUESTION";
    public static final String ISDEFAULT = "ISDEFAULT";
    public static final String ISFOLLOWING = "ISFOLLOWING";
    public static final String CATEGORIES = "CATEGORIES";
    public static final String REPLIES = "REPLIES";
    public static final String QUESTION = "QUESTION";
    public static final String ANSWERED = "ANSWERED";
    public static final String PERMISSIONS = "PERMISSIONS";
    public static final String ISPINNED = "ISPINNED";
    public static final String ISLOCKED = "ISLOCKED";
    public static final String ATTACHMENTS = "ATTACHMENTS";
    public static final String MARKED = "MARKED";
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";

    // Each row pairs a column name with how it is stored: a converter instance, another model's
    // FIELDS table (author, content and title), or null for a plain column. Row positions are used
    // as numbers elsewhere: rows 9 to 16 are looked up by index in read, write and the string
    // accessors, so adding or moving a row shifts all of them.
    public static final Object[][] FIELDS = {
        { MARKED, null },
        { TRANSACTIONSTATE, null },
        { ID, UuidSuffixConverter.INSTANCE },
        { AUTHOR, Person.FIELDS },
        { ACCESSED, DateConverter.INSTANCE },
        { UPDATED, DateConverter.INSTANCE },
        { PUBLISHED, DateConverter.INSTANCE },
        { CONTENT, EncryptedText.FIELDS },
        { TITLE, Text.FIELDS },
        { MODIFIEDWHEN, DateConverter.INSTANCE },
        { IN_REPLY_TO, UuidSuffixConverter.INSTANCE },
        { ISOWNER, BooleanConverter.INSTANCE },
        { ISENTRY, BooleanConverter.INSTANCE },
        { ISANSWER, BooleanConverter.INSTANCE },
        { ISQUESTION, BooleanConverter.INSTANCE },
        { ISDEFAULT, BooleanConverter.INSTANCE },
        { ISFOLLOWING, BooleanConverter.INSTANCE },
        { CATEGORIES, null },
        { REPLIES, null },
        { QUESTION, null },
        { ANSWERED, null },
        { PERMISSIONS, null },
        { ISPINNED, null },
        { ISLOCKED, null },
        { ATTACHMENTS, null }

    };

    // Empty, so this list adds no not-null constraint to any column when createTable builds the
    // schema.
    public static String[] NOTNULL = {};

    // The string accessors below reach their converters through this method by row number, so an
    // override would change those lookups too.
    @Override
    public Object[][] getFields() {
        return FIELDS;
    }

    // Builds the schema from FIELDS and NOTNULL; the overload below also passes a caller-supplied
    // id column definition.
    public static void createTable(SQLiteDatabase db, String table) {
        StorableModelObject.createTable(db, table, FIELDS, NOTNULL);
    }

    public static void createTable(SQLiteDatabase db, String table, String idDef) {
        StorableModelObject.createTable(db, table, FIELDS, idDef, NOTNULL);
    }

    // database field MODIFIEDWHEN
    private Date modifiedWhen;

    // database field IN_REPLY_TO
    private String in_reply_to;

    // database field ISOWNER
    private Boolean isOwner;

    // database field ISENTRY
    private Boolean isEntry;

    // database field ISANSWER
    private Boolean isAnswer;

    // database field ISQUESTION
    private Boolean isQuestion;

    // database field ISDEFAULT
    private Boolean isDefault;

    // database field ISFOLLOWING
    private Boolean isFollowing;

    // database field REPLIES
    private String replies;

    // database field QUESTION
    private String question;

    // database field ANSWERED
    private String answered;

    // database field PERMISSIONS
    private String permissions;

    // database field ISPINNED
    private String isPinned;

    // database field ISLOCKED
    private String isLocked;

    // Continues from the position Entry.read returns: each call consumes one cursor column and
    // advances index by one. Positions 9 to 16 are decoded by the converters of those FIELDS rows.
    // The two readXml calls take the categories and attachments columns, and the rest are read as
    // plain strings. The returned index points just past the attachments column.
    @Override
    public int read(Cursor c, int[] cachedCols, int index) {
        index = super.read(c, cachedCols, index);
        modifiedWhen = (Date) readAdapter(c, cachedCols, index++, 9);
        in_reply_to = (String) readAdapter(c, cachedCols, index++, 10);
        isOwner = (Boolean) readAdapter(c, cachedCols, index++, 11);
        isEntry = (Boolean) readAdapter(c, cachedCols, index++, 12);
        isAnswer = (Boolean) readAdapter(c, cachedCols, index++, 13);
        isQuestion = (Boolean) readAdapter(c, cachedCols, index++, 14);
        isDefault = (Boolean) readAdapter(c, cachedCols, index++, 15);
        isFollowing = (Boolean) readAdapter(c, cachedCols, index++, 16);
        // Consumes the categories column so that replies and the columns after it are read from
        // the right positions.
        readXml(c, cachedCols, index++);
        replies = readString(c, cachedCols, index++);
        question = readString(c, cachedCols, index++);
        answered = readString(c, cachedCols, index++);
        permissions = readString(c, cachedCols, index++);
        isPinned = readString(c, cachedCols, index++);
        isLocked = readString(c, cachedCols, index++);
        // Attachments column, the last one in FIELDS order.
        readXml(c, cachedCols, index++);
        return index;
    }

    // Adds this topic's columns to values after Entry's, with every key formed as table plus the
    // column name. A null field is put as an explicit null rather than being left out.
    @Override
    public void write(String table, ContentValues values) {
        super.write(table, values);
        // Row numbers passed here must match the FIELDS rows that read uses, so a value written
        // through one converter is read back through the same one.
        writeAdapter(modifiedWhen, table + MODIFIEDWHEN, values, 9);
        writeAdapter(in_reply_to, table + IN_REPLY_TO, values, 10);
        writeAdapter(isOwner, table + ISOWNER, values, 11);
        writeAdapter(isEntry, table + ISENTRY, values, 12);
        writeAdapter(isAnswer, table + ISANSWER, values, 13);
        writeAdapter(isQuestion, table + ISQUESTION, values, 14);
        writeAdapter(isDefault, table + ISDEFAULT, values, 15);
        writeAdapter(isFollowing, table + ISFOLLOWING, values, 16);
        // The list is turned into a single string by the inherited toString helper; attachments
        // below are stored the same way.
        values.put(table + CATEGORIES, categories == null ? null : toString(categories));
        values.put(table + REPLIES, replies == null ? null : replies.toString());
        values.put(table + QUESTION, question == null ? null : question.toString());
        values.put(table + ANSWERED, answered == null ? null : answered.toString());
        values.put(table + PERMISSIONS, permissions == null ? null : permissions.toString());
        values.put(table + ISPINNED, isPinned == null ? null : isPinned.toString());
        values.put(table + ISLOCKED, isLocked == null ? null : isLocked.toString());
        values.put(table + ATTACHMENTS, attachments == null ? null : toString(attachments));
    }

    // Parses the snx:contentModifiedWhen text through the DateConverter at FIELDS row 9;
    // setModifiedWhenAsDate stores a Date directly without conversion.
    @XmlBind(paths = "snx:contentModifiedWhen")
    public void setModifiedWhen(String modifiedWhen) {
        this.modifiedWhen = (Date) ((StorableColumn) getFields()[9][1]).fromKey(modifiedWhen);
    }

    public void setModifiedWhenAsDate(Date modifiedWhen) {
        this.modifiedWhen = modifiedWhen;
    }

    // Formats the stored Date back to text with the same row 9 converter, mirroring
    // setModifiedWhen.
    public String getModifiedWhen() {
        return ((StorableColumn) getFields()[9][1]).toKey(modifiedWhen);
    }

    public Date getModifiedWhenAsDate() {
        return this.modifiedWhen;
    }

    // Passes the ref attribute of thr:in-reply-to through the UuidSuffixConverter at row 10; the
    // AsString pair below reads and writes the stored value without that conversion.
    @XmlBind(paths = "thr:in-reply-to/@thr:ref")
    public void setIn_reply_to(String in_reply_to) {
        this.in_reply_to = (String) ((StorableColumn) getFields()[10][1]).fromKey(in_reply_to);
    }

    public void setIn_reply_toAsString(String in_reply_to) {
        this.in_reply_to = in_reply_to;
    }

    public String getIn_reply_to() {
        return ((StorableColumn) getFields()[10][1]).toKey(in_reply_to);
    }

    public String getIn_reply_toAsString() {
        return this.in_reply_to;
    }

    // Flags are taken from attributes on the entry. Each string setter converts through the
    // BooleanConverter at its FIELDS row, here 11 and up to 16 for following. The AsBoolean
    // variants bypass the converter.
    @XmlBind(paths = "@isOwner")
    public void setIsOwner(String isOwner) {
        this.isOwner = (Boolean) ((StorableColumn) getFields()[11][1]).fromKey(isOwner);
    }

    public void setIsOwnerAsBoolean(Boolean isOwner) {
        this.isOwner = isOwner;
    }

    public String getIsOwner() {
        return ((StorableColumn) getFields()[11][1]).toKey(isOwner);
    }

    public Boolean getIsOwnerAsBoolean() {
        return this.isOwner;
    }

    // Uses row 12, the ISENTRY converter, in both directions.
    @XmlBind(paths = "@isEntry")
    public void setIsEntry(String isEntry) {
        this.isEntry = (Boolean) ((StorableColumn) getFields()[12][1]).fromKey(isEntry);
    }

    public void setIsEntryAsBoolean(Boolean isEntry) {
        this.isEntry = isEntry;
    }

    public String getIsEntry() {
        return ((StorableColumn) getFields()[12][1]).toKey(isEntry);
    }

    public Boolean getIsEntryAsBoolean() {
        return this.isEntry;
    }

    @XmlBind(paths = "@isAnswer")
    public void setIsAnswer(String isAnswer) {
        this.isAnswer = (Boolean) ((StorableColumn) getFields()[13][1]).fromKey(isAnswer);
    }

    public void setIsAnswerAsBoolean(Boolean isAnswer) {
        this.isAnswer = isAnswer;
    }

    public String getIsAnswer() {
        return ((StorableColumn) getFields()[13][1]).toKey(isAnswer);
    }

    public Boolean getIsAnswerAsBoolean() {
        return this.isAnswer;
    }

    @XmlBind(paths = "@isQuestion")
    public void setIsQuestion(String isQuestion) {
        this.isQuestion = (Boolean) ((StorableColumn) getFields()[14][1]).fromKey(isQuestion);
    }

    public void setIsQuestionAsBoolean(Boolean isQuestion) {
        this.isQuestion = isQuestion;
    }

    public String getIsQuestion() {
        return ((StorableColumn) getFields()[14][1]).toKey(isQuestion);
    }

    public Boolean getIsQuestionAsBoolean() {
        return this.isQuestion;
    }

    @XmlBind(paths = "@isDefault")
    public void setIsDefault(String isDefault) {
        this.isDefault = (Boolean) ((StorableColumn) getFields()[15][1]).fromKey(isDefault);
    }

    public void setIsDefaultAsBoolean(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getIsDefault() {
        return ((StorableColumn) getFields()[15][1]).toKey(isDefault);
    }

    public Boolean getIsDefaultAsBoolean() {
        return this.isDefault;
    }

    // Binds the attribute named following, not isFollowing, and converts it with row 16.
    @XmlBind(paths = "@following")
    public void setIsFollowing(String isFollowing) {
        this.isFollowing = (Boolean) ((StorableColumn) getFields()[16][1]).fromKey(isFollowing);
    }

    public void setIsFollowingAsBoolean(Boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    public String getIsFollowing() {
        return ((StorableColumn) getFields()[16][1]).toKey(isFollowing);
    }

    public Boolean getIsFollowingAsBoolean() {
        return this.isFollowing;
    }

    // database field CATEGORIES
    private List<Category> categories;

    // Supplies a fresh, empty Category to be filled from a category element.
    public ModelObject createCategories() {
        return new Category();
    }

    // Collects only category elements that have no scheme attribute. The list is created on the
    // first one, so it stays null for a topic with none.
    @XmlBind(paths = "category[not(@scheme)]")
    public void addCategories(Category category) {
        if (categories == null)
            categories = new ArrayList<Category>();
        categories.add(category);
    }

    // Returns the live list or null; changes made through it alter what write stores.
    public List<Category> getCategories() {
        return this.categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    // Keeps the thr:count attribute of the replies link as text, for example "3", with no number
    // parsing.
    @XmlBind(paths = "link[@rel='replies']/@thr:count")
    public void setReplies(String replies) {
        this.replies = replies;
    }

    public String getReplies() {
        return this.replies;
    }

    // Stores the matched term itself, so the value is "question" when a category with that term
    // was bound and stays null otherwise. answered, pinned and locked below work the same way.
    @XmlBind(paths = "category[@term='question']/@term")
    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestion() {
        return question;
    }

    @XmlBind(paths = "category[@term='answered']/@term")
    public void setAnswered(String answered) {
        this.answered = answered;
    }

    public String getAnswered() {
        return this.answered;
    }

    // The snx:permissions text is kept as one unparsed string.
    @XmlBind(paths = "snx:permissions")
    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public String getPermissions() {
        return this.permissions;
    }

    // Holds "pinned" when bound, not a Boolean; it is stored as a plain string column.
    @XmlBind(paths = "category[@term='pinned']/@term")
    public void setIsPinned(String isPinned) {
        this.isPinned = isPinned;
    }

    public String getIsPinned() {
        return isPinned;
    }

    @XmlBind(paths = "category[@term='locked']/@term")
    public void setIsLocked(String isLocked) {
        this.isLocked = isLocked;
    }

    public String getIsLocked() {
        return isLocked;
    }

    // Filled from snx:field elements and written as one string by write; like categories, it stays
    // null until the first attachment is added.
    private List<Attachment> attachments;

    public ModelObject createAttachments() {
        return new Attachment();
    }

    // Each snx:field element becomes one Attachment appended in document order.
    @XmlBind(paths = "snx:field")
    public void addAttachments(Attachment attachment) {
        if (attachments == null)
            attachments = new ArrayList<Attachment>();
        attachments.add(attachment);
    }

    public List<Attachment> getAttachments() {
        return this.attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    // Rebuilds a topic from one string read from the parcel and handed to the inherited parse, so
    // the parcel must carry that string as its next value.
    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
        public Topic createTopic(Parcel p) {
            Topic t = new Topic();
            t.parse(p.readString());
            return t;
        }

        public Topic[] newTopicArray(int size) {
            return new Topic[size];
        }

        // The Parcelable.Creator methods delegate to the two helpers above.
        @Override
        public Topic createFromParcel(Parcel source) {
            return createTopic(source);
        }

        @Override
        public Topic[] newArray(int size) {
            return newTopicArray(size);
        }
    };

}
