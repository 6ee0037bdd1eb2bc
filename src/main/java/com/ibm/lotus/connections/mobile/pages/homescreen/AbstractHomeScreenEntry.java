/*
 * Base for home screen items: it stores a URL and an item type number given to the constructor,
 * returns the type from getItemType, and leaves createIntent to subclasses.
 */
package com.ibm.lotus.connections.mobile.pages.homescreen;

public abstract class AbstractHomeScreenEntry implements HomeScreenItem
{
    private static final String COPYRIGHT = "Licensed Materials - " +
            "Property of Example, 5724-S68, Copyright Example Corp. 2015 " +
            "   All Rights Reserved. US Government Users Restricted " +
            "Rights - Use, duplication or disclosure restricted by GSA ADP " +
            "Schedule Contract with Example Corp.";

    public AbstractHomeScreenEntry(String url, int itemType)
    {
        super();
        this.url = url;
        this.itemType = itemType;
    }

    @Override
    public int getItemType()
    {
        return itemType;
    }

    /**
     * Package-visible, so subclasses in this package can read it directly; UrlHomeScreenEntry
     * passes it as the second argument to IntentUtils.createWebIntent.
     */
    String url;
    int itemType;
}
