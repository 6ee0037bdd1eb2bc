/*
 * Builds the Type3 reply from a parsed Type2 challenge. computeNtlmv2Hash derives a key from the
 * password, the user and the Type2 target. The two response methods HMAC the server challenge with
 * a random client challenge. buildMessage places the results behind a 64-byte header of security
 * buffers. The domain and host arguments are not stored: the domain field holds the Type2 target.
 * Checked failures in buildMessage are logged and make it return null.
 */
package com.pelrara.android.common.ntlm;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.pelrara.android.common.logging.AppLogger;

public class Type3Message extends NtlmMessageBase {

	private Type2Message type2;
	private String user;
	private String password;

	/**
	 * This creates a type3 message
	 * 
	 * @param type2
	 *        Type2Message to be used as the reply message
	 * @param user
	 *        (String) the user name to be used
	 * @param password
	 *        (String) the password to be used
	 * @param domain
	 *        (String) the domain name (not used)
	 * @param host
	 *        (String) the host name (not used)
	 */
	public Type3Message(Type2Message type2, String user, String password,
			String domain, String host) {
		this.type2 = type2;
		this.user = user;
		this.password = password;
	}

	public byte[] buildMessage() {
		byte[] message = null;
		try {
			// One client challenge per message, embedded in both responses.
			byte[] clientChallenge = new SecureRandom().generateSeed(8);
			String target = type2.getTarget();
			byte[] targetBytes = null;
			if (target != null)
				targetBytes = target.getBytes("UnicodeLittleUnmarked");
			byte[] v2Hash = computeNtlmv2Hash(target);
			byte[] response = computeLmv2Response(v2Hash, clientChallenge);
			byte[] responseInfo = computeNtlmv2Response(v2Hash, clientChallenge);

			byte[] domain = targetBytes;
			byte[] username = user.getBytes("UnicodeLittleUnmarked");

			// The LMv2 response is 24 bytes: a 16-byte HMAC plus the 8-byte client challenge. The
			// NTLMv2 response is 48 plus the target info length. So with 10 bytes of target info
			// the domain starts at 64 + 24 + 58 = 146.
			int domOffset = 64 + response.length + responseInfo.length;

			message = new byte[(domain != null ? domain.length : 0) + domOffset + username.length];
			System.arraycopy(signature, 0, message, 0, signature.length);
			System.arraycopy(intToBytes(3), 0, message, 8, 4);

			// The buffer slots sit at 12, 20, 28, 36, 44 and 52, 8 bytes each, up to the flags at
			// 60.
			writeSecurityBuffer(message, 12, response.length, 64);
			int offset = 64 + response.length;

			writeSecurityBuffer(message, 20, responseInfo.length, offset);
			offset += responseInfo.length;

			if (domain == null) {
				// A null target still gets a zeroed entry so the header layout stays fixed.
				writeSecurityBuffer(message, 28, 0, 0);
			} else {
				writeSecurityBuffer(message, 28, domain.length, offset);
				offset += domain.length;
			}

			writeSecurityBuffer(message, 36, username.length, offset);

			// the remaining security buffers are left empty
			writeSecurityBuffer(message, 44, 0, 0);
			writeSecurityBuffer(message, 52, 0, 0);

			// Same flags value the Type1 message sends.
			System.arraycopy(intToBytes(0x201), 0, message, 60, 4);

			int i = 64;
			System.arraycopy(response, 0, message, i, response.length);
			i += response.length;

			System.arraycopy(responseInfo, 0, message, i,
					responseInfo.length);
			i += responseInfo.length;

			if (domain != null) {
				System.arraycopy(domain, 0, message, i, domain.length);
				i += domain.length;
			}

			// The user name is last, after the domain or the NTLMv2 response.
			System.arraycopy(username, 0, message, i, username.length);
		} catch (IOException ex) {
			AppLogger.logSevere(ex.getLocalizedMessage());
		} catch (InvalidKeyException ex) {
			AppLogger.logSevere(ex.getLocalizedMessage());
		} catch (NoSuchAlgorithmException ex) {
			AppLogger.logSevere(ex.getLocalizedMessage());
		}
		return message;
	}

