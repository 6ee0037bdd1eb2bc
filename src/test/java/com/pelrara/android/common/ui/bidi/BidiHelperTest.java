/*
 * Builds BidiHelper from a bidi on/off flag and a direction number, then compares the output of
 * wrapLabeled and wrapText character by character against strings built from the control
 * characters below. Direction 1 yields an LRE ... PDF embedding and direction 2 an RLE ... PDF
 * one. The labels used are "file" and "general".
 */
package com.pelrara.android.common.ui.bidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * Bidi text helpers as the app builds them (one BidiHelper from the settings' bidi switch and
 * text direction) and as the file browser uses them on path names.
 */
@RunWith(RobolectricTestRunner.class)
public class BidiHelperTest {

    /**
     * Unicode bidi controls: left-to-right mark, left-to-right embedding, right-to-left embedding
     * and pop directional formatting.
     */
    private static final char LRM = '\u200e';
    private static final char LRE = '\u202a';
    private static final char RLE = '\u202b';
    private static final char PDF = '\u202c';
    /** "docs" in Hebrew letters. */
    private static final String HEBREW = "\u05de\u05e1\u05de\u05db\u05d9\u05dd";

    @After
    public void tearDown() {
        // The new helper is thrown away, so only the constructor's effects count here, applied
        // with bidi off after each test.
        new BidiHelper(false, 0);
    }

    @Test
    public void pathWithRightToLeftPartsKeepsItsSeparatorsLeftToRight() {
        BidiHelper helper = new BidiHelper(true, 1);

        String wrapped = helper.wrapLabeled("/sdcard/" + HEBREW + "/report.txt", "file");

        // A mark goes between each separator and the word beside it, but none comes before the
        // leading slash or after txt, which sit next to the embedding characters.
        assertEquals(LRE + "/" + LRM + "sdcard" + LRM + "/" + LRM + HEBREW + LRM + "/" + LRM + "report" + LRM + "." + LRM + "txt" + PDF,
                wrapped);
    }

    @Test
    public void rightToLeftDirectionEmbedsTheTextRightToLeft() {
        BidiHelper helper = new BidiHelper(true, 2);

        String wrapped = helper.wrapLabeled(HEBREW + ".txt", "file");

        assertEquals(RLE, wrapped.charAt(0));
        assertEquals(PDF, wrapped.charAt(wrapped.length() - 1));
        // In right-to-left mode the marks are U+200F, the right-to-left mark, on both sides of the
        // dot.
        assertTrue(wrapped.contains("\u200f.\u200f"));
    }

    @Test
    public void textOfOneDirectionGetsNoMarks() {
        BidiHelper helper = new BidiHelper(true, 1);

        // The text has no right-to-left letters, so only the embedding is added and no marks.
        assertEquals(LRE + "/sdcard/report.txt" + PDF, helper.wrapLabeled("/sdcard/report.txt", "file"));
    }

    @Test
    public void quotedPartsAreKeptWhole() {
        BidiHelper helper = new BidiHelper(true, 1);

        String wrapped = helper.wrapLabeled("name='" + HEBREW + " a/b'", "general");

        // The separator before the quote gets marks, the ones inside the quotes do not.
        assertEquals(LRE + "name" + LRM + "=" + LRM + "'" + HEBREW + " a/b'" + PDF, wrapped);
    }

    @Test
    public void disabledHelperLeavesTextAlone() {
        BidiHelper helper = new BidiHelper(false, 1);

        assertEquals("/sdcard/" + HEBREW, helper.wrapLabeled("/sdcard/" + HEBREW, "file"));
        assertEquals("plain", helper.wrapText("plain"));
    }

    @Test
    public void knowsWhichLanguagesAreWrittenRightToLeft() {
        assertTrue(BidiHelper.isInRtlLangs(new Locale("he")));
        assertTrue(BidiHelper.isInRtlLangs(new Locale("ar")));
        assertFalse(BidiHelper.isInRtlLangs(Locale.ENGLISH));
    }
}
