/*
 * Checks HtmlSanitizer on server markup. Scripts, event-handler attributes and javascript: links
 * must go; allowed tags, links, images and attribute values that fit their patterns must stay.
 * Empty and null input come back as given, and so does markup passed with a null second argument.
 * The app is started before each test and stopped after it.
 */
package com.ibm.lotus.connections.mobile.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.lotus.connections.mobile.RunningApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * HTML from the server (blog posts, wiki pages) is passed through HtmlSanitizer before a WebView
 * shows it: scripts, event handlers and script links go, the markup the policy allows stays.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlSanitizerTest {

    @Before
    public void startApp() throws Exception {
        RunningApp.start();
    }

    @After
    public void stopApp() {
        RunningApp.stop();
    }

    @Test
    public void serverHtmlIsSanitizedForDisplay() {
        // Each piece covers one case: an allowed attribute next to a handler, a script element, a
        // javascript: link, an ordinary link, and an image with an allowed width and a handler.
        String html = "<p align=\"center\" onclick=\"steal()\">Hello <b>team</b></p>"
                + "<script>alert(1)</script>"
                + "<a href=\"javascript:alert(2)\">bad</a>"
                + "<a href=\"https://example.com/files/a\">good</a>"
                + "<img src=\"https://example.com/p.png\" onerror=\"x()\" width=\"50%\">";

        String shown = HtmlSanitizer.sanitize(html, HtmlSanitizer.RewriteMode.NONE);

        assertFalse(shown, shown.contains("script"));
        assertFalse(shown, shown.contains("alert"));
        assertFalse(shown, shown.contains("onclick"));
        assertFalse(shown, shown.contains("onerror"));
        // align survives on the paragraph while onclick is removed, and the nested bold text is
        // kept.
        assertTrue(shown, shown.contains("<p align=\"center\">Hello <b>team</b></p>"));
        assertTrue(shown, shown.contains("<a href=\"https://example.com/files/a\">good</a>"));
        assertTrue(shown, shown.contains("src=\"https://example.com/p.png\""));
        // A width given as a percentage is kept.
        assertTrue(shown, shown.contains("width=\"50%\""));
    }

    @Test
    public void attributeValuesOutsideTheirPatternAreDropped() {
        // font color takes a colour name or #rgb/#rrggbb; table border a number; dir ltr/rtl/auto
        String html = "<font color=\"#abcd\">a</font><font color=\"#aabbcc\">b</font>"
                + "<table border=\"2px\"><tr><td>c</td></tr></table><span dir=\"up\">d</span>";

        String shown = HtmlSanitizer.sanitize(html, HtmlSanitizer.RewriteMode.NONE);

        // "#abcd" has four hex digits, neither three nor six, so the colour attribute is dropped;
        // "#aabbcc" is kept.
        assertFalse(shown, shown.contains("#abcd"));
        assertTrue(shown, shown.contains("<font color=\"#aabbcc\">b</font>"));
        // "2px" is not a plain number, so the border goes; "up" is not one of ltr, rtl or auto, so
        // the dir attribute goes.
        assertFalse(shown, shown.contains("2px"));
        assertFalse(shown, shown.contains("dir="));
    }

    @Test
    public void emptyOrNullHtmlIsReturnedAsGiven() {
        // The empty string comes back unchanged in FROM_SERVER mode, and null comes back as null.
        assertEquals("", HtmlSanitizer.sanitize("", HtmlSanitizer.RewriteMode.FROM_SERVER));
        assertEquals(null, HtmlSanitizer.sanitize(null, HtmlSanitizer.RewriteMode.NONE));
        // With null as the second argument, the markup is returned untouched, script included.
        assertEquals("<script>x</script>", HtmlSanitizer.sanitize("<script>x</script>", null, HtmlSanitizer.RewriteMode.NONE));
    }
}
