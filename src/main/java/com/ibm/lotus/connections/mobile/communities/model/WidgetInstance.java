/*
 * Maps one widget instance between three forms: XML in the widgets-config namespace, a row in an
 * SQLite table, and an Android Parcel. XmlBind annotations tie each setter to an XML path. FIELDS
 * lists the table's columns in order, and read and write walk that same order, so a column's
 * position in FIELDS, its slot in read and its key in write must stay in step. Two of the thirteen
 * columns are Booleans that pass through the BooleanConverter held in FIELDS, which also backs the
 * string getters and setters for those fields. The other eleven are strings stored as they are.
 */
package com.ibm.lotus.connections.mobile.communities.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.adapter.BooleanConverter;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import org.sqlite.database.sqlite.SQLiteDatabase;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "http://www.ibm.com/widgets-config") })
public class WidgetInstance extends StorableModelObject {

    private String accessed;

    private String defIdRef;

    private String instanceId;

    private String communityId;

    private String photoType;

    private String videoType;

    private String validPhotoExts;

    private String validVideoExts;

    private String rootFeed;

    private String sharedDocTypesUrl;

    private Boolean showDocTypes;

    private String title;

    private Boolean hidden;

    public static final String ACCESSED = "ACCESSED";

    public static final String DEFIDREF = "DEFIDREF";

    public static final String INSTANCEID = "INSTANCEID";

    public static final String COMMUNITYID = "COMMUNITYID";

    public static final String PHOTOTYPE = "PHOTOTYPE";

    public static final String VIDEOTYPE = "VIDEOTYPE";

    public static final String VALIDPHOTOEXTS = "VALIDPHOTOEXTS";

    public static final String VALIDVIDEOEXTS = "VALIDVIDEOEXTS";

    public static final String ROOTFEED = "ROOTFEED";

    public static final String SHAREDDOCTYPESURL = "SHAREDDOCTYPESURL";

    public static final String SHOWDOCTYPES = "SHOWDOCTYPES";

    public static final String TITLE = "TITLE";

    public static final String HIDDEN = "HIDDEN";

    // Each row pairs a column name with a value converter, and null means the field is stored as a
    // plain string. Order matters: read assigns columns in this order, and read, write and the
    // Boolean accessors reach the converters by row index, 10 for SHOWDOCTYPES and 12 for HIDDEN,
    // so inserting or moving a row shifts those numbers.
    public final static Object[][] FIELDS = { { ACCESSED, null },
            { DEFIDREF, null }, { INSTANCEID, null }, { COMMUNITYID, null },
            { PHOTOTYPE, null }, { VIDEOTYPE, null }, { VALIDPHOTOEXTS, null },
            { VALIDVIDEOEXTS, null }, { ROOTFEED, null },
            { SHAREDDOCTYPESURL, null }, { SHOWDOCTYPES, BooleanConverter.INSTANCE },{ TITLE, null },
             {HIDDEN,  BooleanConverter.INSTANCE}};

    // Builds the table from FIELDS and NOTNULL through the shared StorableModelObject helper; the
    // overload below also passes a prefix.
    public static void createTable(SQLiteDatabase database, String version) {
        StorableModelObject.createTable(database, version, FIELDS, NOTNULL);
    }

    public static void createTable(SQLiteDatabase database, String version, String prefix) {
        StorableModelObject.createTable(database, version, FIELDS, prefix, NOTNULL);
    }

    // Empty, so createTable receives no column names in this argument.
    public static String[] NOTNULL = {};

    @Override
    public Object[][] getFields() {
        return FIELDS;
    }

    @Override
    protected String getTag() {
        // Matches the widgetInstance element name that Widgets binds its list entries to.
        return "widgetInstance";
    }

    @Override
    public int read(final Cursor source, final int[] savedIndices, final int index) {
        // The base class reads its own columns first and returns the index of the next one, so
        // this class's thirteen columns follow in FIELDS order, and every readString and
        // readAdapter call advances localIndex by one.
        int localIndex = super.read(source, savedIndices, index);
        accessed = readString(source, savedIndices, localIndex++);
        defIdRef = readString(source, savedIndices, localIndex++);
        instanceId = readString(source, savedIndices, localIndex++);
        communityId = readString(source, savedIndices, localIndex++);
        photoType = readString(source, savedIndices, localIndex++);
        videoType = readString(source, savedIndices, localIndex++);
        validPhotoExts = readString(source, savedIndices, localIndex++);
        validVideoExts = readString(source, savedIndices, localIndex++);
        rootFeed = readString(source, savedIndices, localIndex++);
        sharedDocTypesUrl = readString(source, savedIndices, localIndex++);
        // The last argument is the FIELDS row holding the converter, here row 10, whose
        // BooleanConverter turns the stored value back into a Boolean.
        showDocTypes = (Boolean) readAdapter(source, savedIndices, localIndex++, 10);
        title = readString(source, savedIndices, localIndex++);
        hidden = (Boolean) readAdapter(source, savedIndices, localIndex++, 12);
        // Returned as one past the HIDDEN column, the next unread position.
        return localIndex;
    }

