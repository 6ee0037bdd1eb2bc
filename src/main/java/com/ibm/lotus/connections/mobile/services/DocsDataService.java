/*
 * Registers the "docs" service name and nothing more: createModel and getCacheKey return null for
 * every URI, so no model or cache key is produced.
 */
package com.ibm.lotus.connections.mobile.services;

import android.net.Uri;

import com.pelrara.android.common.model.ModelObject;

public class DocsDataService extends BaseDataService
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015  "
		+ "  All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by "
		+ "GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$

	@Override
	public ModelObject createModel(Uri resourceUri)
	{
		return null;
	}

	@Override
	public String getServiceName(Uri resourceUri)
	{
		// The same name is returned for every URI.
		return "docs";
	}

	@Override
	public String getCacheKey(Uri resourceUri) {
		return null;
	}
}
