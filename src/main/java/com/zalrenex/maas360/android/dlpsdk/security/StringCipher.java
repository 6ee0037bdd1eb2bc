/*
 * Encrypts and decrypts strings with AES_256_CBC_PCKS7 by running the two byte streams over
 * in-memory arrays, using the key string's bytes as key, the fixed iv table as IV, and Base64 for
 * the ciphertext text. The padding count is not stored with the output, so decrypt recovers it
 * from the last cipher block before streaming.
 */
package com.zalrenex.maas360.android.dlpsdk.security;

import android.util.Base64;

import com.zalrenex.maas360.logging.AppLogger;
import com.zalrenex.openssl.MaaSCbcEncryption;
import com.zalrenex.secure.EncryptionInfo;
import com.zalrenex.secure.EncryptionInfo.EncryptionAlgo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;

public class StringCipher {
    private static final String TAG = StringCipher.class.getSimpleName();
    /**
     * The same 16 bytes serve as IV in both directions and for padding recovery of a one-block
     * ciphertext.
     */
    private final static byte[] iv = new byte[] { 97, 115, 100, 102, 103, 104, 106, 107, 108, 111, 105, 117, 121, 116, 114,
		101 };

    public static String encrypt(String data, String key) throws Exception {
    	String encodedInitVect = Base64.encodeToString(iv, 0);

    	String keyBase64 = Base64.encodeToString(key.getBytes(), 0);
    	EncryptionInfo encInfo = new EncryptionInfo(keyBase64, 0,EncryptionAlgo.AES_256_CBC_PCKS7,encodedInitVect);
    	ByteArrayOutputStream writer = new ByteArrayOutputStream();
    	EncryptingOutputStream eos = new EncryptingOutputStream(writer, encInfo);
    	// data.getBytes here and the InputStreamReader in decrypt both use the platform default
    	// charset, so both sides must run with the same one.
    	eos.write(data.getBytes());
    	eos.close();
    	writer.close();

    	return Base64.encodeToString(writer.toByteArray(), 0);
    }
    
    public static String decrypt(String text, String key) throws Exception {
    	String encodedInitVect = Base64.encodeToString(iv, 0);
    	String keyBase64 = Base64.encodeToString(key.getBytes(), 0);
    	
    	byte[] cipher = Base64.decode(text, 0);
    	
    	
    	// Encoding and then decoding keyBase64 gives back the key string's bytes.
    	byte[] keyByte = Base64.decode(keyBase64.getBytes(), 0);
    	int padding = 0;
    	padding = readPaddingLength(cipher, keyByte);
    	
    	EncryptionInfo encInfo = new EncryptionInfo(keyBase64, padding,EncryptionAlgo.AES_256_CBC_PCKS7,encodedInitVect);
    	ByteArrayInputStream stream = new ByteArrayInputStream(cipher);
    	
    	DecryptingInputStream dis = new DecryptingInputStream(stream, encInfo);
    	BufferedReader reader = new BufferedReader(new InputStreamReader(dis));
    	
    	StringBuilder builder = new StringBuilder();
    	char[] inputChars = new char[1024];
    	int count;
    	while ((count = reader.read(inputChars)) != -1) {
    		builder.append(inputChars, 0, count);
    	}
    	stream.close();
    	dis.close();
    	reader.close();
    	return builder.toString();
    }
    
	// Decrypts the last cipher block and returns its final byte, the padding length
	private static int readPaddingLength(byte[] cipher, byte[] key) {
		byte result = -1;
		byte[] input = new byte[16];
		byte[] previousBlock = new byte[16];
		byte[] handler;
    	long size = cipher.length;
    	if(size == 0 || size % 16 != 0){
    		AppLogger.error(TAG, "Size is not multiple of block size. Data corrupt.");
    		return result;
    	}
    	
    	long start = size - 16;
    	
    	try {
			System.arraycopy(cipher, (int)start, input, 0, 16);
			byte[] output = new byte[16];
			// In CBC a block decrypts with only the key and the ciphertext block before it, so the
			// last block alone yields the final plaintext bytes; a one-block ciphertext uses iv
			// instead.
			if (size > 16) {
				System.arraycopy(cipher, (int)start - 16, previousBlock, 0, previousBlock.length);
				handler = previousBlock;
			} else {
				handler = iv;//IV
			}
			MaaSCbcEncryption.decrypt2(input, key, handler, output);
			// The last byte is the padding count, e.g. 11 when the final block held 5 data bytes;
			// on a bad length or a failure, -1 is returned.
			result = output[15];
		} catch (Exception e) {
			AppLogger.error(TAG, e);
		}
    	
    	
		return result;
	}
}
