/*
 * Holds one file-transfer record: progress counters, timing, status flags, error text, local-copy
 * details and an optional nested Person modifier. FIELDS is the shared schema, giving each
 * column's name and optional converter in a fixed order. createTable builds the table from that
 * schema, read consumes cursor columns in the same order after the superclass's own columns, and
 * write emits the matching ContentValues keys under a caller-supplied prefix. The String accessors
 * convert through the converter held at a fixed FIELDS row, so the row positions and the index
 * arguments used in read, write and the accessors must stay in step. Parcels carry the object as a
 * single string handed to parse.
 */
package com.ibm.lotus.connections.mobile.filetransfer.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.model.adapter.DecimalConverter;
import com.ibm.lotus.connections.mobile.model.adapter.BooleanConverter;
import com.ibm.lotus.connections.mobile.model.adapter.ByteArrayConverter;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.StrictIntegerConverter;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.StorableModelObject;
import com.pelrara.android.common.model.StorableColumn;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;
import com.pelrara.android.common.model.XmlBind;

import java.util.Date;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Adds transfer-progress, status and local-copy columns, plus a nested modifier, on top of
 * FileTransferBase; the numeric index arguments passed to the inherited read and write helpers
 * below are rows of the list that getFields returns.
 */
@XmlNamespaces(namespaces = {@XmlNamespace(uri = "")})
public class FileTransfer extends FileTransferBase {

    // Column schema in storage order, one row per column: element 0 is the column name and element
    // 1 is a converter, null for a plain column, or for MODIFIER_ the Person.FIELDS list whose
    // columns are stored inline. Rows 0 to 16 come before the modifier, and read handles row 17
    // onward itself, continuing from the position the superclass returns. Indexes such as 20 for
    // BYTESTRANSFERRED, 30 for ISTRANSIENT and 46 for IV are positions in this array, so inserting
    // or reordering a row shifts every later index.
    public static final Object[][] FIELDS = new Object[][] {new Object[] {"MARKED", null}, new Object[] {"TRANSACTIONSTATE", null}, new Object[] {"FILEID", null}, new Object[] {"LIBRARYID", null}, new Object[] {"TITLE", null}, new Object[] {"ISAUTOSYNC", null}, new Object[] {"DEVICEIDS", null}, new Object[] {"OBJECTTYPE", null}, new Object[] {"VERSIONID", null}, new Object[] {"VERSIONLABEL", DecimalConverter.INSTANCE}, new Object[] {"MIMETYPE", null}, new Object[] {"MEDIASIZE", null}, new Object[] {"CONTAINERID", null}, new Object[] {"CONTAINERLABEL", null}, new Object[] {"CONTAINERTYPE", null}, new Object[] {"LASTMODIFIEDTIME", DateConverter.INSTANCE}, new Object[] {"CHANGETOKEN", DateConverter.INSTANCE}, new Object[] {"MODIFIER_", Person.FIELDS}, new Object[] {"API", null}, new Object[] {"LOCALMEDIAPATH", null}, new Object[] {"BYTESTRANSFERRED", null}, new Object[] {"TRANSFERRATE", null}, new Object[] {"TIMESTART", null}, new Object[] {"TIMEEND", null}, new Object[] {"ISCOMPLETE", null}, new Object[] {"ISCANCELLED", null}, new Object[] {"ISEXCEPTION", null}, new Object[] {"ISPAUSED", null}, new Object[] {"ISENCRYPTED", null}, new Object[] {"ISLATEST", null}, new Object[] {"ISTRANSIENT", BooleanConverter.INSTANCE}, new Object[] {"ISLOCAL", BooleanConverter.INSTANCE}, new Object[] {"ISMANAGED", BooleanConverter.INSTANCE}, new Object[] {"ISDETACHED", BooleanConverter.INSTANCE}, new Object[] {"ISDIFFDISABLED", BooleanConverter.INSTANCE}, new Object[] {"EXCEPTIONCLASSNAME", null}, new Object[] {"EXCEPTIONLOCALIZEDMESSAGE", null}, new Object[] {"ERRORMESSAGE", null}, new Object[] {"DISPLAYINHISTORY", null}, new Object[] {"DISPLAYUSERNOTIFICATION", null}, new Object[] {"OPERATION", StrictIntegerConverter.INSTANCE5}, new Object[] {"LOCALVERSIONID", null}, new Object[] {"LOCALVERSIONLABEL", DecimalConverter.INSTANCE}, new Object[] {"LOCALMEDIASIZE", null}, new Object[] {"LOCALLASTMODIFIEDTIME", DateConverter.INSTANCE}, new Object[] {"ACCESSED", DateConverter.INSTANCE}, new Object[] {"IV", ByteArrayConverter.INSTANCE}};
    // Names passed to createTable as the not-null list; it is empty, so this class lists no column
    // as required.
    public static String[] NOTNULL = new String[] {};

