// Stand-in for the SDK's native OpenSSL binding for AES-ECB (com.zalrenex.openssl, a JNI library
// not in this tree), done with javax.crypto: raw AES-ECB without padding over whole 16-byte
// blocks; the caller pads the last block itself.
package com.zalrenex.openssl;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class MaaSEcbEncryption {

    private MaaSEcbEncryption() {
    }

    public static void encryptRange(byte[] input, int offset, int length, byte[] key, byte[] output) {
        run(Cipher.ENCRYPT_MODE, input, offset, length, key, output);
    }

    public static void encrypt3(byte[] input, byte[] key, byte[] output) {
        run(Cipher.ENCRYPT_MODE, input, 0, input.length, key, output);
    }

    public static void decrypt3(byte[] input, byte[] key, byte[] output) {
        run(Cipher.DECRYPT_MODE, input, 0, input.length, key, output);
    }

    private static void run(int mode, byte[] input, int offset, int length, byte[] key, byte[] output) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            cipher.doFinal(input, offset, length, output, 0);
        } catch (Exception e) {
            throw new IllegalStateException("AES-ECB failed", e);
        }
    }
}
