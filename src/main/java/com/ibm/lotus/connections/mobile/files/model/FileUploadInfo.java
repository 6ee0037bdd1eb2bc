/*
 * Describes one upload request: an optional File, text settings such as visibility, tags and
 * parent folder, two lists of FileShare entries for people and communities, and several boolean
 * switches. XML fills it through the @XmlBind setters. It is stored in a single row where the
 * File's own columns are embedded under a prefix and announced by a presence flag. A Parcel
 * carries it as one string that parse reads back. read and write must follow FIELDS order, because
 * every column after the embedded File sits at a position that depends on how many columns
 * File.FIELDS declares.
 */
package com.ibm.lotus.connections.mobile.files.model;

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

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "") })
public class FileUploadInfo extends StorableModelObject {

  public FileUploadInfo() {
    super();

  }


  /*****************************************************************
   * DB Columns
   *****************************************************************/

  /** 'FILE_' column. */
  public static final String FILE = "FILE_"; //$NON-NLS-1$

  /** 'VISIBILITY' column. */
  public static final String VISIBILITY = "VISIBILITY"; //$NON-NLS-1$

  /** 'TAGS' column. */
  public static final String TAGS = "TAGS"; //$NON-NLS-1$

  /** 'DESCRIPTION' column. */
  public static final String DESCRIPTION = "DESCRIPTION"; //$NON-NLS-1$

  /** 'PERSONSHARES' column. */
  public static final String PERSONSHARES = "PERSONSHARES"; //$NON-NLS-1$

  /** 'COMMUNITYSHARES' column. */
  public static final String COMMUNITYSHARES = "COMMUNITYSHARES"; //$NON-NLS-1$

  /** 'PARENTFOLDERID' column. */
  public static final String PARENTFOLDERID = "PARENTFOLDERID"; //$NON-NLS-1$

  /** 'SHAREWITHEXTERNAL' column. */
  public static final String SHAREWITHEXTERNAL = "SHAREWITHEXTERNAL"; //$NON-NLS-1$

  /** 'ENCRYPT' column. */
  public static final String ENCRYPT = "ENCRYPT"; //$NON-NLS-1$

  /** 'ALLOWEXTERNALSHARING' column. */
  public static final String ALLOWEXTERNALSHARING = "ALLOWEXTERNALSHARING"; //$NON-NLS-1$

  /** 'GALLERYID' column. */
  public static final String GALLERYID = "GALLERYID"; //$NON-NLS-1$

  /** 'OBJECTTYPE' column. */
  public static final String OBJECTTYPE = "OBJECTTYPE"; //$NON-NLS-1$

  /** 'PHOTOTYPE' column. */
  public static final String PHOTOTYPE = "PHOTOTYPE"; //$NON-NLS-1$

  /** 'VIDEOTYPE' column. */
  public static final String VIDEOTYPE = "VIDEOTYPE"; //$NON-NLS-1$

  /** 'UPLOADNEWVERSION' column. */
  public static final String UPLOADNEWVERSION = "UPLOADNEWVERSION"; //$NON-NLS-1$

  /** 'ADDTOSYNC' column. */
  public static final String ADDTOSYNC = "ADDTOSYNC"; //$NON-NLS-1$

  /** 'VIDEOTHUMBNAILPATH' column. */
  public static final String VIDEOTHUMBNAILPATH = "VIDEOTHUMBNAILPATH"; //$NON-NLS-1$

  /** 'CREATENEWVERSION' column. */
  public static final String CREATENEWVERSION = "CREATENEWVERSION"; //$NON-NLS-1$

  /** 'DELETEONFAILURE' column. */
  public static final String DELETEONFAILURE = "DELETEONFAILURE"; //$NON-NLS-1$


  /*****************************************************************
   * DB Fields List
   *****************************************************************/

  public static final Object[][] FIELDS = {
    { FILE, File.FIELDS },
    { VISIBILITY, null },
    { TAGS, null },
    { DESCRIPTION, null },
    { PERSONSHARES, null },
    { COMMUNITYSHARES, null },
    { PARENTFOLDERID, null },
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
    { DELETEONFAILURE, null }
  };
  public static String[] NOTNULL = new String[] {};

  @Override
  public Object[][] getFields() {
    return FIELDS;
  }


  
  public static void createTable(SQLiteDatabase db, String tableName) {
    StorableModelObject.createTable(db, tableName, FIELDS, NOTNULL);
  }

