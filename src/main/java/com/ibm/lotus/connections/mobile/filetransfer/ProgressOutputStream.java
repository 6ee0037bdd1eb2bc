/*
 * Output stream wrapper that passes each write to the wrapped stream, then counts the bytes in a
 * TransferProgressTracker. The tracker may post progress, or abort by throwing.
 */
package com.ibm.lotus.connections.mobile.filetransfer;

import android.content.Context;
import android.net.Uri;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProgressOutputStream extends FilterOutputStream {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	
	private TransferProgressTracker tracker;
	
	public ProgressOutputStream(Context aContext, Uri aUri, NotificationFactory aListener, OutputStream outputStream) {
		super(outputStream);
		
		tracker = new TransferProgressTracker(aContext, aUri, aListener);
	}

	public long getBytesWritten() {
		return tracker.getBytesTransferred();
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		// The whole range goes to out in one call instead of FilterOutputStream's byte-by-byte
		// default. Bytes are counted only after the underlying write returns, so a failed write
		// adds nothing.
		out.write(buffer,offset,count);
		tracker.addBytes(count);
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		out.write(buffer);
		tracker.addBytes(buffer.length);
	}

	@Override
	public void write(int oneByte) throws IOException {
		out.write(oneByte);
		tracker.addBytes(1);
	}
}