    // Builds the table named by storeName from the FIELDS schema and the NOTNULL list, delegating
    // entirely to StorableModelObject.createTable.
    public static void createTable(SQLiteDatabase db, String storeName) {
        StorableModelObject.createTable(db, storeName, FIELDS, NOTNULL);
    }

    // Same as the two-argument form, but also forwards extra to StorableModelObject.createTable,
    // placed between FIELDS and NOTNULL in the call.
    public static void createTable(SQLiteDatabase db, String storeName, String extra) {
        StorableModelObject.createTable(db, storeName, FIELDS, extra, NOTNULL);
    }

    // Each constant equals the name in the matching FIELDS row, and write joins it to the prefix
    // to form the ContentValues key, so a prefix P gives the key P + "API" for the api column.
    public static final String MARKED = "MARKED";
    public static final String TRANSACTIONSTATE = "TRANSACTIONSTATE";
    public static final String FILEID = "FILEID";
    public static final String LIBRARYID = "LIBRARYID";
    public static final String TITLE = "TITLE";
    public static final String ISAUTOSYNC = "ISAUTOSYNC";
    public static final String DEVICEIDS = "DEVICEIDS";
    public static final String OBJECTTYPE = "OBJECTTYPE";
    public static final String VERSIONID = "VERSIONID";
    public static final String VERSIONLABEL = "VERSIONLABEL";
    public static final String MIMETYPE = "MIMETYPE";
    public static final String MEDIASIZE = "MEDIASIZE";
    public static final String CONTAINERID = "CONTAINERID";
    public static final String CONTAINERLABEL = "CONTAINERLABEL";
    public static final String CONTAINERTYPE = "CONTAINERTYPE";
    public static final String LASTMODIFIEDTIME = "LASTMODIFIEDTIME";
    public static final String CHANGETOKEN = "CHANGETOKEN";
    // The value carries a trailing underscore that the constant's name lacks; it forms the key of
    // the flag column and is also part of the prefix passed to Person.write, so a prefix P yields
    // the flag key P + "MODIFIER_".
    public static final String MODIFIER = "MODIFIER_";
    public static final String API = "API";
    public static final String LOCALMEDIAPATH = "LOCALMEDIAPATH";
    public static final String BYTESTRANSFERRED = "BYTESTRANSFERRED";
    public static final String TRANSFERRATE = "TRANSFERRATE";
    public static final String TIMESTART = "TIMESTART";
    public static final String TIMEEND = "TIMEEND";
    public static final String ISCOMPLETE = "ISCOMPLETE";
    public static final String ISCANCELLED = "ISCANCELLED";
    public static final String ISEXCEPTION = "ISEXCEPTION";
    public static final String ISPAUSED = "ISPAUSED";
    public static final String ISENCRYPTED = "ISENCRYPTED";
    public static final String ISLATEST = "ISLATEST";
    public static final String ISTRANSIENT = "ISTRANSIENT";
    public static final String ISLOCAL = "ISLOCAL";
    public static final String ISMANAGED = "ISMANAGED";
    public static final String ISDETACHED = "ISDETACHED";
    public static final String ISDIFFDISABLED = "ISDIFFDISABLED";
    public static final String EXCEPTIONCLASSNAME = "EXCEPTIONCLASSNAME";
    public static final String EXCEPTIONLOCALIZEDMESSAGE = "EXCEPTIONLOCALIZEDMESSAGE";
    public static final String ERRORMESSAGE = "ERRORMESSAGE";
    public static final String DISPLAYINHISTORY = "DISPLAYINHISTORY";
    public static final String DISPLAYUSERNOTIFICATION = "DISPLAYUSERNOTIFICATION";
    public static final String OPERATION = "OPERATION";
    public static final String LOCALVERSIONID = "LOCALVERSIONID";
    public static final String LOCALVERSIONLABEL = "LOCALVERSIONLABEL";
    public static final String LOCALMEDIASIZE = "LOCALMEDIASIZE";
    public static final String LOCALLASTMODIFIEDTIME = "LOCALLASTMODIFIEDTIME";
    public static final String ACCESSED = "ACCESSED";
    public static final String IV = "IV";

