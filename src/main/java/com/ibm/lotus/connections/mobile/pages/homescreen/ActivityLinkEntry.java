/*
 * Home screen item that opens a named activity. createIntent builds an ACTION_VIEW intent in the
 * default category, aimed at the stored class name inside the package that getPackageName returns.
 */
package com.ibm.lotus.connections.mobile.pages.homescreen;

import android.content.Intent;

import com.ibm.lotus.connections.mobile.PackageNames;

public class ActivityLinkEntry extends AbstractHomeScreenEntry 
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	private String className = "";
	
	@Override
	public Intent createIntent() 
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setClassName(getPackageName(className), className);
		return intent;
	}

	
	public ActivityLinkEntry(String url, int itemType, String className) 
	{
		super(url, itemType);
		this.className = className;
	}


	/**
	 * Ignores its argument, so every class name resolves against PackageNames.basePackage; a class
	 * outside that package cannot be targeted.
	 */
	public static String getPackageName(String pkgName)
	{
		return PackageNames.basePackage;
	}	
}
