/*
 * Holds the name, email, display name and user id of an author, each filled in by an
 * XmlBind-annotated setter and read back by its plain getter. The CREATOR rebuilds an Author from
 * a Parcel by reading one string and handing it to the inherited parse method.
 */
package com.ibm.lotus.connections.mobile.mediagallery.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

/**
 * Declares the Atom namespace with no prefix, so the bare paths name, email, displayName and
 * userid resolve within it.
 */
@XmlNamespaces(namespaces =
{ @XmlNamespace(uri = "http://www.w3.org/2005/Atom") })
public class Author extends ModelObject
{
    private String name;
    private String email;
    private String displayName;
    private String userid;

    @XmlBind(paths = "name")
    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    @XmlBind(paths = "email")
    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getEmail()
    {
        return email;
    }

    @XmlBind(paths = "displayName")
    public void setDisplayName(String aName)
    {
        displayName = aName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    @XmlBind(paths = "userid")
    public void setUserid(String id)
    {
        userid = id;
    }

    public String getUserid()
    {
        return userid;
    }

    // Rebuilding from a Parcel reads exactly one string, so the parcel must have been written with
    // a single string for this entry; newArray returns an array whose slots are all null.
    public static final Parcelable.Creator<Author> CREATOR = new Parcelable.Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel in)
        {
            return parseAuthor(in);
        }

        @Override
        public Author[] newArray(int size)
        {
            return newAuthorArray(size);
        }

        public Author parseAuthor(Parcel in)
        {
            Author r = new Author();
            r.parse(in.readString());
            return r;
        }

        public Author[] newAuthorArray(int len)
        {
            return new Author[len];
        }
    };
}
