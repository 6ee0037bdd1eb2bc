/*
 * Holds one attachment element from the sn namespace: its name and fid attributes, plus a nested
 * Atom link parsed into a Link. getTag names the element "field". createFile returns a new Link,
 * the type that setFile accepts.
 */
package com.ibm.lotus.connections.mobile.forums.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

@XmlNamespaces( namespaces = { 
		@XmlNamespace( uri = "http://www.ibm.com/xmlns/prod/sn"),
		@XmlNamespace( prefix = "atom", uri = "http://www.w3.org/2005/Atom"	)
	} )

public class Attachment extends ModelObject {
	private String name;

	private String id;

	private Link file;
	
	public Attachment() {
	}
	
	// Rebuilds an Attachment by parsing a single string read from the parcel, so the parcel must
	// carry that string first.
	public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {

		@Override
		public Attachment createFromParcel(Parcel source) {
			return readAttachment(source);
		}

		@Override
		public Attachment[] newArray(int size) {
			return newAttachmentArray(size);
		}
		
		public Attachment readAttachment(Parcel source) {
			Attachment attachment = new Attachment();
			attachment.parse(source.readString());
			return attachment;
		}
	    
		public Attachment[] newAttachmentArray(int size) {
	    	return new Attachment[size];
		}		
};
	
	@Override
	protected String getTag() {
		return "field";
	}

	@XmlBind(paths = { "@name"	})
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	@XmlBind(paths = { "@fid"	})
	public void setId(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	public ModelObject createFile() {
		return new Link();
	}
	
	@XmlBind(
			paths = { 
				"atom:link"
	} )
	public void setFile(Link file) {
		this.file = file;
	}
	
	public Link getFile() {
		return file;
	}
	
}
