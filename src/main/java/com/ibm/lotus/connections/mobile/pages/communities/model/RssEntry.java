/*
 * Maps an RSS item's child elements in the empty default namespace onto FeedEntry fields through
 * XmlBind paths. "description" becomes the content and "pubDate" becomes the date. The author and
 * link bind to the elements' text. Unlike the Atom entry, there is no fallback date, so an item
 * without pubDate keeps a null date.
 */
package com.ibm.lotus.connections.mobile.pages.communities.model;

import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = ""), })
public class RssEntry extends FeedEntry {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";


    public RssEntry() {
        super();
    }

    @Override
    @XmlBind(paths = { "title", })
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    @XmlBind(paths = { "description", })
    public void setContent(String content) {
        super.setContent(content);
    }

    @Override
    @XmlBind(paths = { "author" })
    public void setAuthor(String author) {
        super.setAuthor(author);
    }

    @Override
    @XmlBind(paths = { "link" })
    public void setLink(String link) {
        super.setLink(link);
    }

    @Override
    @XmlBind(paths = { "pubDate" })
    public void setDate(String date) {
        super.setDate(date);
    }

}
