/*
 * Binds sample RSS and Atom feeds onto a fresh Feed through the shared XML binder. Checks the
 * entries it produces: their order, their subclass, their link, author, content and date, and what
 * an empty feed leaves. Each test builds its input as a string, parses it with the one helper and
 * reads it back through Feed's getters alone.
 */
package com.ibm.lotus.connections.mobile.pages.communities.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelrara.android.common.model.XmlRawCapture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A community's external feed (the Feeds page, then FeedActivity) is read the way the app's Atom
 * client reads any reply: the XML is bound onto an empty Feed. RSS items and Atom entries both
 * end up as the feed's entries.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalFeedParsingTest {

    /**
     * Each call starts from an empty Feed, so nothing carries over between tests.
     */
    private static Feed parse(String xml) throws Exception {
        Feed feed = new Feed();
        // The feed's class is passed alongside the object; the binder fills the object in place
        // and returns nothing used here.
        XmlRawCapture.parseWithOptions(feed, feed.getClass(),
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), false);
        return feed;
    }

    @Test
    public void rssItemsBecomeEntriesInOrder() throws Exception {
        Feed feed = parse("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Team news</title>"
                + "<item><title>First</title><link>http://news.example/1</link><description>One</description>"
                + "<author>ann@example.com</author><pubDate>Tue, 31 Mar 2015 17:04:44 GMT</pubDate></item>"
                + "<item><title>Second</title><link>http://news.example/2</link></item>"
                + "</channel></rss>");

        // Entries of both kinds come from this getter; the subclass shows which format each entry
        // was read from.
        List<FeedEntry> entries = feed.getEntries();
        assertEquals(2, entries.size());
        FeedEntry first = entries.get(0);
        assertTrue(first instanceof RssEntry);
        assertEquals("First", first.getTitle());
        assertEquals("http://news.example/1", first.getLink());
        assertEquals("One", first.getContent());
        assertEquals("ann@example.com", first.getAuthor());
        // The RSS date is kept as the raw pubDate text, not parsed.
        assertEquals("Tue, 31 Mar 2015 17:04:44 GMT", first.getDate());
        assertEquals("Second", entries.get(1).getTitle());
        // An item without pubDate has a null date, not an empty one.
        assertNull(entries.get(1).getDate());
    }

    @Test
    public void atomEntryTakesLinkHrefAndPublishedOverUpdated() throws Exception {
        Feed feed = parse("<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Blog</title>"
                + "<entry><title>Post</title><link href=\"http://blog.example/post\"/>"
                + "<author><name>Bob</name></author><content>Body</content>"
                + "<updated>2015-04-02T10:00:00Z</updated><published>2015-04-01T09:00:00Z</published></entry>"
                + "<entry><title>Draft</title><updated>2015-05-05T05:00:00Z</updated></entry>"
                + "</feed>");

        List<FeedEntry> entries = feed.getEntries();
        assertEquals(2, entries.size());
        FeedEntry post = entries.get(0);
        assertTrue(post instanceof AtomEntry);
        // For Atom the link comes from the href attribute, not from the element's text.
        assertEquals("http://blog.example/post", post.getLink());
        // The author comes from the nested name element.
        assertEquals("Bob", post.getAuthor());
        assertEquals("Body", post.getContent());
        // published wins even though updated comes first
        assertEquals("2015-04-01T09:00:00Z", post.getDate());
        // without published, updated is the date
        assertEquals("2015-05-05T05:00:00Z", entries.get(1).getDate());
    }

    @Test
    public void feedWithoutItemsHasNoEntryList() throws Exception {
        // A channel with no items.
        Feed feed = parse("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Empty</title></channel></rss>");

        // No items leave all three lists null, not empty, so callers must check for null before
        // using them.
        assertNull(feed.getEntries());
        assertNull(feed.getRssEntries());
        assertNull(feed.getAtomEntries());
    }
}
