package com.pelrara.android.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.StringReader;

/**
 * Base class for Model objects
 */
public abstract class ModelObject implements Parcelable {
	/**
	 * Parse a serialization back into this object
	 */
	public void parse(String xml) {
		// A null or empty string leaves the object unchanged; any parse failure is rethrown
		// unchecked, so callers need no checked handling.
		if( xml != null && xml.length() > 0 )
			try {
				XmlRawCapture.parseAs(this, getClass(), new StringReader(xml));
			}
			catch( Exception e ) {
				throw new RuntimeException(e);
			}
	}

	/**
	 * Serialize this object into text, using getTag() as the serialization tag.
	 */
	@Override
	public String toString() {
		return toString((Object)null);
	}

	/**
	 * Serialize this object into text, using getTag() as the serialization tag.
	 */
	public String toString(Object context) {
		return toString(getTag(), context);
	}

	/**
	 * Tag used when serializing this model object
	 */
	protected String getTag() {
		// Default tag used by toString() and toString(Object); subclasses override it to change
		// the serialized root element.
		return "x";
	}

	/**
	 * Serialize this object into text
	 */
	protected String toString(String tag, Object context) {
		return XmlBinder.forObject(this).toXml(tag, this, context);
	}

	/**
	 * Get the fully qualified name of this model class
	 */
	protected String getModelId() {
		return getClass().getName();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel holds only the text serialization from toString().
		dest.writeString(toString());
	}
}
