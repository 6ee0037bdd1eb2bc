package com.ibm.lotus.connections.mobile.doclibrary.model;

import static org.junit.Assert.assertEquals;

import com.pelrara.android.common.model.XmlRawCapture;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A library document's property values arrive as snx:field elements whose attributes name the
 * property, its sheet and its type, and whose text is the value; all of them must reach the model.
 */
@RunWith(RobolectricTestRunner.class)
public class DocFieldTest {

    @Test
    public void fieldAttributesAndValueAreBound() throws Exception {
        String xml = "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">"
                + "<snx:field snx:name=\"Costs\" snx:fid=\"budget\" snx:pstId=\"s1;s3\" snx:type=\"string\">Q4 travel</snx:field>"
                + "</entry>";
        DocLibraryEntry entry = new DocLibraryEntry();
        XmlRawCapture.parse(entry, new StringReader(xml));

        DocField field = entry.getDocfields().get(0);
        assertEquals("Costs", field.getName());
        assertEquals("budget", field.getFid());
        assertEquals("s1;s3", field.getPstId());
        assertEquals("string", field.getType());
        assertEquals("Q4 travel", field.getText());
    }
}