    // Returns the static schema. The String accessors below index into getFields() rather than
    // FIELDS directly, so a subclass that overrides this method changes which converters they use.
    @Override
    public Object[][] getFields() {
        return FIELDS;
    }

    // Fills the fields from a cursor row and returns the next unread position. The superclass
    // consumes its own columns first and returns where to continue, and each f++ below advances by
    // exactly one column, keeping the position aligned with FIELDS order.
    @Override
    public int read(Cursor cursor, int[] cols, int idx) {
        int f = super.read(cursor, cols, idx);
        // The f++ inside the condition consumes the flag column that write produces: 1 means
        // Person data follows. Any other value skips the Person columns, and modifier then keeps
        // whatever value it already held.
        if (readInt(cursor, cols, f++) == 1) {
            // createModifier supplies the instance, so a subclass that returns a Person subtype
            // gets that subtype filled here; the cast requires the returned object to be a Person.
            modifier = (Person) createModifier();
            // The value returned by Person.read becomes the new position, so f continues past the
            // Person columns.
            f = modifier.read(cursor, cols, f);
        } else {
            // Without a modifier the Person columns are still part of the schema, so f skips as
            // many positions as Person.FIELDS has rows; FIELDS[17][1] is that list. For example, a
            // five-column Person schema would move f forward by five.
            f += getFieldCount((Object[][]) getFields()[17][1]);
        }
        // From here each column is read in FIELDS order, starting with API at row 18. Strings are
        // read as they are, and the last argument of each typed helper is the FIELDS row, such as
        // 20 for BYTESTRANSFERRED.
        api = readString(cursor, cols, f++);
        localMediaPath = readString(cursor, cols, f++);
        bytesTransferred = readLong(cursor, cols, f++, 20);
        transferRate = readDouble(cursor, cols, f++, 21);
        timeStart = readLong(cursor, cols, f++, 22);
        timeEnd = readLong(cursor, cols, f++, 23);
        isComplete = readBoolean(cursor, cols, f++, 24);
        isCancelled = readBoolean(cursor, cols, f++, 25);
        isException = readBoolean(cursor, cols, f++, 26);
        isPaused = readBoolean(cursor, cols, f++, 27);
        isEncrypted = readBoolean(cursor, cols, f++, 28);
        isLatest = readBoolean(cursor, cols, f++, 29);
        // These five flags are boxed Boolean fields, so they are decoded through the converters at
        // rows 30 to 34 with readAdapter rather than with the primitive readBoolean.
        isTransient = (Boolean) readAdapter(cursor, cols, f++, 30);
        isLocal = (Boolean) readAdapter(cursor, cols, f++, 31);
        isManaged = (Boolean) readAdapter(cursor, cols, f++, 32);
        isDetached = (Boolean) readAdapter(cursor, cols, f++, 33);
        isDiffDisabled = (Boolean) readAdapter(cursor, cols, f++, 34);
        exceptionClassName = readString(cursor, cols, f++);
        exceptionLocalizedMessage = readString(cursor, cols, f++);
        errorMessage = readString(cursor, cols, f++);
        displayInHistory = readBoolean(cursor, cols, f++, 38);
        displayUserNotification = readBoolean(cursor, cols, f++, 39);
        // Row 40 holds StrictIntegerConverter.INSTANCE5, so operation is decoded through that
        // converter into an Integer.
        operation = (Integer) readAdapter(cursor, cols, f++, 40);
        localVersionId = readString(cursor, cols, f++);
        // Read with readFloat at row 42, whose schema converter is DecimalConverter; write sends
        // the same row through writeAdapter.
        localVersionLabel = readFloat(cursor, cols, f++, 42);
        localMediaSize = readLong(cursor, cols, f++, 43);
        localLastmodifiedtime = (Date) readAdapter(cursor, cols, f++, 44);
        accessed = (Date) readAdapter(cursor, cols, f++, 45);
        iv = (byte[]) readAdapter(cursor, cols, f++, 46);
        // f now points one past IV, the last FIELDS row, so a caller that embeds this object can
        // keep reading from there.
        return f;
    }