	private byte[] computeNtlmv2Hash(String target) {
		byte[] ntlmv2Hash = null;
		try {
			byte[] pass = password.getBytes("UnicodeLittleUnmarked");

			MD4Digest md4 = new MD4Digest();

			md4.update(pass, 0, pass.length);
			byte[] digest = new byte[md4.getDigestLength()];

			// MD4 of the UTF-16LE password is the HMAC-MD5 key below.
			byte[] bytes = md4.digest();

			// Only the user name is upper-cased; the target is appended as received.
			String identity = user.toUpperCase() + target;

			SecretKeySpec key = new SecretKeySpec(bytes, "HMACMD5");
			Mac hmac = Mac.getInstance(key.getAlgorithm());
			hmac.init(key);
			hmac.update(identity.getBytes("UnicodeLittleUnmarked"));
			ntlmv2Hash = hmac.doFinal();
		} catch (SecurityException ex) {
			AppLogger.logSevere(ex.getLocalizedMessage());
		} catch (IllegalArgumentException ex) {
			AppLogger.logSevere(ex.getLocalizedMessage());
		} catch (UnsupportedEncodingException ex) {
			AppLogger.logSevere(ex.getLocalizedMessage());
		} catch (NoSuchAlgorithmException ex) {
			AppLogger.logSevere(ex.getLocalizedMessage());
		} catch (InvalidKeyException ex) {
			AppLogger.logSevere(ex.getLocalizedMessage());
		}
		return ntlmv2Hash;
	}

	private byte[] computeLmv2Response(byte[] ntlmv2Hash,
			byte[] clientChallenge) throws NoSuchAlgorithmException,
			InvalidKeyException {
		byte[] challenge = type2.getChallenge();

		byte[] data = new byte[challenge.length + clientChallenge.length];
		System.arraycopy(challenge, 0, data, 0, challenge.length);
		System.arraycopy(clientChallenge, 0, data, challenge.length,
				clientChallenge.length);
		// Returns HMAC-MD5 over the server challenge plus clientChallenge, followed by
		// clientChallenge itself. computeNtlmv2Response passes its blob as clientChallenge.
		SecretKeySpec key = new SecretKeySpec(ntlmv2Hash, "HMACMD5");
		Mac mac = Mac.getInstance(key.getAlgorithm());
		mac.init(key);
		mac.update(data);
		byte[] mac2 = mac.doFinal();
		byte[] lmv2Response = new byte[mac2.length + clientChallenge.length];
		System.arraycopy(mac2, 0, lmv2Response, 0, mac2.length);
		System.arraycopy(clientChallenge, 0, lmv2Response, mac2.length,
				clientChallenge.length);
		return lmv2Response;
	}

	private byte[] computeNtlmv2Response(byte[] ntlmv2Hash,
			byte[] clientChallenge) throws InvalidKeyException,
			NoSuchAlgorithmException {
		// Blob layout: signature, 4 zero bytes, timestamp, client challenge, 4 zero bytes, target
		// info, 4 zero bytes. That is 32 bytes plus the target info.
		byte[] signature = new byte[] { 0x01, 0x01, 0x00, 0x00 };
		byte[] reserved = intToBytes(0);
		// time in 100ns units since 1601-01-01
		long time = (System.currentTimeMillis() + 11644473600000L) * 10000L;
		long temp = time;
		byte[] timestamp = new byte[8];
		// The timestamp is stored low byte first.
		for (int i = 0; i < 8; i++) {
			timestamp[i] = (byte) temp;
			temp >>>= 8;
		}
		byte[] targetInfo = type2.getTargetInfo();
		// Missing target info becomes an empty section.
		if (targetInfo == null)
			targetInfo = new byte[0];

		byte[] blob = new byte[signature.length + timestamp.length
				+ clientChallenge.length + targetInfo.length
				+ reserved.length * 3];
		int offset = 0;
		System.arraycopy(signature, 0, blob, 0, signature.length);
		offset += signature.length;
		System.arraycopy(reserved, 0, blob, offset, reserved.length);
		offset += reserved.length;
		System.arraycopy(timestamp, 0, blob, offset, timestamp.length);
		offset += timestamp.length;
		System.arraycopy(clientChallenge, 0, blob, offset,
				clientChallenge.length);
		offset += clientChallenge.length;
		System.arraycopy(reserved, 0, blob, offset, reserved.length);
		offset += reserved.length;
		System.arraycopy(targetInfo, 0, blob, offset, targetInfo.length);
		offset += targetInfo.length;
		System.arraycopy(reserved, 0, blob, offset, reserved.length);

		return computeLmv2Response(ntlmv2Hash, blob);
	}

	private void writeSecurityBuffer(byte[] target, int offset, int length,
			int allocated) {
		byte[] bytes;
		bytes = shortToBytes(length);
		// The length is written twice, as length and maximum length, then the 4-byte offset.
		System.arraycopy(bytes, 0, target, offset, 2);
		System.arraycopy(bytes, 0, target, offset + 2, 2);
		bytes = intToBytes(allocated);
		System.arraycopy(bytes, 0, target, offset + 4, 4);
	}
}
