/*
 * Carries the uuid and title of a parent element parsed from XML in the Atom default namespace
 * plus the td prefix. The values arrive only through the annotated setters and are kept in memory,
 * with no cursor or ContentValues mapping.
 */
package com.ibm.lotus.connections.mobile.files.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

@XmlNamespaces(namespaces = {@XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
        @XmlNamespace(prefix = "td", uri = "urn:ibm.com/td")})
public class FileParent extends ModelObject {

    // Parcel restore goes through parse on a single string, so a parceled object is rebuilt the
    // same way as one built from XML.
    public static final Parcelable.Creator<FileParent> CREATOR = new Parcelable.Creator<FileParent>() {

        @Override
        public FileParent[] newArray(int size) {
            return new FileParent[size];
        }

        @Override
        public FileParent createFromParcel(Parcel in) {
            FileParent item = new FileParent();
            item.parse(in.readString());
            return item;
        }

    };

    private String id;
    private String title;

    @XmlBind(paths = "td:uuid")
    public void setId(String value) {
        id = value;
    }

    public String getId() {
        return id;
    }

    @XmlBind(paths = "td:title")
    public void setTitle(String value) {
        title = value;
    }

    public String getTitle() {
        return title;
    }

}
