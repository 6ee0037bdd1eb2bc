/*
 * Holds the td:error element of a move response as three plain strings: code, message and
 * violation type. These are bound from td-prefixed child elements and are not parsed or checked. A
 * parcel is rebuilt by parsing one string.
 */
package com.ibm.lotus.connections.mobile.filetransfer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

@XmlNamespaces(namespaces= { @XmlNamespace(uri="http://www.w3.org/2005/Atom"),
        @XmlNamespace(prefix="td", uri="urn:ibm.com/td"),
        @XmlNamespace(prefix="snx", uri="http://www.ibm.com/xmlns/prod/sn"),
                           })
public class MoveError extends ModelObject {

    @Override
    protected String getTag() {
        // The td prefix resolves to urn:ibm.com/td through the namespaces declared on the class.
        return "td:error";
    }

    private String errorCode;

    // The code is kept as received text, with no numeric parsing.
    @XmlBind(paths="td:errorCode")
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    private String errorMessage;

    @XmlBind(paths="td:errorMessage")
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    private String violationType;

    // Bound from td:violationType; it stays null when the element is absent.
    @XmlBind(paths="td:violationType")
    public void setViolationType(String violationType) {
        this.violationType = violationType;
    }

    public String getViolationType() {
        return this.violationType;
    }

    public static final Parcelable.Creator<MoveError> CREATOR = new Parcelable.Creator<MoveError>() {

        @Override
        public MoveError createFromParcel(Parcel src) {
            // Restores all three fields by parsing the single string read from the parcel.
            MoveError item = new MoveError();
            item.parse(src.readString());
            return item;
        }

        @Override
        public MoveError[] newArray(int size) {
            return new MoveError[size];
        }
    };
}
