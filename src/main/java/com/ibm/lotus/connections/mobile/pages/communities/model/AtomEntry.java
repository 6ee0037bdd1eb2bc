/*
 * Maps an Atom entry's elements onto the FeedEntry fields through XmlBind paths in the Atom
 * namespace. The title and content elements bind to the title and content fields, author/name
 * binds to the author, and the href attribute of link binds to the link. The entry date comes from
 * "published", and "updated" serves only as a fallback.
 */
package com.ibm.lotus.connections.mobile.pages.communities.model;

import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = "http://www.w3.org/2005/Atom"), })
public class AtomEntry extends FeedEntry {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";


    public AtomEntry() {
        super();
    }

    @Override
    @XmlBind(paths = { "title", })
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    @XmlBind(paths = { "content", })
    public void setContent(String content) {
        super.setContent(content);
    }

    @Override
    @XmlBind(paths = { "author/name" })
    public void setAuthor(String author) {
        super.setAuthor(author);
    }

    @Override
    @XmlBind(paths = { "link/@href" })
    public void setLink(String link) {
        super.setLink(link);
    }

    @Override
    @XmlBind(paths = { "published" })
    public void setDate(String date) {
        super.setDate(date);
    }

    @XmlBind(paths = { "updated" })
    public void setUpdated(String date) {
        // The updated value is used only while no date is set, so published wins whichever element
        // comes first. If updated arrives first it sets the date, and a later published overwrites
        // it through setDate. If published arrives first, the date is already non-null and updated
        // is ignored.
        if (getDate() == null) {
            setDate(date);
        }
    }

}