    // Puts every field into values under the key prefix + column name, after the superclass has
    // written its own columns. Primitive fields are always written, so a default 0 or false is
    // stored rather than left out.
    @Override
    public void write(String prefix, ContentValues values) {
        super.write(prefix, values);
        // Writes the 0/1 flag that read tests before it parses or skips the Person columns; a null
        // modifier gives 0, and then no Person keys are put.
        values.put(prefix + MODIFIER, modifier == null ? Integer.valueOf(0) : Integer.valueOf(1));
        if (modifier != null) {
            modifier.write(prefix + MODIFIER, values);
        }
        // A null string is put as a null value, so the key is present with a null column; toString
        // on a String returns the same text.
        values.put(prefix + API, api == null ? null : api.toString());
        values.put(prefix + LOCALMEDIAPATH, localMediaPath == null ? null : localMediaPath.toString());
        // Primitive numbers and flags are boxed and put directly, so the flag columns receive
        // Boolean values.
        values.put(prefix + BYTESTRANSFERRED, Long.valueOf(bytesTransferred));
        values.put(prefix + TRANSFERRATE, Double.valueOf(transferRate));
        values.put(prefix + TIMESTART, Long.valueOf(timeStart));
        values.put(prefix + TIMEEND, Long.valueOf(timeEnd));
        values.put(prefix + ISCOMPLETE, Boolean.valueOf(isComplete));
        values.put(prefix + ISCANCELLED, Boolean.valueOf(isCancelled));
        values.put(prefix + ISEXCEPTION, Boolean.valueOf(isException));
        values.put(prefix + ISPAUSED, Boolean.valueOf(isPaused));
        values.put(prefix + ISENCRYPTED, Boolean.valueOf(isEncrypted));
        values.put(prefix + ISLATEST, Boolean.valueOf(isLatest));
        // writeAdapter converts each boxed flag through the FIELDS row named by its last argument
        // (30 to 34), the same rows that read decodes with readAdapter.
        writeAdapter(isTransient, prefix + ISTRANSIENT, values, 30);
        writeAdapter(isLocal, prefix + ISLOCAL, values, 31);
        writeAdapter(isManaged, prefix + ISMANAGED, values, 32);
        writeAdapter(isDetached, prefix + ISDETACHED, values, 33);
        writeAdapter(isDiffDisabled, prefix + ISDIFFDISABLED, values, 34);
        values.put(prefix + EXCEPTIONCLASSNAME, exceptionClassName == null ? null : exceptionClassName.toString());
        values.put(prefix + EXCEPTIONLOCALIZEDMESSAGE, exceptionLocalizedMessage == null ? null : exceptionLocalizedMessage.toString());
        values.put(prefix + ERRORMESSAGE, errorMessage == null ? null : errorMessage.toString());
        values.put(prefix + DISPLAYINHISTORY, Boolean.valueOf(displayInHistory));
        values.put(prefix + DISPLAYUSERNOTIFICATION, Boolean.valueOf(displayUserNotification));
        writeAdapter(operation, prefix + OPERATION, values, 40);
        values.put(prefix + LOCALVERSIONID, localVersionId == null ? null : localVersionId.toString());
        // The primitive float is boxed so that it can pass through the row-42 converter.
        writeAdapter(Float.valueOf(localVersionLabel), prefix + LOCALVERSIONLABEL, values, 42);
        values.put(prefix + LOCALMEDIASIZE, Long.valueOf(localMediaSize));
        writeAdapter(localLastmodifiedtime, prefix + LOCALLASTMODIFIEDTIME, values, 44);
        writeAdapter(accessed, prefix + ACCESSED, values, 45);
        // IV is the final FIELDS row, 46, matching the last column that read consumes.
        writeAdapter(iv, prefix + IV, values, 46);
    }

