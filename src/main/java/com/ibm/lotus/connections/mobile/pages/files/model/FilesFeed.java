/*
 * Feed that also binds three library-level values from elements in the td namespace declared on
 * the class: a permissions string and the library's size and quota. The XmlBind setters receive
 * element text. The numeric setters parse that text into ints, which the getters return as they
 * are.
 */
package com.ibm.lotus.connections.mobile.pages.files.model;

import com.ibm.lotus.connections.mobile.model.Feed;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

@XmlNamespaces(namespaces = { @XmlNamespace(prefix = "td", uri = "urn:ibm.com/td") })
public class FilesFeed<T extends ModelObject>
		extends
		Feed
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

	// Raw text of td:permissions, null until that element is bound.
	private String permissions;

	private int librarySize;

	private int libraryQuota;

	public FilesFeed(Class type)
	{
		super(type);
	}

	@XmlBind(paths = { "td:permissions" })
	public void setPermissions(String permissions)
	{
		this.permissions = permissions;
	}

	public String getPermissions()
	{
		return permissions;
	}

	public int getLibrarySize()
	{
		return librarySize;
	}

	@XmlBind(paths = { "td:librarySize" })
	public void setLibrarySize(String value)
	{
		// A missing or empty element yields 0. Non-numeric text makes Long.parseLong throw
		// NumberFormatException, and a value above Integer.MAX_VALUE is capped at
		// Integer.MAX_VALUE. For example, "2048" gives 2048.
		this.librarySize = (value != null && value.length() != 0) ? (int) Math.min(Long.parseLong(value), Integer.MAX_VALUE) : 0;
	}

	public int getLibraryQuota()
	{
		return libraryQuota;
	}

	@XmlBind(paths = { "td:libraryQuota" })
	public void setLibraryQuota(String value)
	{
		// Parses exactly like setLibrarySize. "3000000000" is above Integer.MAX_VALUE and is
		// stored as 2147483647, and an empty string stores 0.
		this.libraryQuota = (value != null && value.length() != 0) ? (int) Math.min(Long.parseLong(value), Integer.MAX_VALUE) : 0;
	}
}
