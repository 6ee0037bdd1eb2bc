/*
 * Models the blogs service document and keeps only the homepage handle, read from the
 * snx:BlogsHomepageHandle element. It has no database columns. It crosses a Parcel as a single
 * string that CREATOR parses back into a new instance.
 */
package com.ibm.lotus.connections.mobile.blogs.model;

import android.os.Parcel;

import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

@XmlNamespaces(namespaces = {
    @XmlNamespace(uri="http://www.w3.org/2005/Atom"),
    @XmlNamespace(prefix="snx", uri="http://www.ibm.com/xmlns/prod/sn")
})
public class BlogsServiceDoc extends com.pelrara.android.common.model.ModelObject{
	public BlogsServiceDoc(){
	}
	private String homepageHandle;
	// The snx prefix resolves through the namespaces declared on the class, so the element must be
	// in that namespace to bind.
	@XmlBind(paths ="snx:BlogsHomepageHandle")
	public void setHomepageHandle(String value){
		homepageHandle=value;
	}
	public String getHomepageHandle(){
		return homepageHandle;
	}
	public static final android.os.Parcelable.Creator<BlogsServiceDoc> CREATOR = new android.os.Parcelable.Creator<BlogsServiceDoc>()
	    {
	        public BlogsServiceDoc createFromParcel(Parcel in)
	        {
	            // Rebuilding works by re-parsing, so whatever string was written to the parcel
	            // must be parseable by parse.
	            BlogsServiceDoc sd = new BlogsServiceDoc();
	            sd.parse(in.readString());
	            return sd;
	        }
	
	        public BlogsServiceDoc[] newArray(int size)
	        {
	            return new BlogsServiceDoc[size];
	        }
	    };

}
