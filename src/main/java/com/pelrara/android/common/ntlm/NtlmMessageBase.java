package com.pelrara.android.common.ntlm;

import java.io.IOException;

/**
 * Process NTLM messages.
 */
public abstract class NtlmMessageBase {

	/**
	 * The signature is "NTLMSSP" in ASCII.
	 */
	protected static final byte[] signature = new byte[] { (byte) 0x4e, (byte) 0x54, (byte) 0x4c, (byte) 0x4d, (byte) 0x53,
			(byte) 0x53, (byte) 0x50, (byte) 0x00 };

	/**
	 * Reads a little endian int from the array. Throws an exception if there are not enough bytes left.
	 * 
	 * @param bytes	(byte[]) the bytes array
	 * @param offset (int) the offset to read from
	 * @return (int) the read data
	 * @throws IOException
	 */
	protected int readInt(byte[] bytes, int offset) throws IOException {
		// Four bytes must remain from offset; for example, offset 20 needs an array of at least 24
		// bytes.
		if ( (offset + 4) > bytes.length) {
			throw new IOException("Not enough space");
		}
		// Masking each byte with 0xff stops sign extension; bytes 01 02 00 00 give 0x0201, which
		// is 513.
		return (bytes[offset] & 0xff) | ((bytes[offset + 1] & 0xff) << 8) | ((bytes[offset + 2] & 0xff) << 16)
				| ((bytes[offset + 3] & 0xff) << 24);
	}

	/**
	 * Reads a little endian short from the array. Throws an exception if there are not enough bytes left.
	 * 
	 * @param bytes	(byte[]) the bytes array
	 * @param offset (int) the offset to read from
	 * @return (int) the read data
	 * @throws IOException
	 */
	protected int readShort(byte[] bytes, int offset) throws IOException {
		if ( (offset + 2) > bytes.length) {
			throw new IOException("Not enough space");
		}
		// The masks make the result unsigned, in the range 0 to 65535.
		return (bytes[offset] & 0xff) | ( (bytes[offset + 1] & 0xff) << 8);
	}

	/**
	 * Converts an int into an array of four bytes in little endian
	 * 
	 * @param n	(int) the int value
	 * @return (byte[]) array of the integer
	 */
	protected byte[] intToBytes(final int n) {
		// Lowest byte first, so 0x201 becomes 01 02 00 00.
		return new byte[] { (byte) (n & 0xff), (byte) ( (n >> 8) & 0xff), (byte) ( (n >> 16) & 0xff), (byte) ( (n >> 24) & 0xff)};
	}

	/**
	 * Converts a short into an array of two bytes in little endian
	 * 
	 * @param n	(int) the short value
	 * @return (byte[]) array of the short
	 */
	protected byte[] shortToBytes(final int n) {
		// Only the low 16 bits of n are kept; any higher bits are dropped silently.
		return new byte[] { (byte) (n & 0xff), (byte) ( (n >> 8) & 0xff)};
	}
}
