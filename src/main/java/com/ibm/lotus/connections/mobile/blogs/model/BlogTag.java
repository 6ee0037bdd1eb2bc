package com.ibm.lotus.connections.mobile.blogs.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

/**
 * ModelObject class that represents a blog tag.
 * 
 */
@XmlNamespaces(namespaces = { @XmlNamespace(uri = "http://www.w3.org/2005/Atom"), @XmlNamespace(prefix = "snx", uri = "http://www.ibm.com/xmlns/prod/sn") })
public class BlogTag extends ModelObject {

	/**
	 * Term field.
	 */
	private String term;

	/**
	 * Frequency field.
	 */
	private int frequency;

	/**
	 * Sets the term.
	 * 
	 * @param term
	 *            Term.
	 */
	@XmlBind(paths = "@term")
	public void setTerm(String term) {
		this.term = term;
	}

	/**
	 * Gets the term.
	 * 
	 * @return Term.
	 */
	public String getTerm() {
		return this.term;
	}

	/**
	 * Sets the frequency. Converts the String to an int.
	 * 
	 * @param frequency
	 *            Frequency.
	 */
	@XmlBind(paths = "@snx:frequency")
	public void setFrequency(String frequency) {
		// Null or empty gives 0, and "7" gives 7. Text that is not an int, or lies outside the int
		// range, makes Integer.parseInt throw NumberFormatException.
		this.frequency = frequency == null || frequency.length() == 0 ? 0 : Integer.parseInt(frequency);
	}

	/**
	 * Sets the frequency.
	 * 
	 * @param frequency
	 *            Frequency.
	 */
	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	/**
	 * Gets the frequency as a String.
	 * 
	 * @return Frequency.
	 */

	public String getFrequency() {
		return Integer.toString(this.frequency);
	}

	public int getFrequencyAsInt() {
		return this.frequency;
	}

	/**
	 * Parcelable Creator for blog tags.
	 */
	public static final Parcelable.Creator<BlogTag> CREATOR = new Parcelable.Creator<BlogTag>() {
		@Override
		public BlogTag createFromParcel(Parcel parcel) {
			return readFromParcel(parcel);
		}

		@Override
		public BlogTag[] newArray(int size) {
			return newTagArray(size);
		}

		// The tag is rebuilt from a single string through parse. The parcel must hold exactly that
		// string first.
		private BlogTag readFromParcel(Parcel parcel) {
			BlogTag obj = new BlogTag();
			obj.parse(parcel.readString());
			return obj;
		}

		private BlogTag[] newTagArray(int size) {
			return new BlogTag[size];
		}
	};

}
