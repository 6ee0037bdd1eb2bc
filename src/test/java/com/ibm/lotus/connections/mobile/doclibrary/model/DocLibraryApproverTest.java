package com.ibm.lotus.connections.mobile.doclibrary.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrara.android.common.model.XmlRawCapture;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An approver of a library document is sent as attributes, some with the td: prefix and some
 * without; both spellings must reach the model.
 */
@RunWith(RobolectricTestRunner.class)
public class DocLibraryApproverTest {

    @Test
    public void prefixedAndPlainAttributesAreBound() throws Exception {
        String xml = "<td:approver xmlns=\"http://www.w3.org/2005/Atom\" xmlns:td=\"urn:ibm.com/td\""
                + " email=\"ann@example.com\" td:name=\"Ann\" td:uid=\"u-17\" td:approvalState=\"pending\""
                + " td:approverSelf=\"true\"/>";
        DocLibraryApprover approver = new DocLibraryApprover();
        XmlRawCapture.parse(approver, new StringReader(xml));

        assertEquals("ann@example.com", approver.getEmail());
        assertEquals("Ann", approver.getName());
        assertEquals("u-17", approver.getUserId());
        assertEquals("pending", approver.getApprovalState());
        assertTrue(approver.getIsApprovalSelfAsBoolean());
    }
}
