package com.ibm.lotus.connections.mobile.profiles.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

/**
 * Bound only from XML. Unlike ProfileTag, it declares no columns and has no table methods.
 */
@XmlNamespaces(namespaces = {
	@XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
	@XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn")})
public class ProfileTagContributor extends ModelObject {

	// The user id is taken from the snx namespace, the email from the default Atom namespace.
	@XmlBind(paths = "snx:userid")
	public void setUserId(String userId) { this.userId = userId; }
	public String getUserId() { return userId; }
	private String userId;

	@XmlBind(paths = "email")
	public void setEmail(String email) { this.email = email; }
	public String getEmail() { return email; }
	private String email;
	

	public static final Parcelable.Creator<ProfileTagContributor> CREATOR = new Parcelable.Creator<ProfileTagContributor>() {

		@Override
		public ProfileTagContributor createFromParcel(Parcel source) {
			return readContributor(source);
		}

		@Override
		public ProfileTagContributor[] newArray(int size) {
			return createContributorArray(size);
		}

		/**
		 * A convenience method for creating a ProfileTagContributor instance from a Parcel.
		 *
		 * @param source A Parcel used to construct ProfileTagContributor
		 * @return will be non-null
		 */
		public ProfileTagContributor readContributor(Parcel source)
		{
			// Expects the parcel's next value to be a single string, which parse reads into the
			// user id and email.
			ProfileTagContributor contrib = new ProfileTagContributor();
			contrib.parse( source.readString());
			return contrib;
		}
		
		/**
		 * Creates a new Array of ProfileTagContributor.
		 * @param size size of the array
		 * @return Array of ProfileTagContributor
		 */
		public ProfileTagContributor[] createContributorArray(int size)
		{
		return new ProfileTagContributor[size];
		}
	};
}