    // Factory for the nested modifier, called by read when the flag is 1; it returns a plain
    // Person, and a subclass can override it to supply a subtype.
    public ModelObject createModifier() {
        return new Person();
    }

    @XmlBind(paths = {"modifier"})
    public void setModifier(Person modifier) {
        this.modifier = modifier;
    }

    public Person getModifier() {
        return modifier;
    }

    // Null when the record has no modifier; write then stores flag 0 and no Person columns.
    private Person modifier;

    @XmlBind(paths = {"api"})
    public void setApi(String api) {
        this.api = api;
    }

    public String getApi() {
        return api;
    }

    private String api;

    @XmlBind(paths = {"localMediaPath"})
    public void setLocalMediaPath(String localMediaPath) {
        this.localMediaPath = localMediaPath;
    }

    public String getLocalMediaPath() {
        return localMediaPath;
    }

    private String localMediaPath;

    // Text setter: null or empty text gives 0, and anything else goes through Long.parseLong. So
    // "2048" gives 2048, while non-numeric text such as "12kB" throws NumberFormatException.
    @XmlBind(paths = {"bytesTransferred"})
    public void setBytesTransferred(String bytesTransferred) {
        this.bytesTransferred = bytesTransferred == null || bytesTransferred.length() == 0 ? 0 : Long.parseLong(bytesTransferred);
    }

    public void setBytesTransferred(long bytesTransferred) {
        this.bytesTransferred = bytesTransferred;
    }

    // Returns the value as decimal text, so 2048 becomes "2048"; getBytesTransferredAsLong returns
    // the raw long.
    public String getBytesTransferred() {
        return Long.toString(bytesTransferred);
    }

    public long getBytesTransferredAsLong() {
        return bytesTransferred;
    }

    private long bytesTransferred;

    // Null or empty text gives 0.0, and anything else goes through Double.parseDouble. So "1.5"
    // gives 1.5, while "fast" throws NumberFormatException.
    @XmlBind(paths = {"transferRate"})
    public void setTransferRate(String transferRate) {
        this.transferRate = transferRate == null || transferRate.length() == 0 ? 0.0d : Double.parseDouble(transferRate);
    }

    public void setTransferRate(double transferRate) {
        this.transferRate = transferRate;
    }

    // Double.toString always keeps a decimal point, so 0 comes back as "0.0", and passing that
    // text to setTransferRate(String) restores the same double.
    public String getTransferRate() {
        return Double.toString(transferRate);
    }

    public double getTransferRateAsDouble() {
        return transferRate;
    }

    private double transferRate;

