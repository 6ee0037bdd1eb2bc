/*
 * Collects entries from a parsed feed that is either RSS, with items under channel/item, or Atom,
 * with entry elements in the atom namespace. Both add paths append to the same list through
 * addEntry. Each createRssEntries and createAtomEntries method returns a fresh typed entry and is
 * paired by name with the add method for that format. Every getter returns the one shared list, so
 * RSS and Atom entries end up mixed in a single order.
 */
package com.ibm.lotus.connections.mobile.pages.communities.model;

import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.List;

@XmlNamespaces(namespaces = { @XmlNamespace(uri = ""), @XmlNamespace(prefix = "atom", uri = "http://www.w3.org/2005/Atom"), })
public class Feed extends ModelObject {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";


    // Created lazily on the first add, so it stays null for a feed with no entries, and callers of
    // the getters must handle null.
    private List<FeedEntry> entries;


    public void addEntry(FeedEntry entry) {
        // The list is allocated here only once; later adds append to it.
        if (entries == null) {
            entries = new ArrayList<FeedEntry>();
        }
        entries.add(entry);
    }

    public List<FeedEntry> getEntries() {
        return entries;
    }


    // rss getters and setters
    @XmlBind(paths = { "channel/item" })
    public void addRssEntries(RssEntry entry) {
        addEntry(entry);
    }

    // Returns the same list as getEntries and getAtomEntries, not just the RSS entries.
    public List<FeedEntry> getRssEntries() {
        return entries;
    }

    public RssEntry createRssEntries() {
        return new RssEntry();
    }

    // atom getters and setters
    public List<FeedEntry> getAtomEntries() {
        // Same shared list as the other getters, so it also holds any RSS entries that were added.
        return entries;
    }

    @XmlBind(paths = { "atom:entry" })
    public void addAtomEntries(AtomEntry entry) {
        addEntry(entry);
    }

    public AtomEntry createAtomEntries() {
        return new AtomEntry();
    }

}
