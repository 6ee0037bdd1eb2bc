package com.pelrara.android.common.ntlm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.pelrara.android.common.logging.AppLogger;

/**
 * Represents a NTLM request Type1Message.
 * <p>
 * A Type1Message contains the following properties:
 * <ul>
 * <li>Supported Flags
 * </ul>
 * </p>
 */
public class Type1Message extends NtlmMessageBase {

	/**
	 * this creates the type 1 message
	 * 
	 * @return the byte array containing the message
	 */
	public byte[] encode() {
		// Twelve bytes: the eight-byte signature, message type 1, then flags 0x201, each int
		// little-endian.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(NtlmMessageBase.signature);
			out.write(intToBytes(1));
			out.write(intToBytes(0x201));
		} catch (IOException ex) {
			// Required by the checked signature of write(byte[]); these writes go to memory.
			AppLogger.logSevere(ex.getLocalizedMessage());
		}
		return out.toByteArray();
	}
}
