/*
 * Folder follow task whose notification value is off, with a retry limit of 14.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

public class FolderNotifyOffShareTask extends FollowFile
{
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    @Override
    protected String getNotificationValue()
    {
        // Supplied to FollowFile through getNotificationValue.
        return "off";
    }
    
    @Override
    public int getRetryLimit()
    {
        return 14;
    }
}
