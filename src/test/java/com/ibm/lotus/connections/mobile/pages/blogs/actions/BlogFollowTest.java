/*
 * Checks that following a blog builds an Atom-style entry whose three category elements name, in
 * order, the blogs source, the blog type and the blog's handle. The test queues the follow through
 * EditService, reads the transaction back from its intent and parses its path as XML.
 */
package com.ibm.lotus.connections.mobile.pages.blogs.actions;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Following a blog: the follow queued through EditService posts an entry that names the blogs
 * source, the blog resource type and the blog's handle, escaped so that it stays one attribute.
 */
@RunWith(RobolectricTestRunner.class)
public class BlogFollowTest {

    @Test
    public void followEntryNamesTheBlog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The handle holds a space, double quotes and an ampersand. These are the characters that
        // would break an attribute value or the XML around it unless they are escaped.
        String handle = "team \"a\"&b";
        // The handle goes into the content URI Uri-encoded. The assertion on the third category
        // expects it decoded back to the raw text.
        Intent intent = EditService.createIntent(context, BlogFollow.class,
                "content://test/following/blogs/" + Uri.encode(handle), null);
        // The transaction is rebuilt from the same intent that EditService would receive, so this
        // tests the round trip through the intent.
        BlogFollow follow = (BlogFollow) EditTransaction.fromIntent(context, intent);

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The parse itself throws if the escaping is wrong. An attribute cut short would leave
        // malformed XML before any assertion runs.
        Document doc = factory.newDocumentBuilder().parse(
                new ByteArrayInputStream(follow.getPath().getBytes(StandardCharsets.UTF_8)));
        NodeList categories = doc.getElementsByTagName("category");
        assertEquals(3, categories.getLength());
        assertEquals("blogs", ((Element) categories.item(0)).getAttribute("term"));
        assertEquals("blog", ((Element) categories.item(1)).getAttribute("term"));
        assertEquals(handle, ((Element) categories.item(2)).getAttribute("term"));
    }
}
