/*
 * Feeds literal Atom and JSON text into fresh FeedEntry and ContactCard models and checks what
 * their getters return. Two tests also run the writer. One inspects the character reference
 * toString emits, and the other parses that output into a second FeedEntry, which ties the
 * writer's format to what parse accepts.
 */
package com.pelrara.android.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.util.Arrays;

/**
 * The model binder as the app's models use it: XmlBind in its paths, single-value and name forms,
 * namespaces declared with XmlNamespaces, attribute and predicate steps, and JSON feeds read into
 * the same bindings.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlModelBinderTest {

    /**
     * Each binding gets a near miss here: two direct links that differ only in rel, a nested link
     * also marked alternate, and three categories of which only the first carries a scheme.
     */
    private static final String ENTRY =
            "<entry xmlns='http://www.w3.org/2005/Atom' xmlns:activity='http://activitystrea.ms/spec/1.0/'>"
            + "<title>Quarterly plan</title>"
            + "<link rel='self' href='https://example.com/self'/>"
            + "<link rel='alternate' href='https://example.com/alt'/>"
            + "<activity:object><link rel='alternate' href='https://example.com/object'/></activity:object>"
            + "<i>x</i>"
            + "<category scheme='http://example.com/type' term='status'/>"
            + "<category term='planning'/>"
            + "<category term='finance'/>"
            + "</entry>";

    @Test
    public void parsesAnAtomEntryIntoTheModel() {
        FeedEntry entry = new FeedEntry();
        entry.parse(ENTRY);

        assertEquals("Quarterly plan", entry.getTitle());
        assertEquals("https://example.com/alt", entry.getAlternate());
        assertEquals("https://example.com/object", entry.getObjectLink());
        assertEquals("x", entry.getLetter());
        // Only categories without a scheme match the not(@scheme) predicate.
        assertEquals(Arrays.asList("planning", "finance"), entry.getCategories());
    }

    @Test
    public void elementsOutsideTheDeclaredNamespaceDoNotBind() {
        FeedEntry entry = new FeedEntry();
        // The local names are the same as in ENTRY but sit in another namespace, so the test
        // expects no match on local name alone.
        entry.parse("<entry xmlns='urn:other'><title>Ignored</title><i>y</i></entry>");

        assertNull(entry.getTitle());
        assertNull(entry.getLetter());
    }

    @Test
    public void readsAJsonFeedIntoTheModelByKeyName() throws Exception {
        ContactCard card = new ContactCard();
        // readInto has to get past the while(1); prefix before the object; keys i, e and x fill
        // id, email and external.
        JsonModelSerializer.readInto(card, new StringReader(
                "while(1);{\"i\":\"u-17\",\"e\":\"ada@example.com\",\"x\":true,\"skip\":{\"i\":\"no\"}}"));

        assertEquals("u-17", card.getId());
        assertEquals("ada@example.com", card.getEmail());
        assertEquals(true, card.isExternal());
        // Keys of nested objects are not the model's keys, so "skip"'s "i" leaves the id alone.
    }

    @Test
    public void writesACharacterOutsideTheBasicPlaneAsOneReference() {
        FeedEntry entry = new FeedEntry();
        // The surrogate pair is one code point: (0xD83C - 0xD800) * 0x400 + (0xDF0D - 0xDC00) +
        // 0x10000 = 0x1F30D = 127757, which is the reference the assertion below looks for.
        entry.parse("<entry xmlns='http://www.w3.org/2005/Atom'><title>Trip \uD83C\uDF0D</title></entry>");

        String xml = entry.toString();
        assertTrue(xml, xml.contains("&#127757;"));
    }

    @Test
    public void markupInsideTextKeepsItsAttributeValuesEscaped() {
        FeedEntry entry = new FeedEntry();
        entry.parse("<entry xmlns='http://www.w3.org/2005/Atom'><title>See <a href='/q?a=1&amp;b=2'>this</a></title></entry>");

        // The inner markup comes back as text, with the attribute re-quoted in double quotes and
        // &amp; kept rather than decoded to a bare ampersand.
        assertEquals("See <a href=\"/q?a=1&amp;b=2\">this</a>", entry.getTitle());
    }

    @Test
    public void writesWhatItReadsBackAsXml() {
        FeedEntry entry = new FeedEntry();
        entry.parse(ENTRY);

        FeedEntry copy = new FeedEntry();
        // Reparses the first model's own output, so anything toString drops or writes in a form
        // parse rejects shows up as a missing field here.
        copy.parse(entry.toString());

        assertEquals("Quarterly plan", copy.getTitle());
        assertEquals("https://example.com/alt", copy.getAlternate());
        assertEquals("x", copy.getLetter());
    }
}
