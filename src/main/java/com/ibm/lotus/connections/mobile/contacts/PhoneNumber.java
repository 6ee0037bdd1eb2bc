/*
 * Holds one phone entry of a contact, a number and its title, each filled from the XML element of
 * the same name through XmlBind. An entry is rebuilt from a Parcel by parsing one string. Contact
 * creates entries in createPhoneNumbers and appends them to its list in addPhoneNumbers.
 */
package com.ibm.lotus.connections.mobile.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "")
})
public class PhoneNumber extends ModelObject {

	/**
	 * Field attributes
	 */

	// com.ibm.lotus.connections.mobile.contacts.PhoneNumber.phone
	private String phone;
	// com.ibm.lotus.connections.mobile.contacts.PhoneNumber.title
	private String title;

	/**
	 * Setter for Phone number
	 * 
	 * @param phone
	 */
	@XmlBind(paths = { "phone" })
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Getter for Phone number
	 * 
	 * @return phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * Setter for Phone title
	 * 
	 * @param title
	 */
	@XmlBind(paths = { "title" })
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Getter for Phone title
	 * 
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * PhoneNumber creator
	 */
	public static final Parcelable.Creator<PhoneNumber> CREATOR = new Parcelable.Creator<PhoneNumber>() {

		public PhoneNumber createFromParcel(Parcel src) {
			return readPhoneNumber(src);
		}

		public PhoneNumber[] newArray(int size) {
			return newPhoneNumberArray(size);
		}

		public PhoneNumber readPhoneNumber(Parcel src) {
			final PhoneNumber c = new PhoneNumber();
			// Only one string is read, so the parcel's next value must be the text form that parse
			// turns back into phone and title.
			c.parse(src.readString());
			return c;
		}

		public PhoneNumber[] newPhoneNumberArray(int size) {
			// Only the array is allocated here, and every slot starts as null.
			return new PhoneNumber[size];
		}
	};

}
