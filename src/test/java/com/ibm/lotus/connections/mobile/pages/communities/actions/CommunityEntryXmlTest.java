package com.ibm.lotus.connections.mobile.pages.communities.actions;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The entry that adding a member to a community posts (CommunityMemberTask, also used to join):
 * the member's id and role go into the Atom entry as text the server reads back unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityEntryXmlTest {

    private static final String ATOM = "http://www.w3.org/2005/Atom";
    private static final String SNX = "http://www.ibm.com/xmlns/prod/sn";

    @Test
    public void memberEntryCarriesIdAndRole() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        String xml = CommunityEntryXml.buildMemberEntry("u<1>&\"2\"", "owner");
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        Element contributor = (Element) doc.getElementsByTagNameNS(ATOM, "contributor").item(0);
        assertEquals("u<1>&\"2\"", contributor.getElementsByTagNameNS(SNX, "userid").item(0).getTextContent());
        Element role = (Element) doc.getElementsByTagNameNS(SNX, "role").item(0);
        assertEquals("owner", role.getTextContent());
        assertEquals("http://www.ibm.com/xmlns/prod/sn/communities", role.getAttribute("component"));
    }
}