    @Override
    public void write(final String prefix, final ContentValues destination) {
        // Base values go in first; every key below is the prefix plus the column constant, so
        // prefix "w_" gives keys such as w_ACCESSED.
        super.write(prefix, destination);
        // A null field is put as an explicit null rather than skipped, so the key is present with
        // a null value.
        destination.put(prefix + ACCESSED, accessed == null ? null : accessed.toString());
        destination.put(prefix + DEFIDREF, defIdRef == null ? null : defIdRef.toString());
        destination.put(prefix + INSTANCEID, instanceId == null ? null : instanceId.toString());
        destination.put(prefix + COMMUNITYID, communityId == null ? null : communityId
                .toString());
        destination.put(prefix+ PHOTOTYPE, photoType == null ? null : photoType.toString());
        destination.put(prefix+ VIDEOTYPE, videoType == null ? null : videoType.toString());
        destination.put(prefix+ VALIDPHOTOEXTS, validPhotoExts == null ? null : validPhotoExts
                .toString());
        destination.put(prefix+ VALIDVIDEOEXTS, validVideoExts == null ? null : validVideoExts
                .toString());
        destination.put(prefix+ ROOTFEED, rootFeed == null ? null : rootFeed.toString());
        destination.put(prefix+ SHAREDDOCTYPESURL, sharedDocTypesUrl == null ? null
                : sharedDocTypesUrl.toString());
        // Booleans go through the row-10 converter instead of ContentValues.put, so the stored
        // form is whatever BooleanConverter produces.
        writeAdapter(showDocTypes, prefix + SHOWDOCTYPES, destination, 10);
        destination.put(prefix + TITLE, title == null ? null : title.toString());
        writeAdapter(hidden, prefix + HIDDEN, destination, 12);
    }

    // A path with no @ names a child element, here accessed; paths starting with @ read an
    // attribute of the widgetInstance element.
    @XmlBind(paths = { "accessed" })
    public void setAccessed(String accessed) {
        this.accessed = accessed;
    }

    public String getAccessed() {
        return accessed;
    }

    @XmlBind(paths = { "@defIdRef" })
    public void setDefIdRef(String defIdRef) {
        this.defIdRef = defIdRef;
    }

    public String getDefIdRef() {
        return defIdRef;
    }

    @XmlBind(paths = { "@instanceId" })
    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    @XmlBind(paths = {""})
    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public String getCommunityId() {
        return communityId;
    }

    // Reads the value attribute of the itemSet/item whose name attribute is mg_photoType; the next
    // five setters use the same pattern with their own item names.
    @XmlBind(paths = { "itemSet/" + "item[@name='mg_photoType']" + "/@value" })
    public void setPhotoType(String photoType) {
        this.photoType = photoType;
    }

    public String getPhotoType() {
        return photoType;
    }
    
    @XmlBind(paths = { "itemSet/" + "item[@name='mg_videoType']" + "/@value" })
    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getVideoType() {
        return videoType;
    }

    @XmlBind(paths = { "itemSet/" + "item[@name='validPhotoExts']" + "/@value" })
    public void setValidPhotoExts(String validPhotoExts) {
        this.validPhotoExts = validPhotoExts;
    }

    public String getValidPhotoExts() {
        return validPhotoExts;
    }

    @XmlBind(paths = { "itemSet/" + "item[@name='validVideoExts']" + "/@value" })
    public void setValidVideoExts(String validVideoExts) {
        this.validVideoExts = validVideoExts;
    }

    public String getValidVideoExts() {
        return validVideoExts;
    }

    @XmlBind(paths = { "itemSet/" + "item[@name='rootFeed']" + "/@value" })
    public void setRootFeed(String rootFeed) {
        this.rootFeed = rootFeed;
    }

    public String getRootFeed() {
        return rootFeed;
    }

    @XmlBind(paths = { "itemSet/" + "item[@name='sharedDocTypesUrl']" + "/@value" })
    public void setSharedDocTypesUrl(String sharedDocTypesUrl) {
        this.sharedDocTypesUrl = sharedDocTypesUrl;
    }

    public String getSharedDocTypesUrl() {
        return sharedDocTypesUrl;
    }

    @XmlBind(paths = { "itemSet/" + "item[@name='showDocTypes']" + "/@value" })
    public void setShowDocTypes(String showDocTypes) {
        // The XML text is converted by the row-10 BooleanConverter's fromKey, so the field stores
        // the converted Boolean, not the raw text.
        this.showDocTypes = (Boolean) ((StorableColumn) getFields()[10][1]).fromKey(showDocTypes);
    }

    public void setShowDocTypesAsBoolean(Boolean showDocTypes) {
        this.showDocTypes = showDocTypes;
    }

    public String getShowDocTypes() {
        // Converts back to text with the same converter's toKey, so this getter and
        // setShowDocTypes share one text form.
        return ((StorableColumn) getFields()[10][1]).toKey(showDocTypes);
    }

    public Boolean getShowDocTypesAsBoolean() {
        return showDocTypes;
    }

    @XmlBind(paths = { "@title"  })
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
    
    @XmlBind(paths = { "@hidden"  })
    public void setHidden(String hidden) {
        // Same conversion as showDocTypes, but through row 12; the text comes from the hidden
        // attribute.
        this.hidden = (Boolean) ((StorableColumn) getFields()[12][1]).fromKey(hidden);
    }

    public void setHiddenAsBoolean(Boolean hidden) {
        this.hidden = hidden;
    }

    public String getHidden() {
        return ((StorableColumn) getFields()[12][1]).toKey(hidden);
    }

    public Boolean getHiddenAsBoolean() {
        return this.hidden;
    }

    // Rebuilds an instance by reading a single string from the parcel and handing it to parse on a
    // fresh object, so the parcel's next value must be a string that parse accepts.
    public static final Parcelable.Creator<WidgetInstance> CREATOR = new Parcelable.Creator<WidgetInstance>() {
        @Override
        public WidgetInstance createFromParcel(Parcel input) {
            WidgetInstance object = new WidgetInstance();
            object.parse(input.readString());
            return object;
        }

        @Override
        public WidgetInstance[] newArray(int size) {
            return new WidgetInstance[size];
        }
    };

}
