/*
 * Holds the td:error element of an upload response: code, message, the library's author, and the
 * library's id, quota, size and upload size. The four numeric values are parsed from XML text into
 * longs, and each has a String getter and a long getter. The author is built as a Person through
 * createLibraryAuthor, then handed to setLibraryAuthor. A parcel is rebuilt by parsing one string.
 */
package com.ibm.lotus.connections.mobile.filetransfer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Person;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

@XmlNamespaces(namespaces= { @XmlNamespace(uri="http://www.w3.org/2005/Atom"),
        @XmlNamespace(prefix="td", uri="urn:ibm.com/td"),
        @XmlNamespace(prefix="snx", uri="http://www.ibm.com/xmlns/prod/sn"),
                           })
public class UploadError extends ModelObject {

    @Override
    protected String getTag() {
        return "td:error";
    }

    // Returns an empty Person for the td:libraryAuthor element, the type that setLibraryAuthor
    // takes.
    public ModelObject createLibraryAuthor() {
        return new Person();
    }

    private Person libraryAuthor;

    @XmlBind(paths="td:libraryAuthor")
    public void setLibraryAuthor(Person libraryAuthor) {
        this.libraryAuthor = libraryAuthor;
    }

    public Person getLibraryAuthor() {
        return this.libraryAuthor;
    }

    // Held as a long here, while FileTransferBase keeps libraryId as a String.
    private long libraryId;

    @XmlBind(paths="td:libraryId")
    public void setLibraryId(String libraryId) {
        // Null or empty text gives 0, so "" and "0" give the same result; "42" gives 42. Non-digit
        // text throws NumberFormatException.
        this.libraryId = (libraryId == null || libraryId.length() == 0) ? 0 : Long.parseLong(libraryId);
    }

    public void setLibraryId(long libraryId) {
        this.libraryId = libraryId;
    }

    public String getLibraryId() {
        // Returns "0" when the id was never set or arrived empty.
        return Long.toString(this.libraryId);
    }

    public long getLibraryIdAsLong() {
        return this.libraryId;
    }

    private long libraryQuota;

    @XmlBind(paths="td:libraryQuota")
    public void setLibraryQuota(String libraryQuota) {
        // Uses the same null-or-empty-to-0 rule. A quota such as "10737418240" exceeds int range,
        // which a long holds.
        this.libraryQuota = (libraryQuota == null || libraryQuota.length() == 0) ? 0 : Long.parseLong(libraryQuota);
    }

    public void setLibraryQuota(long libraryQuota) {
        this.libraryQuota = libraryQuota;
    }

    public String getLibraryQuota() {
        return Long.toString(this.libraryQuota);
    }

    public long getLibraryQuotaAsLong() {
        return this.libraryQuota;
    }

    private long librarySize;

    @XmlBind(paths="td:librarySize")
    public void setLibrarySize(String librarySize) {
        // Same parsing rule; together with quota and upload size this lets a caller compare space
        // used against the limit.
        this.librarySize = (librarySize == null || librarySize.length() == 0) ? 0 : Long.parseLong(librarySize);
    }

    public void setLibrarySize(long librarySize) {
        this.librarySize = librarySize;
    }

    public String getLibrarySize() {
        return Long.toString(this.librarySize);
    }

    public long getLibrarySizeAsLong() {
        return this.librarySize;
    }

    private long uploadSize;

    @XmlBind(paths="td:uploadSize")
    public void setUploadSize(String uploadSize) {
        // Same parsing rule; an absent td:uploadSize reads as 0.
        this.uploadSize = (uploadSize == null || uploadSize.length() == 0) ? 0 : Long.parseLong(uploadSize);
    }

    public void setUploadSize(long uploadSize) {
        this.uploadSize = uploadSize;
    }

    public String getUploadSize() {
        return Long.toString(this.uploadSize);
    }

    public long getUploadSizeAsLong() {
        return this.uploadSize;
    }

    private String errorMessage;

    @XmlBind(paths="td:errorMessage")
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    private String errorCode;

    @XmlBind(paths="td:errorCode")
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public static final Parcelable.Creator<UploadError> CREATOR = new Parcelable.Creator<UploadError>() {

        @Override
        public UploadError createFromParcel(Parcel src) {
            // Restores every field, including the nested author, by parsing the one string read
            // from the parcel.
            UploadError item = new UploadError();
            item.parse(src.readString());
            return item;
        }

        @Override
        public UploadError[] newArray(int size) {
            return new UploadError[size];
        }
    };
}
