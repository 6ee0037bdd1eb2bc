/*
 * Parses a server challenge message. It checks the signature and type 2, then reads the flags, the
 * 8-byte challenge at 24 and the target name. The optional context, target info and OS version
 * fields are read only while the message reaches them. The getters hand the target, challenge and
 * target info to the Type3 reply.
 */
package com.pelrara.android.common.ntlm;

import java.io.IOException;

/**
 * Represents a NTLM server challenge Type2Message.
 * <p>
 * A Type2Message contains the following properties:
 * <ul>
 * <li>Supported Flags
 * <li>Server Challenge (8 Bytes)
 * </ul>
 * </p>
 */
public class Type2Message extends NtlmMessageBase {

	private String target;
	private byte[] challenge;
	private byte[] targetInfo;
	private int flags;
	private byte[] context;
	private byte[] osVersion;

	public Type2Message(byte[] bytes) throws IOException {
		checkRange(bytes, 0, signature.length);
		for (int i = 0; i < signature.length; i++) {
			if (bytes[i] != signature[i]) {
				throw new IOException("Invalid Message");
			}
		}
		
		int type = readInt(bytes, 8);
		if (type != 2) {
			throw new IOException("Invalid Message");
		}
		int pos = 12;
		// Target-name length; its data offset is read from byte 16.
		int size = readShort(bytes, pos);
		flags = readInt(bytes, 20);
		challenge = new byte[8];
		checkRange(bytes, 24, 8);
		System.arraycopy(bytes, 24, challenge, 0, 8);
		int i = readInt(bytes, 16);
		// An out-of-range offset or size leaves the target empty instead of failing.
		if (i < 0 || i >= bytes.length || (long) i + size > bytes.length) {
			target = "";
		} else {
			byte[] ba = new byte[size];
			System.arraycopy(bytes, i, ba, 0, size);
			// Flag bit 0x1 selects UTF-16LE; otherwise the platform default charset is used.
			target = (flags & 0x00000001) != 0 ? new String(ba, "UTF-16LE") : new String(ba);
		}

		// A target offset or message length of 32 means no context follows; the same rule is
		// applied at 40 and 48.
		if (i == 32 || bytes.length == 32)
			return;
		context = new byte[8];
		checkRange(bytes, 32, 8);
		System.arraycopy(bytes, 32, context, 0, 8);
		if (i == 40 || bytes.length == 40)
			return;
		int infoOffset = readInt(bytes, 44);
		size = readShort(bytes, 40);
		// Target info has its length at 40 and its offset at 44; checkRange rejects data past the
		// end.
		checkRange(bytes, infoOffset, size);
		targetInfo = new byte[size];
		System.arraycopy(bytes, infoOffset, targetInfo, 0, size);
		if (i == 48 || bytes.length == 48)
			return;
		osVersion = new byte[8];
		checkRange(bytes, 48, 8);
		System.arraycopy(bytes, 48, osVersion, 0, 8);
	}

	private static void checkRange(byte[] bytes, int offset, int length) throws IOException {
		if (offset < 0 || length < 0 || (long) offset + length > bytes.length) {
			throw new IOException("Invalid Message");
		}
	}

	public String getTarget() {
		return target;
	}

	public byte[] getChallenge() {
		return challenge;
	}

	public byte[] getTargetInfo() {
		return targetInfo;
	}
}
