/*
 * Holds the rel and href attributes of an Atom link element, filled through the bound setters. The
 * parcel creator rebuilds a Link from a single string read from the parcel and passed to the
 * inherited parse.
 */
package com.ibm.lotus.connections.mobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

@XmlNamespaces(namespaces={@XmlNamespace(uri="http://www.w3.org/2005/Atom")})
public class Link extends ModelObject {
	
	private String rel;
	private String href;
	
	@XmlBind(paths={"@rel"})
	public void setRel(String s) { rel = s; }
	public String getRel() { return rel; }
	
	@XmlBind(paths={"@href"})
	public void setHref(String s) { href = s; }
	public String getHref() { return href; }
    
    public static final Parcelable.Creator<Link> CREATOR = new Parcelable.Creator<Link>() {
    	@Override
    	public Link createFromParcel(Parcel in) {
    		return readLink(in);
    	}

        @Override
        public Link[] newArray(int size) {
            return newLinkArray(size);
        }

        public Link readLink(Parcel in) {
        	Link p = new Link();
        	// The whole link travels as one string; parse is left to restore rel and href from it.
        	p.parse(in.readString());
        	return p;
        }

        public Link[] newLinkArray(int size) {
        	return new Link[size];
        }
    };
}
