/*
 * Holds the uuid and title of one entry parsed from XML that uses the Atom default namespace and
 * the td prefix. The values arrive only through the annotated setters. Unlike the storable file
 * models beside it, it has no cursor or ContentValues mapping.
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
public class FileAncestor extends ModelObject {

    // Rebuilds an instance by reading one string from the parcel and passing it to parse, so the
    // bound setters run again instead of fields being read one by one.
    public static final Parcelable.Creator<FileAncestor> CREATOR = new Parcelable.Creator<FileAncestor>() {

        @Override
        public FileAncestor[] newArray(int size) {
            return new FileAncestor[size];
        }

        @Override
        public FileAncestor createFromParcel(Parcel in) {
            FileAncestor item = new FileAncestor();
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
