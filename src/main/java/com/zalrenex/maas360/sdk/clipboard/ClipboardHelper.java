/*
 * Writes and reads clipboard text through a content provider, encrypting it with AES under a
 * Base64 key, and also supplies a localized message for blocked clipboard actions. copyToClipboard
 * encrypts the text and updates the provider URI; readClipboard queries the same URI and decrypts
 * column 0 of the first row. The key sits in a static field that both paths share, so
 * setEncryptionKey must come first, since encrypt and decrypt return empty strings without a key.
 */
package com.zalrenex.maas360.sdk.clipboard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.zalrenex.maas360.logging.AppLogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ClipboardHelper {
	/**
	 * The message show for blocked cut copy paste operations.
	 */
	public static final String DEFAULT_BLOCKED_CLIPBOARD_MESSAGE = "This action is not allowed as per corporate policy.";
	
	/**
	 * Map to hold the localized cut/copy/paste blocked message.
	 */
	private static Map<String,String> blockedTextLocaleMap = new HashMap<String,String>();
	
	static {
		// Keys are language codes, so Locale.US and Locale.UK both give "en" and the second put
		// overwrites the first; each language and country pair below likewise shares one key.
		blockedTextLocaleMap.put(Locale.US.getLanguage(), DEFAULT_BLOCKED_CLIPBOARD_MESSAGE);
		blockedTextLocaleMap.put(Locale.UK.getLanguage(), DEFAULT_BLOCKED_CLIPBOARD_MESSAGE);
		blockedTextLocaleMap.put(Locale.GERMAN.getLanguage(), "Gemäß Firmenregelsatz ist diese Aktion nicht zulässig.");
		blockedTextLocaleMap.put(Locale.GERMANY.getLanguage(), "Gemäß Firmenregelsatz ist diese Aktion nicht zulässig.");
		blockedTextLocaleMap.put(Locale.FRENCH.getLanguage(), "Cette action n'est pas autorisée par la politique de l'entreprise.");
		blockedTextLocaleMap.put(Locale.FRANCE.getLanguage(), "Cette action n'est pas autorisée par la politique de l'entreprise.");
		blockedTextLocaleMap.put(Locale.ITALIAN.getLanguage(), "Questa azione non è consentita in base alla policy aziendale.");
		blockedTextLocaleMap.put(Locale.ITALY.getLanguage(),  "Questa azione non è consentita in base alla policy aziendale.");
		blockedTextLocaleMap.put(Locale.JAPANESE.getLanguage(), "この操作は、社内ポリシーにより許可されません。");
		blockedTextLocaleMap.put(Locale.JAPAN.getLanguage(), "この操作は、社内ポリシーにより許可されません。");
		blockedTextLocaleMap.put(Locale.KOREAN.getLanguage(), "이 작업은 회사 정책에 따라 허용되지 않습니다.");
		blockedTextLocaleMap.put(Locale.KOREA.getLanguage(), "이 작업은 회사 정책에 따라 허용되지 않습니다.");
		blockedTextLocaleMap.put(Locale.CHINESE.getLanguage(), "按公司策略不允许此操作。");
		// Locale.TRADITIONAL_CHINESE also reports "zh", so this overwrites the previous entry, and
		// the later plain "zh" put overwrites it again with the zh-rCN text.
		blockedTextLocaleMap.put(Locale.TRADITIONAL_CHINESE.getLanguage(), "根據公司原則，不允許此動作。");
		blockedTextLocaleMap.put("nl", "Deze bewerking is niet toegestaan volgens het bedrijfsbeleid.");
		blockedTextLocaleMap.put("pt", "Esta ação não é permitida de acordo com a política corporativa.");
		// getBlockedMessage tries keys of the form language-rCOUNTRY first, so a zh_TW default
		// locale builds "zh-rTW".
		blockedTextLocaleMap.put("zh-rTW", "根據公司原則，不允許此動作。");
		blockedTextLocaleMap.put("zh-rCN", "按公司策略不允许此操作。");
		blockedTextLocaleMap.put("zh", "按公司策略不允许此操作。");
		blockedTextLocaleMap.put("es", "Esta acción no está permitida según la política corporativa.");
	}
	
	/**
	 * Tries language-rCOUNTRY, then the language alone, then the English default. For example,
	 * zh_HK misses "zh-rHK" and hits "zh", while ru_RU misses both and gets the default.
	 */
	public static String getBlockedMessage(final Context context) {
		final String lang = Locale.getDefault().getLanguage();
		String message = blockedTextLocaleMap.get(lang + "-r" + Locale.getDefault().getCountry());
		if (TextUtils.isEmpty(message)) {
			message = blockedTextLocaleMap.get(lang);
		}
		message = TextUtils.isEmpty(message) ? DEFAULT_BLOCKED_CLIPBOARD_MESSAGE : message;
		return message;
	}
	
    /**
     * Null or blank text is not written and reports true. Success requires the provider to report
     * exactly one updated row; any other count, or any exception, returns false.
     */
    public static boolean copyToClipboard(final Context context, final String text) {
        boolean status = true;
        if (text != null && text.trim().length() != 0) {
            try {
                final String encText = encrypt(text);
                final ContentValues values = new ContentValues();
                values.put("clipText", encText);
                final Uri uri = Uri.parse("content://com.zalrenex.maas360.android.clipboard/");
                final boolean updateStatus = context.getContentResolver().update(uri, values, null, null) == 1;
                if (!updateStatus) {
                    AppLogger.warn(TAG, "Error while updating maas clipboard");
                    status = false;
                }
            } catch (final Exception ex) {
                AppLogger.error(TAG, ex, "Error while updating maas clipboard");
                status = false;
            }
        }
        return status;
    }
    
    public static String readClipboard(final Context context) {
        String clipText = "";
        Cursor cursor = null;
        try {
            final Uri uri = Uri.parse("content://com.zalrenex.maas360.android.clipboard/");
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            // Only column 0 of the first row is read. A null cursor, no rows, an empty value or a
            // logged exception all leave the result as "".
            if (cursor != null && cursor.moveToNext()) {
                clipText = !TextUtils.isEmpty(cursor.getString(0)) ? decrypt(cursor.getString(0)) : "";
            }
        } catch (Exception ex) {
            AppLogger.error(TAG, ex, "Error while getting from clipboard");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return clipText;
    }
    
    /**
     * Must be Base64 for a 16, 24 or 32 byte AES key, otherwise Cipher.init throws and the
     * callers' catch blocks turn that into false or "".
     */
    private static String encodedEncryptionKey;

    public static void setEncryptionKey(final String encKey) {
    	encodedEncryptionKey = encKey;
    }
    
    private static final String TAG = ClipboardHelper.class.getSimpleName();
    
    private static String encrypt(final String value) throws Exception {
        String encryptedText = "";
        final String algorithm = "AES";
        if (TextUtils.isEmpty(encodedEncryptionKey)) {
            return encryptedText;
        }
        final byte[] key = android.util.Base64.decode(encodedEncryptionKey.getBytes(), 0);
        final SecretKeySpec skeySpec = new SecretKeySpec(key, algorithm);
        final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        // getBytes() here and new String(output) in decrypt both use the platform default charset,
        // so a round trip depends on that charset staying the same.
        final byte[] encrypted = cipher.doFinal(value.getBytes());
        encryptedText = android.util.Base64.encodeToString(encrypted, 0);
        return encryptedText;
    }
    
    private static String decrypt(final String encryptedValue) throws Exception {
        String decryptedText = "";
        final String algorithm = "AES";
        if (TextUtils.isEmpty(encodedEncryptionKey)) {
            return decryptedText;
        }
        final byte[] encrypted = android.util.Base64.decode(encryptedValue.getBytes(), 0);
        final byte[] key = android.util.Base64.decode(encodedEncryptionKey.getBytes(), 0);
        final SecretKeySpec skeySpec = new SecretKeySpec(key, algorithm);
        final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        final byte[] output = cipher.doFinal(encrypted);
        if (output != null) {
            decryptedText = new String(output);
        }
        return decryptedText;
    }
    
}