    // Same rule as the other long setters: null or empty text gives 0, and any other text must
    // parse as a long.
    @XmlBind(paths = {"timeStart"})
    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart == null || timeStart.length() == 0 ? 0 : Long.parseLong(timeStart);
    }

    public void setTimeStart(long timeStart) {
        this.timeStart = timeStart;
    }

    public String getTimeStart() {
        return Long.toString(timeStart);
    }

    public long getTimeStartAsLong() {
        return timeStart;
    }

    private long timeStart;

    // Null or empty text leaves timeEnd at 0 instead of failing, so an unset end reads back as "0"
    // from getTimeEnd.
    @XmlBind(paths = {"timeEnd"})
    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd == null || timeEnd.length() == 0 ? 0 : Long.parseLong(timeEnd);
    }

    public void setTimeEnd(long timeEnd) {
        this.timeEnd = timeEnd;
    }

    public String getTimeEnd() {
        return Long.toString(timeEnd);
    }

    public long getTimeEndAsLong() {
        return timeEnd;
    }

    private long timeEnd;

    // Boolean.parseBoolean yields true only for "true" in any letter case; null, empty text and
    // "yes" all give false, so this setter never throws.
    @XmlBind(paths = {"isComplete"})
    public void setIsComplete(String isComplete) {
        this.isComplete = Boolean.parseBoolean(isComplete);
    }

    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public String getIsComplete() {
        return Boolean.toString(isComplete);
    }

    public boolean getIsCompleteAsBoolean() {
        return isComplete;
    }

    private boolean isComplete;

    @XmlBind(paths = {"isCancelled"})
    public void setIsCancelled(String isCancelled) {
        this.isCancelled = Boolean.parseBoolean(isCancelled);
    }

    public void setIsCancelled(boolean isCancelled) {
        this.isCancelled = isCancelled;
    }

    public String getIsCancelled() {
        return Boolean.toString(isCancelled);
    }

    public boolean getIsCancelledAsBoolean() {
        return isCancelled;
    }

    private boolean isCancelled;

    @XmlBind(paths = {"isException"})
    public void setIsException(String isException) {
        this.isException = Boolean.parseBoolean(isException);
    }

    public void setIsException(boolean isException) {
        this.isException = isException;
    }

    public String getIsException() {
        return Boolean.toString(isException);
    }

    public boolean getIsExceptionAsBoolean() {
        return isException;
    }

    private boolean isException;

    @XmlBind(paths = {"isPaused"})
    public void setIsPaused(String isPaused) {
        this.isPaused = Boolean.parseBoolean(isPaused);
    }

    public void setIsPaused(boolean isPaused) {
        this.isPaused = isPaused;
    }

    public String getIsPaused() {
        return Boolean.toString(isPaused);
    }

    public boolean getIsPausedAsBoolean() {
        return isPaused;
    }

    private boolean isPaused;

    @XmlBind(paths = {"isEncrypted"})
    public void setIsEncrypted(String isEncrypted) {
        this.isEncrypted = Boolean.parseBoolean(isEncrypted);
    }

    public void setIsEncrypted(boolean isEncrypted) {
        this.isEncrypted = isEncrypted;
    }

    public String getIsEncrypted() {
        return Boolean.toString(isEncrypted);
    }

    public boolean getIsEncryptedAsBoolean() {
        return isEncrypted;
    }

    private boolean isEncrypted;

    @XmlBind(paths = {"isLatest"})
    public void setIsLatest(String isLatest) {
        this.isLatest = Boolean.parseBoolean(isLatest);
    }

    public void setIsLatest(boolean isLatest) {
        this.isLatest = isLatest;
    }

    public String getIsLatest() {
        return Boolean.toString(isLatest);
    }

    public boolean getIsLatestAsBoolean() {
        return isLatest;
    }

    private boolean isLatest;

    // Decodes the text through the converter at FIELDS row 30 rather than Boolean.parseBoolean, so
    // the accepted spellings are whatever that converter's fromKey accepts; the result is stored
    // boxed.
    @XmlBind(paths = {"isTransient"})
    public void setIsTransient(String isTransient) {
        this.isTransient = (Boolean) ((StorableColumn) getFields()[30][1]).fromKey(isTransient);
    }

    public void setIsTransientAsBoolean(Boolean isTransient) {
        this.isTransient = isTransient;
    }

    // Uses the same row-30 converter as the String setter, but in the toKey direction.
    public String getIsTransient() {
        return ((StorableColumn) getFields()[30][1]).toKey(isTransient);
    }

    public Boolean getIsTransientAsBoolean() {
        return isTransient;
    }

    // Boxed, unlike the primitive flags above, and written through writeAdapter rather than put
    // directly.
    private Boolean isTransient;

    // Same converter pattern as isTransient, using row 31; rows 32, 33 and 34 serve isManaged,
    // isDetached and isDiffDisabled in the same way.
    @XmlBind(paths = {"isLocal"})
    public void setIsLocal(String isLocal) {
        this.isLocal = (Boolean) ((StorableColumn) getFields()[31][1]).fromKey(isLocal);
    }

    public void setIsLocalAsBoolean(Boolean isLocal) {
        this.isLocal = isLocal;
    }

    public String getIsLocal() {
        return ((StorableColumn) getFields()[31][1]).toKey(isLocal);
    }

    public Boolean getIsLocalAsBoolean() {
        return isLocal;
    }

    private Boolean isLocal;

    @XmlBind(paths = {"isManaged"})
    public void setIsManaged(String isManaged) {
        this.isManaged = (Boolean) ((StorableColumn) getFields()[32][1]).fromKey(isManaged);
    }

    public void setIsManagedAsBoolean(Boolean isManaged) {
        this.isManaged = isManaged;
    }

    public String getIsManaged() {
        return ((StorableColumn) getFields()[32][1]).toKey(isManaged);
    }

    public Boolean getIsManagedAsBoolean() {
        return isManaged;
    }

    private Boolean isManaged;

    @XmlBind(paths = {"isDetached"})
    public void setIsDetached(String isDetached) {
        this.isDetached = (Boolean) ((StorableColumn) getFields()[33][1]).fromKey(isDetached);
    }

    public void setIsDetachedAsBoolean(Boolean isDetached) {
        this.isDetached = isDetached;
    }

    public String getIsDetached() {
        return ((StorableColumn) getFields()[33][1]).toKey(isDetached);
    }

    public Boolean getIsDetachedAsBoolean() {
        return isDetached;
    }

    private Boolean isDetached;

    @XmlBind(paths = {"isDiffDisabled"})
    public void setIsDiffDisabled(String isDiffDisabled) {
        this.isDiffDisabled = (Boolean) ((StorableColumn) getFields()[34][1]).fromKey(isDiffDisabled);
    }

    public void setIsDiffDisabledAsBoolean(Boolean isDiffDisabled) {
        this.isDiffDisabled = isDiffDisabled;
    }

    public String getIsDiffDisabled() {
        return ((StorableColumn) getFields()[34][1]).toKey(isDiffDisabled);
    }

    public Boolean getIsDiffDisabledAsBoolean() {
        return isDiffDisabled;
    }

    private Boolean isDiffDisabled;

    @XmlBind(paths = {"exceptionClassName"})
    public void setExceptionClassName(String exceptionClassName) {
        this.exceptionClassName = exceptionClassName;
    }

    public String getExceptionClassName() {
        return exceptionClassName;
    }

    private String exceptionClassName;

    @XmlBind(paths = {"exceptionLocalizedMessage"})
    public void setExceptionLocalizedMessage(String exceptionLocalizedMessage) {
        this.exceptionLocalizedMessage = exceptionLocalizedMessage;
    }

    public String getExceptionLocalizedMessage() {
        return exceptionLocalizedMessage;
    }

    private String exceptionLocalizedMessage;

    @XmlBind(paths = {"errorMessage"})
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    private String errorMessage;

    // Parsed like the other primitive flags: only "true", ignoring letter case, sets it, and all
    // other text clears it.
    @XmlBind(paths = {"displayInHistory"})
    public void setDisplayInHistory(String displayInHistory) {
        this.displayInHistory = Boolean.parseBoolean(displayInHistory);
    }

    public void setDisplayInHistory(boolean displayInHistory) {
        this.displayInHistory = displayInHistory;
    }

    public String getDisplayInHistory() {
        return Boolean.toString(displayInHistory);
    }

    public boolean getDisplayInHistoryAsBoolean() {
        return displayInHistory;
    }

    private boolean displayInHistory;

    @XmlBind(paths = {"displayUserNotification"})
    public void setDisplayUserNotification(String displayUserNotification) {
        this.displayUserNotification = Boolean.parseBoolean(displayUserNotification);
    }

    public void setDisplayUserNotification(boolean displayUserNotification) {
        this.displayUserNotification = displayUserNotification;
    }

    public String getDisplayUserNotification() {
        return Boolean.toString(displayUserNotification);
    }

    public boolean getDisplayUserNotificationAsBoolean() {
        return displayUserNotification;
    }

    private boolean displayUserNotification;

    // Decoded through StrictIntegerConverter.INSTANCE5 at row 40, so the accepted text format is
    // decided by that converter; the cast requires it to return an Integer.
    @XmlBind(paths = {"operation"})
    public void setOperation(String operation) {
        this.operation = (Integer) ((StorableColumn) getFields()[40][1]).fromKey(operation);
    }

    public void setOperationAsInteger(Integer operation) {
        this.operation = operation;
    }

    public String getOperation() {
        return ((StorableColumn) getFields()[40][1]).toKey(operation);
    }

    public Integer getOperationAsInteger() {
        return operation;
    }

    private Integer operation;

    @XmlBind(paths = {"localVersionId"})
    public void setLocalVersionId(String localVersionId) {
        this.localVersionId = localVersionId;
    }

    public String getLocalVersionId() {
        return localVersionId;
    }

    private String localVersionId;

    // The DecimalConverter at row 42 decodes the text, and the result is cast to Float and unboxed
    // into the primitive field.
    @XmlBind(paths = {"localVersionLabel"})
    public void setLocalVersionLabel(String localVersionLabel) {
        this.localVersionLabel = (Float) ((StorableColumn) getFields()[42][1]).fromKey(localVersionLabel);
    }

    public void setLocalVersionLabelAsFloat(float localVersionLabel) {
        this.localVersionLabel = localVersionLabel;
    }

    // The primitive float is boxed so that the row-42 converter can encode it.
    public String getLocalVersionLabel() {
        return ((StorableColumn) getFields()[42][1]).toKey(Float.valueOf(localVersionLabel));
    }

    public float getLocalVersionLabelAsFloat() {
        return localVersionLabel;
    }

    private float localVersionLabel;

    // Null or empty text gives 0; any other text is parsed with Long.parseLong, which throws on
    // non-numeric input.
    @XmlBind(paths = {"localMediaSize"})
    public void setLocalMediaSize(String localMediaSize) {
        this.localMediaSize = localMediaSize == null || localMediaSize.length() == 0 ? 0 : Long.parseLong(localMediaSize);
    }

    public void setLocalMediaSize(long localMediaSize) {
        this.localMediaSize = localMediaSize;
    }

    public String getLocalMediaSize() {
        return Long.toString(localMediaSize);
    }

    public long getLocalMediaSizeAsLong() {
        return localMediaSize;
    }

    private long localMediaSize;

    // Decoded through the DateConverter at row 44 into a Date; row 45 does the same for accessed.
    @XmlBind(paths = {"localLastmodifiedtime"})
    public void setLocalLastmodifiedtime(String localLastmodifiedtime) {
        this.localLastmodifiedtime = (Date) ((StorableColumn) getFields()[44][1]).fromKey(localLastmodifiedtime);
    }

    public void setLocalLastmodifiedtimeAsDate(Date localLastmodifiedtime) {
        this.localLastmodifiedtime = localLastmodifiedtime;
    }

    public String getLocalLastmodifiedtime() {
        return ((StorableColumn) getFields()[44][1]).toKey(localLastmodifiedtime);
    }

    public Date getLocalLastmodifiedtimeAsDate() {
        return localLastmodifiedtime;
    }

    private Date localLastmodifiedtime;

    @XmlBind(paths = {"accessed"})
    public void setAccessed(String accessed) {
        this.accessed = (Date) ((StorableColumn) getFields()[45][1]).fromKey(accessed);
    }

    public void setAccessedAsDate(Date accessed) {
        this.accessed = accessed;
    }

    public String getAccessed() {
        return ((StorableColumn) getFields()[45][1]).toKey(accessed);
    }

    public Date getAccessedAsDate() {
        return accessed;
    }

    private Date accessed;

    // Decoded through the ByteArrayConverter at row 46, and getIv encodes through that same
    // converter; the byte[] accessors pass the array reference itself, without a copy.
    @XmlBind(paths = {"iv"})
    public void setIv(String iv) {
        this.iv = (byte[]) ((StorableColumn) getFields()[46][1]).fromKey(iv);
    }

    public void setIvAsbyteArray(byte[] iv) {
        this.iv = iv;
    }

    public String getIv() {
        return ((StorableColumn) getFields()[46][1]).toKey(iv);
    }

    public byte[] getIvAsbyteArray() {
        return iv;
    }

    private byte[] iv;

    // Rebuilds a FileTransfer from a parcel that holds one string, which is handed to parse; the
    // writing side must put that single string in a form parse accepts.
    public static final Parcelable.Creator<FileTransfer> CREATOR = new Parcelable.Creator<FileTransfer>() {

        @Override
        public FileTransfer createFromParcel(Parcel parcel) {
            FileTransfer fileTransfer = new FileTransfer();
            // parse is inherited and fills the newly created instance from the parcel's string.
            fileTransfer.parse(parcel.readString());
            return fileTransfer;
        }

        @Override
        public FileTransfer[] newArray(int size) {
            return new FileTransfer[size];
        }
    };
}