  public static void createTable(SQLiteDatabase db, String tableName, String server) {
    StorableModelObject.createTable(db, tableName, FIELDS, server, NOTNULL);
  }




  // After the inherited columns, the FILE position holds a presence flag. Only the value 1 creates
  // a File and lets it read its own columns, returning the index after them. Any other value, 0
  // included, skips as many positions as File.FIELDS declares, so reading moves past the embedded
  // block. Example: with the flag at position p and File.FIELDS counting n columns, the else
  // branch reads visibility at p + 1 + n.
  @Override
  public int read(Cursor cursor, int[] columnIndexes, int rowStart) {
    int i = super.read(cursor, columnIndexes, rowStart);

    if (readInt(cursor, columnIndexes, i++) == 1) {
      file = (File)createFile();
      i = file.read(cursor, columnIndexes, i);
    }
    else {
      // getFields()[0][1] is the nested array paired with FILE in FIELDS, which is File.FIELDS.
      // This holds only while FILE stays the first entry; otherwise the cast or the count is taken
      // from the wrong entry.
      i += getFieldCount((Object[][])getFields()[0][1]);
    }
    visibility = readString(cursor, columnIndexes, i++);
    tags = readString(cursor, columnIndexes, i++);
    description = readString(cursor, columnIndexes, i++);
    // PERSONSHARES and COMMUNITYSHARES are both handed to readXml rather than assigned here. This
    // matches write, which stores each list as one text value.
    readXml(cursor, columnIndexes, i++);
    readXml(cursor, columnIndexes, i++);
    parentFolderId = readString(cursor, columnIndexes, i++);
    // The last argument of each readBoolean equals that column's position in FIELDS: 7 here for
    // SHAREWITHEXTERNAL, then 8, 14, 15, 17 and 18 below. Moving a column in FIELDS changes its
    // position.
    shareWithExternal = readBoolean(cursor, columnIndexes, i++, 7);
    encrypt = readBoolean(cursor, columnIndexes, i++, 8);
    // allowExternalSharing is kept as text, unlike shareWithExternal just above, and its setter
    // stores the string unchanged.
    allowExternalSharing = readString(cursor, columnIndexes, i++);
    galleryId = readString(cursor, columnIndexes, i++);
    objectType = readString(cursor, columnIndexes, i++);
    photoType = readString(cursor, columnIndexes, i++);
    videoType = readString(cursor, columnIndexes, i++);
    uploadNewVersion = readBoolean(cursor, columnIndexes, i++, 14);
    addToSync = readBoolean(cursor, columnIndexes, i++, 15);
    videoThumbnailPath = readString(cursor, columnIndexes, i++);
    createNewVersion = readBoolean(cursor, columnIndexes, i++, 17);
    deleteOnFailure = readBoolean(cursor, columnIndexes, i++, 18);

    return i;
  }

  // Must put the columns in the order read consumes them. The FILE flag is always written, 1 with
  // a File and 0 without. With no File, the embedded columns are left out of values entirely.
  @Override
  public void write(String prefix, ContentValues values) {
    super.write(prefix, values);

    values.put(prefix + FILE, file == null ? 0 : 1);
    if (file != null) {
      // Passes prefix plus "FILE_" as the File's own prefix. With an empty prefix, a File column
      // named X is stored under FILE_X, so the trailing underscore in FILE works as the separator.
      file.write(prefix + FILE, values);
    }
    values.put(prefix + VISIBILITY, visibility == null ? null : visibility.toString());
    values.put(prefix + TAGS, tags == null ? null : tags.toString());
    values.put(prefix + DESCRIPTION, description == null ? null : description.toString());
    // A null list becomes a null column. Otherwise, even when empty, the list is passed to the
    // inherited toString and stored as one text value.
    values.put(prefix + PERSONSHARES, personShares == null ? null : toString(personShares));
    values.put(prefix + COMMUNITYSHARES, communityShares == null ? null : toString(communityShares));
    values.put(prefix + PARENTFOLDERID, parentFolderId == null ? null : parentFolderId.toString());
    values.put(prefix + SHAREWITHEXTERNAL, shareWithExternal);
    values.put(prefix + ENCRYPT, encrypt);
    values.put(prefix + ALLOWEXTERNALSHARING, allowExternalSharing == null ? null : allowExternalSharing.toString());
    values.put(prefix + GALLERYID, galleryId == null ? null : galleryId.toString());
    values.put(prefix + OBJECTTYPE, objectType == null ? null : objectType.toString());
    values.put(prefix + PHOTOTYPE, photoType == null ? null : photoType.toString());
    values.put(prefix + VIDEOTYPE, videoType == null ? null : videoType.toString());
    values.put(prefix + UPLOADNEWVERSION, uploadNewVersion);
    values.put(prefix + ADDTOSYNC, addToSync);
    values.put(prefix + VIDEOTHUMBNAILPATH, videoThumbnailPath == null ? null : videoThumbnailPath.toString());
    values.put(prefix + CREATENEWVERSION, createNewVersion);
    values.put(prefix + DELETEONFAILURE, deleteOnFailure);
  }

