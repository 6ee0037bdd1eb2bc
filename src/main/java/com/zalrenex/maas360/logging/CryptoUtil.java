package com.zalrenex.maas360.logging;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    /**
     * TAG for android logger
     */
    private static final String TAG = CryptoUtil.class.getSimpleName();

    /**
     * Seed from which the key used to encrypt/decrypt string values is derived
     */
    private static final String KEY = decodeCodePoints(new Integer[] {0, 0, 0, 0}) + Build.DEVICE;

    /**
     * Flag to control whether log encryption is turned ON.
     */
    private static boolean sEncryptionEnabled = true;

    /**
     * Flag to control whether certain application supports encryption OR not
     */
    public static boolean sIsAppSupportingEncryption = false;

    /**
     * 16 byte IV that is used as the initialization vector for AES encryption
     */
    static final byte[] ivByte = new byte[]{1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0};

    /**
     * Transformation used for encryption/decryption through Java security framework
     */
    static final String S_TRANSFORMATION = decodeCodePoints(new Integer[]{65, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 65, 68, 68, 73, 78, 71});

    /**
     * SecretKeySpec used in encrypting/decrypting String values
     */
    private static final SecretKeySpec SECRET_KEY_SPEC = createSecretKeySpec();

    /**
     * Initialization Vector used in encrypting/decrypting string values
     */
    private static final IvParameterSpec IV = new IvParameterSpec(ivByte);

    /**
     * Method used to encrypt the string passed as a variable
     * 
     * @param str
     *            String value to be encrypted
     * @return Encrypted form of the input string, the input itself if encryption is off, or NULL
     *         if encryption fails
     */
    public static String encrypt(String str) {
        String returnValue = str;
        if (sEncryptionEnabled && sIsAppSupportingEncryption) {
            try {
                byte[] utfValue = str.getBytes("UTF-8");
                // Pad the byte array if the length is not divisible by 16
                if (utfValue.length % 16 != 0) {
                    byte[] defBytes = str.getBytes();
                    int len = utfValue.length % 16 == 0 ? defBytes.length
                            : defBytes.length + 16 - utfValue.length % 16;
                    utfValue = new byte[len];
                    System.arraycopy(defBytes, 0, utfValue, 0, defBytes.length);
                }
                Cipher c = Cipher.getInstance(S_TRANSFORMATION);
                c.init(Cipher.ENCRYPT_MODE, SECRET_KEY_SPEC, IV);
                byte[] encValue = c.doFinal(utfValue);
                returnValue = Base64.encodeToString(encValue, Base64.NO_WRAP);
            } catch (Exception e) {
                AppLogger.error(TAG, e, "exception while encrypting data");
                returnValue = null;
            }
        }

        return returnValue;
    }

    public static byte[] digest(String input, String algo) {
        byte[] hash = null;
        try {
            byte[] utfValue = input.getBytes("UTF-8");
            MessageDigest d = MessageDigest.getInstance(algo);
            hash = d.digest(utfValue);
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        }
        return hash;
    }

    public static synchronized String decrypt(String str) {
        String returnValue = str;
        if (sEncryptionEnabled && sIsAppSupportingEncryption) {
            try {
                Cipher c = Cipher.getInstance(S_TRANSFORMATION);
                c.init(Cipher.DECRYPT_MODE, SECRET_KEY_SPEC, IV);
                byte[] decodedValue = c.doFinal(Base64.decode(str.getBytes(), Base64.NO_WRAP));
                decodedValue = trimTrailingZeros(decodedValue);
                returnValue = decodedValue == null ? "" : new String(decodedValue, "UTF-8");
            } catch (Exception e) {
                AppLogger.error(TAG, e, "exception while decrypting data");
                returnValue = null;
            }
        }

        return returnValue;
    }

    /**
     * Removes the trailing zero bytes left by padding.
     *
     * @return the trimmed copy, or NULL if the input is NULL or holds only zero bytes
     */
    public static byte[] trimTrailingZeros(byte[] byteVal) {
        byte[] retVal = null;
        try {
            int i = byteVal.length;
            while (byteVal[i - 1] == (byte) 0) {
                i--;
            }
            retVal = new byte[i];
            System.arraycopy(byteVal, 0, retVal, 0, i);
        } catch (Exception e) {
            AppLogger.error(TAG, "Error while removing trailing space");
        }
        return retVal;
    }

    @TargetApi(14)
    private static SecretKeySpec createSecretKeySpec() {
        byte[] hash = digest(KEY, "SHA-256");
        hash = Arrays.copyOf(hash, 16);
        return new SecretKeySpec(hash, "AES");
    }

    /**
     * This method is used to build a string by appending the characters represented by the
     * given code points.
     * 
     * @param codePoints
     *            Array of values representing the code points.
     * @return Returns the string constructed by evaluating the characters that are represented by
     *         the codepoints.
     */
    public static String decodeCodePoints(final Integer[] codePoints) {
        StringBuilder builder = new StringBuilder();
        for (Integer codePoint : codePoints) {
            builder.append(Character.toChars(codePoint));
        }
        return builder.toString();
    }
}
