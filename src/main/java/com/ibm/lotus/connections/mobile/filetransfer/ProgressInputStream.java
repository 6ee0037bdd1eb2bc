/*
 * Input stream wrapper that counts each byte read into a TransferProgressTracker. The tracker may
 * post progress, or abort the read by throwing.
 */
package com.ibm.lotus.connections.mobile.filetransfer;

import android.content.Context;
import android.net.Uri;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends FilterInputStream {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	
	private TransferProgressTracker tracker;
	
	public ProgressInputStream(Context aContext, Uri aUri, NotificationFactory aListener, InputStream inputStream) {
		super(inputStream);
		
		tracker = new TransferProgressTracker(aContext,aUri,aListener);
	}

	@Override
	public int read() throws IOException {
		int c = super.read();
		// End of stream (-1) is not counted.
		if (c != -1) {
			tracker.addBytes(1);
		}
		return c;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		// FilterInputStream.read(byte[]) delegates here, so whole-array reads are counted too. A
		// tracker exception surfaces from this call as an IOException, after the data is already
		// in the buffer.
		int readLength = super.read(buffer, offset, length);
		if (readLength != -1) {
			tracker.addBytes(readLength);
		}
		return readLength;
	}
}
