/*
 * Activity hosting the download history. It shows a navigation drawer and acts as a drawer home
 * screen. Its action bar title is the downloads string resolved through ServerConfig, and its
 * content is a new DownloadHistoryFragment.
 */
package com.ibm.lotus.connections.mobile.pages.filetransfer;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.files.BaseFileActivity;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class Downloads
		extends
		BaseFileActivity
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

	public String getScreenTitle()
	{
		// getActionBarTitle returns this same text.
		return ServerConfig.getStringFromContext(this, R.string.downloads);
	}

	@Override
	public CharSequence getActionBarTitle()
	{
		return getScreenTitle();
	}

	@Override
	protected boolean hasNavigationDrawer()
	{
		return true;
	}

	@Override
	protected boolean isDrawerHome()
	{
		return true;
	}

	@Override
	protected Fragment createFragment()
	{
		return new DownloadHistoryFragment();
	}
}
