package com.ibm.lotus.connections.mobile.pages.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.MimeTypeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The names an upload gets: the extension follows the file's type, names with characters the
 * server refuses are caught, and the extension is found in the last path segment only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileNameRulesTest {

    @Before
    public void deviceTypes() {
        // the types a device knows
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
    }

    @Test
    public void uploadNameTakesTheExtensionOfItsType() {
        assertEquals("Holiday.jpg", FileActions.ensureExtension("Holiday", "IMG_0001.jpg", "image/jpeg"));
        assertEquals("Holiday.jpg", FileActions.ensureExtension("Holiday", "IMG_0001.jpg", null));
        // the type wins over the picked file's own extension
        assertEquals("Holiday.png", FileActions.ensureExtension("Holiday", "IMG_0001.jpg", "image/png"));
        // a name that already ends in it, in any case, is kept
        assertEquals("Holiday.JPG", FileActions.ensureExtension("Holiday.JPG", "IMG_0001.jpg", "image/jpeg"));
        // nothing known: the name stays as typed
        assertEquals("notes", FileActions.ensureExtension("notes", "notes", null));
    }

    @Test
    public void namesWithReservedCharactersAreRefused() {
        assertTrue(FileActions.isValidFileName("Report v2 (final).pdf"));
        for (String bad : new String[] { "a/b", "a\\b", "a:b", "a*b", "a?b", "a\"b", "a<b", "a>b", "a|b" }) {
            assertFalse(bad, FileActions.isValidFileName(bad));
        }
    }

    @Test
    public void extensionComesFromTheLastSegmentOnly() {
        assertEquals(".gz", FileActions.getExtension("a/b.d/report.tar.gz"));
        assertEquals("", FileActions.getExtension("dir.v2/README"));
        assertEquals("", FileActions.getExtension(".profile"));
        assertEquals("", FileActions.getExtension("notes."));
        assertEquals("report", FileActions.stripExtension("dir/report.pdf"));
        assertEquals(".profile", FileActions.stripExtension("dir/.profile"));
    }
}
