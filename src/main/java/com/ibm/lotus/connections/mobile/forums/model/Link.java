/*
 * Captures the href, type, name and length attributes of an Atom link element as plain strings;
 * getTag names the element "link". CREATOR rebuilds a Link by parsing a single string read from
 * the parcel.
 */
package com.ibm.lotus.connections.mobile.forums.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

@XmlNamespaces(namespaces={
	@XmlNamespace( uri = "http://www.w3.org/2005/Atom" )
})

public class Link extends ModelObject {
	private String link;
	
	private String type;

	private String name;
	
	// Kept as raw attribute text with no numeric conversion. Callers that need a number must parse
	// it and handle a null or non-numeric value.
	private String length;
	
	public Link() {
	}
	
	public static final Parcelable.Creator<Link> CREATOR = new Parcelable.Creator<Link>() {

		@Override
		public Link createFromParcel(Parcel source) {
			return readLink(source);
		}

		@Override
		public Link[] newArray(int size) {
			return newLinkArray(size);
		}
		
		public Link readLink(Parcel source) {
			Link link = new Link();
			link.parse(source.readString());
			return link;
		}
	    
		public Link[] newLinkArray(int size) {
	    	return new Link[size];
		}		
};
	
	@Override
	protected String getTag() {
		return "link";
	}

	@XmlBind( paths = { "@type" } )
	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	// The href attribute is stored in the link field.
	@XmlBind( paths = { "@href" } )
	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	@XmlBind( paths = { "@name" } )
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@XmlBind( paths = { "@length" } )
	public void setLength(String length) {
		this.length = length;
	}
	
	public String getLength() {
		return length;
	}
}