  // Returns a new File typed as ModelObject. read casts the result back to File, so this must keep
  // returning a File.
  public ModelObject createFile() {
    return new File();
  }

  @XmlBind (paths = "file")
  public void setFile(File file) {
    this.file = file;
  }

  public File getFile() {
    return file;
  }

  @XmlBind (paths = "visibility")
  public void setVisibility(String visibility) {
    this.visibility = visibility;
  }

  public String getVisibility() {
    return visibility;
  }

  @XmlBind (paths = "tags")
  public void setTags(String tags) {
    this.tags = tags;
  }

  public String getTags() {
    return tags;
  }

  @XmlBind (paths = "description")
  public void setDescription(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  public ModelObject createPersonShares() {
    return new FileShare();
  }

  // Creates the list on first add, so getPersonShares returns null until then or until
  // setPersonShares is called. Entries are appended in call order, duplicates included.
  @XmlBind (paths = "personShares")
  public void addPersonShares(FileShare personShares) {
    if (this.personShares == null) {
      this.personShares = new ArrayList<FileShare>();
    }
    this.personShares.add(personShares);
  }

  public List<FileShare> getPersonShares() {
    return personShares;
  }

  // Keeps the caller's list itself, so later addPersonShares calls append to it.
  public void setPersonShares(List<FileShare> personShares) {
    this.personShares = personShares;
  }

  public ModelObject createCommunityShares() {
    return new FileShare();
  }

  // Same lazy creation as addPersonShares, but into the separate communityShares list.
  @XmlBind (paths = "communityShares")
  public void addCommunityShares(FileShare communityShares) {
    if (this.communityShares == null) {
      this.communityShares = new ArrayList<FileShare>();
    }
    this.communityShares.add(communityShares);
  }

  public List<FileShare> getCommunityShares() {
    return communityShares;
  }

  public void setCommunityShares(List<FileShare> communityShares) {
    this.communityShares = communityShares;
  }

  @XmlBind (paths = "parentFolderId")
  public void setParentFolderId(String parentFolderId) {
    this.parentFolderId = parentFolderId;
  }

  public String getParentFolderId() {
    return parentFolderId;
  }

  // Boolean.parseBoolean gives true only for "true", ignoring case; any other text or null sets
  // false. The string setters for encrypt, uploadNewVersion, addToSync, createNewVersion and
  // deleteOnFailure behave the same way.
  @XmlBind (paths = "shareWithExternal")
  public void setShareWithExternal(String shareWithExternal) {
    this.shareWithExternal = Boolean.parseBoolean(shareWithExternal);
  }

  public void setShareWithExternal(boolean shareWithExternal) {
    this.shareWithExternal = shareWithExternal;
  }

  // Returns "true" or "false", never null, because the field is a primitive that defaults to
  // false. The matching AsBoolean getter returns the raw value.
  public String getShareWithExternal() {
    return Boolean.toString(shareWithExternal);
  }

  public boolean getShareWithExternalAsBoolean() {
    return shareWithExternal;
  }

  @XmlBind (paths = "encrypt")
  public void setEncrypt(String encrypt) {
    this.encrypt = Boolean.parseBoolean(encrypt);
  }

  public void setEncrypt(boolean encrypt) {
    this.encrypt = encrypt;
  }

  public String getEncrypt() {
    return Boolean.toString(encrypt);
  }

  public boolean getEncryptAsBoolean() {
    return encrypt;
  }

  @XmlBind (paths = "allowExternalSharing")
  public void setAllowExternalSharing(String allowExternalSharing) {
    this.allowExternalSharing = allowExternalSharing;
  }

  public String getAllowExternalSharing() {
    return allowExternalSharing;
  }

  @XmlBind (paths = "galleryId")
  public void setGalleryId(String galleryId) {
    this.galleryId = galleryId;
  }

  public String getGalleryId() {
    return galleryId;
  }

  @XmlBind (paths = "objectType")
  public void setObjectType(String objectType) {
    this.objectType = objectType;
  }

  public String getObjectType() {
    return objectType;
  }

  @XmlBind (paths = "photoType")
  public void setPhotoType(String photoType) {
    this.photoType = photoType;
  }

  public String getPhotoType() {
    return photoType;
  }

  @XmlBind (paths = "videoType")
  public void setVideoType(String videoType) {
    this.videoType = videoType;
  }

  public String getVideoType() {
    return videoType;
  }

  @XmlBind (paths = "uploadNewVersion")
  public void setUploadNewVersion(String uploadNewVersion) {
    this.uploadNewVersion = Boolean.parseBoolean(uploadNewVersion);
  }

  public void setUploadNewVersion(boolean uploadNewVersion) {
    this.uploadNewVersion = uploadNewVersion;
  }

  public String getUploadNewVersion() {
    return Boolean.toString(uploadNewVersion);
  }

  public boolean getUploadNewVersionAsBoolean() {
    return uploadNewVersion;
  }

  @XmlBind (paths = "addToSync")
  public void setAddToSync(String addToSync) {
    this.addToSync = Boolean.parseBoolean(addToSync);
  }

  public void setAddToSync(boolean addToSync) {
    this.addToSync = addToSync;
  }

  public String getAddToSync() {
    return Boolean.toString(addToSync);
  }

  public boolean getAddToSyncAsBoolean() {
    return addToSync;
  }

  @XmlBind (paths = "videoThumbnailPath")
  public void setVideoThumbnailPath(String videoThumbnailPath) {
    this.videoThumbnailPath = videoThumbnailPath;
  }

  public String getVideoThumbnailPath() {
    return videoThumbnailPath;
  }

  // Bound to the replace path, so an XML value named replace sets createNewVersion.
  @XmlBind (paths = "replace")
  public void setCreateNewVersion(String createNewVersion) {
    this.createNewVersion = Boolean.parseBoolean(createNewVersion);
  }

  public void setCreateNewVersion(boolean createNewVersion) {
    this.createNewVersion = createNewVersion;
  }

  public String getCreateNewVersion() {
    return Boolean.toString(createNewVersion);
  }

  public boolean getCreateNewVersionAsBoolean() {
    return createNewVersion;
  }

  // Bound to the delete path, so an XML value named delete sets deleteOnFailure.
  @XmlBind (paths = "delete")
  public void setDeleteOnFailure(String deleteOnFailure) {
    this.deleteOnFailure = Boolean.parseBoolean(deleteOnFailure);
  }

  public void setDeleteOnFailure(boolean deleteOnFailure) {
    this.deleteOnFailure = deleteOnFailure;
  }

  public String getDeleteOnFailure() {
    return Boolean.toString(deleteOnFailure);
  }

  public boolean getDeleteOnFailureAsBoolean() {
    return deleteOnFailure;
  }

  // Null when the upload carries no File. read assigns it only when the stored flag is 1, and
  // write stores the flag 0 while it is null.
  private File file;
  private String visibility;
  private String tags;
  private String description;
  private List<FileShare> personShares;
  private List<FileShare> communityShares;
  private String parentFolderId;
  // The boolean switches start as false on a new object and can be set either from text or
  // directly.
  private boolean shareWithExternal;
  private boolean encrypt;
  private String allowExternalSharing;
  private String galleryId;
  private String objectType;
  private String photoType;
  private String videoType;
  private boolean uploadNewVersion;
  private boolean addToSync;
  private String videoThumbnailPath;
  private boolean createNewVersion;
  private boolean deleteOnFailure;

  

  /*****************************************************************
   * Parcelable CREATOR
   *****************************************************************/

  public static final Parcelable.Creator<FileUploadInfo> CREATOR = new Parcelable.Creator<FileUploadInfo>() {

    @Override
    public FileUploadInfo createFromParcel(Parcel in) {
      return readFromParcel(in);
    }

    @Override
    public FileUploadInfo[] newArray(int size) {
      return createArray(size);
    }

    // Reads one string from the parcel's current position and lets parse fill a fresh
    // FileUploadInfo from it.
    public FileUploadInfo readFromParcel(Parcel in) {
      FileUploadInfo object = new FileUploadInfo();
      object.parse(in.readString());
      return object;
    }

    // Only allocates the array; every slot starts as null.
    public FileUploadInfo[] createArray(int size) {
      return new FileUploadInfo[size];
    }
  };

}
