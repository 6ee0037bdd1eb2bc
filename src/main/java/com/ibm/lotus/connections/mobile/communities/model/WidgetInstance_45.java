/*
 * Maps a widget instance between an Atom-style XML entry, an SQLite table row and an Android
 * Parcel. Setters marked with XmlBind receive the values found at their paths. FIELDS fixes the
 * thirteen column names and their order, and read and write walk the columns in that same order
 * after the base class's own. SHOWDOCTYPES and HIDDEN hold Booleans converted through the
 * BooleanConverter stored in FIELDS rows 10 and 12, which also backs their string getters and
 * setters; the rest are strings stored as they are.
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

/**
 * Atom is the default namespace for unprefixed paths such as title, and snx is the prefix the
 * widget paths below use.
 */
@XmlNamespaces(namespaces = { @XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
    @XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn")  })
public class WidgetInstance_45 extends StorableModelObject {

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

    // Table definition
    
    public final static Object[][] FIELDS = { { ACCESSED, null },{ DEFIDREF, null }, { INSTANCEID, null }, { COMMUNITYID, null },
            { PHOTOTYPE, null }, { VIDEOTYPE, null }, { VALIDPHOTOEXTS, null },{ VALIDVIDEOEXTS, null }, { ROOTFEED, null },
            { SHAREDDOCTYPESURL, null }, { SHOWDOCTYPES, BooleanConverter.INSTANCE },{ TITLE, null }, {HIDDEN, BooleanConverter.INSTANCE}};

    // Passes FIELDS, whose rows pair each column name with a converter or with null for plain
    // strings, and NOTNULL to the shared helper; the next overload also passes a column prefix.
    public static void createTable(SQLiteDatabase database, String version) {
        StorableModelObject.createTable(database, version, FIELDS, NOTNULL);
    }

    public static void createTable(SQLiteDatabase database, String version, String prefix) {
        StorableModelObject.createTable(database, version, FIELDS, prefix, NOTNULL);
    }

    // Empty, so no column names are passed in this argument.
    public static String[] NOTNULL = {};

    @Override
    public Object[][] getFields() {
        return FIELDS;
    }
    
    @Override
    public int read(final Cursor source, final int[] savedIndices, final int index) {
        // Starts after the base class's columns, and each call takes the next position, so the
        // assignment order here has to match FIELDS exactly: ACCESSED lands at the returned index
        // and HIDDEN at that index plus 12.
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
        // 10 selects the SHOWDOCTYPES row of FIELDS, whose BooleanConverter decodes the stored
        // value.
        showDocTypes = (Boolean) readAdapter(source, savedIndices, localIndex++, 10);
        title = readString(source, savedIndices, localIndex++);
        hidden = (Boolean) readAdapter(source, savedIndices, localIndex++, 12);
        // The returned value is the base index plus 13, the first position past this class's
        // columns.
        return localIndex;
    }

    @Override
    public void write(final String prefix, final ContentValues destination) {
        // Base values go first; each key below is the prefix plus the column constant, so prefix
        // "w_" writes w_ACCESSED and so on.
        super.write(prefix, destination);
        // Null fields are put as explicit nulls, so the key is present even when the value is
        // missing.
        destination.put(prefix + ACCESSED, accessed == null ? null : accessed.toString());
        destination.put(prefix + DEFIDREF, defIdRef == null ? null : defIdRef.toString());
        destination.put(prefix + INSTANCEID, instanceId == null ? null : instanceId.toString());
        destination.put(prefix + COMMUNITYID, communityId == null ? null : communityId.toString());
        destination.put(prefix + PHOTOTYPE, photoType == null ? null : photoType.toString());
        destination.put(prefix + VIDEOTYPE, videoType == null ? null : videoType.toString());
        destination.put(prefix + VALIDPHOTOEXTS, validPhotoExts == null ? null : validPhotoExts.toString());
        destination.put(prefix + VALIDVIDEOEXTS, validVideoExts == null ? null : validVideoExts.toString());
        destination.put(prefix + ROOTFEED, rootFeed == null ? null : rootFeed.toString());
        destination.put(prefix + SHAREDDOCTYPESURL, sharedDocTypesUrl == null ? null : sharedDocTypesUrl.toString());
        // Boolean columns go through writeAdapter with their FIELDS row, so their stored form
        // comes from BooleanConverter.
        writeAdapter(showDocTypes, prefix + SHOWDOCTYPES, destination, 10);
        destination.put(prefix + TITLE, title == null ? null : title.toString());
        writeAdapter(hidden, prefix + HIDDEN, destination, 12);
    }

    // Bound to an unprefixed accessed element, resolved the same way as title.
    @XmlBind(paths = { "accessed" })
    public void setAccessed(String accessed) {
        this.accessed = accessed;
    }

    public String getAccessed() {
        return accessed;
    }

    // Read from the snx:widgetDefId child element rather than from an attribute.
    @XmlBind(paths = { "snx:widgetDefId" })
    public void setDefIdRef(String defIdRef) {
        this.defIdRef = defIdRef;
    }

    public String getDefIdRef() {
        return defIdRef;
    }

    @XmlBind(paths = { "snx:widgetInstanceId" })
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

    // Picks the snx:widgetProperty element whose snx:key attribute is mg_photoType; the following
    // property setters differ only in the key.
    @XmlBind(paths = { "snx:widgetProperty[@snx:key='mg_photoType']" })
    public void setPhotoType(String photoType) {
        this.photoType = photoType;
    }

    public String getPhotoType() {
        return photoType;
    }
    
    @XmlBind(paths = { "snx:widgetProperty[@snx:key='mg_videoType']" })
    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getVideoType() {
        return videoType;
    }

    @XmlBind(paths = { "snx:widgetProperty[@snx:key='validPhotoExts']" })
    public void setValidPhotoExts(String validPhotoExts) {
        this.validPhotoExts = validPhotoExts;
    }

    public String getValidPhotoExts() {
        return validPhotoExts;
    }

    @XmlBind(paths = { "snx:widgetProperty[@snx:key='validVideoExts']" })
    public void setValidVideoExts(String validVideoExts) {
        this.validVideoExts = validVideoExts;
    }

    public String getValidVideoExts() {
        return validVideoExts;
    }

    @XmlBind(paths = { "snx:widgetProperty[@snx:key='rootFeed']" })
    public void setRootFeed(String rootFeed) {
        this.rootFeed = rootFeed;
    }

    public String getRootFeed() {
        return rootFeed;
    }

    @XmlBind(paths = { "snx:widgetProperty[@snx:key='sharedDocTypesUrl']" })
    public void setSharedDocTypesUrl(String sharedDocTypesUrl) {
        this.sharedDocTypesUrl = sharedDocTypesUrl;
    }

    public String getSharedDocTypesUrl() {
        return sharedDocTypesUrl;
    }

    @XmlBind(paths = { "snx:widgetProperty[@snx:key='showDocTypes']" })
    public void setShowDocTypes(String showDocTypes) {
        // The text of the showDocTypes property is turned into a Boolean by the row-10 converter's
        // fromKey before being stored.
        this.showDocTypes = (Boolean) ((StorableColumn) getFields()[10][1]).fromKey(showDocTypes);
    }

    public void setShowDocTypesAsBoolean(Boolean showDocTypes) {
        this.showDocTypes = showDocTypes;
    }

    public String getShowDocTypes() {
        // toKey on the same converter turns the stored Boolean back into text.
        return ((StorableColumn) getFields()[10][1]).toKey(showDocTypes);
    }

    public Boolean getShowDocTypesAsBoolean() {
        return showDocTypes;
    }

    // An unprefixed path, so it resolves in the default Atom namespace.
    @XmlBind(paths = { "title"  })
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
    
    @XmlBind(paths = { "snx:hidden"  })
    public void setHidden(String hidden) {
        // The snx:hidden element's text passes through the row-12 converter, the same way as
        // showDocTypes.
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

    // Each instance is rebuilt by reading one string from the parcel and handing it to parse on a
    // fresh object.
    public static final Parcelable.Creator<WidgetInstance_45> CREATOR = new Parcelable.Creator<WidgetInstance_45>() {
        @Override
        public WidgetInstance_45 createFromParcel(Parcel input) {
            WidgetInstance_45 object = new WidgetInstance_45();
            object.parse(input.readString());
            return object;
        }

        @Override
        public WidgetInstance_45[] newArray(int size) {
            return new WidgetInstance_45[size];
        }
    };

}
