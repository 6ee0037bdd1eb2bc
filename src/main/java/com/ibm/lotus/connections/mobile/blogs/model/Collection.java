/*
 * Models one app:collection element, keeping its category term and its accepted media type.
 * Comment.addCollection files each instance under its category, so the category acts as the lookup
 * key. It is passed through a Parcel as a string and re-parsed.
 */
package com.ibm.lotus.connections.mobile.blogs.model;

import android.os.Parcel;

import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

@XmlNamespaces(namespaces = {
    @XmlNamespace(uri="http://www.w3.org/2005/Atom"),
    @XmlNamespace(prefix="app", uri="http://www.w3.org/2007/app")
})
public class Collection extends com.pelrara.android.common.model.ModelObject{


	// The path has no prefix, so category resolves in the default Atom namespace. Only its term
	// attribute is kept. A collection without one yields a null category, which becomes a null map
	// key in Comment.
	@XmlBind(paths ="category/@term")
	public void setCategory(String value) {
		category = value;
	}
	private String category;
	public String getCategory(){
		return category;
	}

	@XmlBind(paths ="app:accept")
	public void setAccept(String value) {
		accept = value;
	}
	private String accept;
	public String getAccept(){
		return accept;
	}

    public static final android.os.Parcelable.Creator<Collection> CREATOR = new android.os.Parcelable.Creator<Collection>()
	    {
	        public Collection createFromParcel(Parcel in)
	        {
	            // The instance starts empty and is filled entirely by parse.
	            Collection c = new Collection();
	            c.parse(in.readString());
	            return c;
	        }
	
	        public Collection[] newArray(int size)
	        {
	            return new Collection[size];
	        }
	    };

}
