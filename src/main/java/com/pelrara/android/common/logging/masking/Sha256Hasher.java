/*
 * Masks values with the lowercase hex digest of their UTF-8 bytes from the "SHA256" MessageDigest.
 * Each result is stored per input in a cache that belongs to the single shared instance.
 */
package com.pelrara.android.common.logging.masking;

import com.pelrara.android.common.logging.AppLogger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class Sha256Hasher implements Masker {

    private static Sha256Hasher instance;
    private Map<String, String> cache = new HashMap<>();

    private Sha256Hasher() {
    }

    @Override
    public String mask(String source) {
        // A cached null, left by a failed hash, is computed again on the next call instead of
        // being returned.
        if (!cache.containsKey(source) || cache.get(source) == null) {
            cache.put(source, sha256(source));
        }

        return cache.get(source);
    }

    private String sha256(String base) {

        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA256");
            digest.reset();
            digest.update(base.getBytes("UTF-8"));
            byte[] bytes = digest.digest();

            hash = "";

            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps a leading zero: byte
                // 0x0a gives 10+256=266, then "10a", then "0a".
                hash += Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1);
            }
        } catch (NoSuchAlgorithmException e) {
            AppLogger.logFineThrowableMessage(e, "Unable to hash value in obfuscator, returning basic obfuscated string.");
        } catch (UnsupportedEncodingException e) {
            AppLogger.logFineThrowableMessage(e, "Unable to encode value in obfuscator, returning basic obfuscated string.");
        }

        // Null if the algorithm or encoding is unavailable; the failure is only logged.
        return hash;
    }

    public static Sha256Hasher getInstance() {
        if (instance == null)
            instance = new Sha256Hasher();
        return instance;
    }
}
