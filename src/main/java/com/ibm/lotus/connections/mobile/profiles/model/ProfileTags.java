/*
 * Models a categories document: the root attributes canAddTag, targetKey and flagByKey plus a list
 * of ProfileTag entries, one per atom:category element, all filled through XmlBind paths.
 * canAddTag is held as a boolean but arrives as text, so the string setter converts it. CREATOR
 * rebuilds an instance from a parcel by parsing a single string.
 */
package com.ibm.lotus.connections.mobile.profiles.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ibm.lotus.connections.mobile.model.Base;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.List;

@XmlNamespaces(namespaces = {
	@XmlNamespace(uri = "http://www.w3.org/2007/app"),
	@XmlNamespace(prefix = "atom", uri = "http://www.w3.org/2005/Atom"),
	@XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn")})
public class ProfileTags extends Base {
	
	public ProfileTags() {
	}

	@Override
	protected String getTag() {
		// Root element name, in the app namespace declared above.
		return "app:categories";
	}
	
    @XmlBind(paths="@snx:canAddTag")
    public void setCanAddTag(String canAddTag) {this.canAddTag = Boolean.parseBoolean(canAddTag);}
    public void setCanAddTag(boolean canAddTag) {this.canAddTag = canAddTag;}
    // Returns "true" or "false".
    public String getCanAddTag() {return Boolean.toString(this.canAddTag);}
    public boolean getCanAddTagAsBoolean() {return this.canAddTag;}
    private boolean canAddTag;
    
    @XmlBind(paths="@snx:targetKey")
    public void setTargetKey(String targetKey) {this.targetKey = targetKey;}
    public String getTargetKey() {return targetKey;}
    private String targetKey;
    
    @XmlBind(paths="@snx:flagByKey")
    public void setFlagByKey(String flagByKey) {this.flagByKey = flagByKey;}
    public String getFlagByKey() {return flagByKey;}
    private String flagByKey;

    // Returns an empty ProfileTag, the element type that addTags accepts.
    public ModelObject createTags() {return new ProfileTag();}
    private List<ProfileTag> tags;
    // The list is created on first use, so getTags returns null rather than an empty list when
    // there is no category element and setTags was never called.
    @XmlBind(paths="atom:category")
    public void addTags(ProfileTag tag) {
    	if (tags == null) {
    		tags = new ArrayList<ProfileTag>();
    	}
    	tags.add(tag); 
    }
    public List<ProfileTag> getTags() {return tags;}
    public void setTags(List<ProfileTag> tags) {this.tags = tags;}
    
    public static final Parcelable.Creator<ProfileTags> CREATOR = new Parcelable.Creator<ProfileTags>() {

		@Override
		public ProfileTags createFromParcel(Parcel source) {
			return readTags(source);
		}

		@Override
		public ProfileTags[] newArray(int size) {
			return createTagsArray(size);
		}

		/**
		 * A convenience method for creating a ProfileTags instance from a Parcel.
		 *
		 * @param source A Parcel used to construct ProfileTags
		 * @return will be non-null
		 */
		public ProfileTags readTags(Parcel source)
		{
			ProfileTags doc = new ProfileTags();
			// The parcel holds the document as one string, which is fed back through parse.
			doc.parse( source.readString());
			return doc;
		}
		
		/**
		 * Creates a new Array of ProfileTags.
		 * @param size size of the array
		 * @return Array of ProfileTags
		 */
		public ProfileTags[] createTagsArray(int size)
		{
		return new ProfileTags[size];
		}
	};
}
