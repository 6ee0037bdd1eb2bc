// Stand-in for the SDK's native OpenSSL binding for AES-CBC (com.zalrenex.openssl, a JNI library
// not in this tree), done with javax.crypto: raw AES-CBC without padding over whole 16-byte
// blocks; the caller chains the IV and pads the last block itself.
package com.zalrenex.openssl;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class MaaSCbcEncryption {

    private MaaSCbcEncryption() {
    }

    public static void encryptRange(byte[] input, int offset, int length, byte[] key, byte[] iv, byte[] output) {
        run(Cipher.ENCRYPT_MODE, input, offset, length, key, iv, output);
    }

    public static void encrypt2(byte[] input, byte[] key, byte[] iv, byte[] output) {
        run(Cipher.ENCRYPT_MODE, input, 0, input.length, key, iv, output);
    }

    public static void decrypt2(byte[] input, byte[] key, byte[] iv, byte[] output) {
        run(Cipher.DECRYPT_MODE, input, 0, input.length, key, iv, output);
    }

    private static void run(int mode, byte[] input, int offset, int length, byte[] key, byte[] iv, byte[] output) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv, 0, 16));
            cipher.doFinal(input, offset, length, output, 0);
        } catch (Exception e) {
            throw new IllegalStateException("AES-CBC failed", e);
        }
    }
}
