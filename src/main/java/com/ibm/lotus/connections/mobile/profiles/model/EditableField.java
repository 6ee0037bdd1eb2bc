/*
 * Holds the name of one editable field, bound from the name attribute of an element in the sn
 * namespace. CREATOR rebuilds an instance by passing one string read from a Parcel to parse.
 */
package com.ibm.lotus.connections.mobile.profiles.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

@XmlNamespaces(namespaces = @XmlNamespace(uri = "http://www.ibm.com/xmlns/prod/sn"))
public class EditableField extends ModelObject
{
	/**
	 * Defines field to bind to XML element
	 * 
	 * @param name
	 */
	@XmlBind(paths = "@name")
	public void setEditableField(String name)
	{
		// This stores the raw attribute text as given, with no conversion.
		this.editableField = name;
	}

	/**
	 * @return editable field name
	 */
	public String getEditableField()
	{
		return this.editableField;
	}

	// Defines Creator
	public static final Parcelable.Creator<EditableField> CREATOR = new Parcelable.Creator<EditableField>()
	{
		@Override
		public EditableField createFromParcel(Parcel source)
		{
			// Reads exactly one string from the parcel, so the parcel must carry the object as a
			// single string.
			final EditableField editableFields = new EditableField();
			editableFields.parse(source.readString());
			return editableFields;
		}

		@Override
		public EditableField[] newArray(int size)
		{
			return new EditableField[size];
		}
	};

	private String editableField;
}
