/*
 * Parses the Atom entries that AtomEntryBuilder returns and reads the parsed elements and
 * attributes back. Each test passes text containing angle brackets, an ampersand and a double
 * quote, then checks that the parsed value equals the input. That holds only if the builder
 * escapes these characters in a way the XML parser reverses. Both tests parse through the shared
 * parse helper.
 */
package com.ibm.lotus.connections.mobile.pages.profiles.actions;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The bodies that inviting someone to my network (SendInvitation) and following a person
 * (FollowProfileTask) post: whatever the user typed or the id holds, the body stays well-formed
 * XML and carries the text unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public class AtomEntryBuilderTest {

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Needed for the getElementsByTagNameNS lookups in the invitation test, which match
        // elements by the Atom namespace URI together with the local name.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void invitationMessageWithMarkupStaysText() throws Exception {
        String message = "Hi <b>Ann</b> & \"team\" - let's connect";

        Document doc = parse(AtomEntryBuilder.buildConnectionEntry(message));

        NodeList content = doc.getElementsByTagNameNS("http://www.w3.org/2005/Atom", "content");
        assertEquals(1, content.getLength());
        assertEquals("html", ((Element) content.item(0)).getAttribute("type"));
        assertEquals(message, content.item(0).getTextContent());
        NodeList categories = doc.getElementsByTagNameNS("http://www.w3.org/2005/Atom", "category");
        // The invitation entry is expected to carry three categories, and the third one must have
        // the term pending.
        assertEquals(3, categories.getLength());
        assertEquals("pending", ((Element) categories.item(2)).getAttribute("term"));
    }

    @Test
    public void followEntryNamesTheProfileById() throws Exception {
        String userId = "a\"b&c<d";

        Document doc = parse(AtomEntryBuilder.buildProfileEntry(userId));

        // This matches on the qualified name, so it finds the categories only when they are
        // written without a namespace prefix.
        NodeList categories = doc.getElementsByTagName("category");
        assertEquals(3, categories.getLength());
        assertEquals("profiles", ((Element) categories.item(0)).getAttribute("term"));
        assertEquals("profile", ((Element) categories.item(1)).getAttribute("term"));
        // The id is set as an attribute value, so its quote, ampersand and angle bracket must
        // survive attribute escaping.
        assertEquals(userId, ((Element) categories.item(2)).getAttribute("term"));
    }
}
