/*
 * IOException thrown by the progress tracker when a transfer is removed or cancelled, or its
 * thread is interrupted. Because it is an IOException, it can pass through stream read and write
 * signatures.
 */
package com.ibm.lotus.connections.mobile.filetransfer;

import java.io.IOException;

public class TransferAbortedException extends IOException {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	
	public TransferAbortedException(String detailMessage) {
        super(detailMessage);
    }

    public TransferAbortedException() {
    }
}
