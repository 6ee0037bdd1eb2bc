/*
 * Initializes app encryption before each test through AppCryptoInitializer and then checks the
 * AppCrypto string helpers. The prefixed stored form round-trips, two encryptions of equal text
 * differ, values already prefixed or never prefixed pass through unchanged, and altered ciphertext
 * does not decrypt to the original. Every test reads AppCrypto.getInstance only after setUp has
 * initialized it.
 */
package com.pelrara.android.common.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * App data encryption as the app uses it: AppCryptoInitializer at start-up, then stored values
 * encrypted with the {enc} prefix and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCryptoTest {

    static {
        // MDM loads the MaaS360 provider, whose SDK would load its native helper library; there is
        // none on the JVM.
        System.setProperty("skipLoadingUtilsHelper", "true");
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A false result here fails every test before AppCrypto is touched.
        assertTrue(AppCryptoInitializer.initialize(context));
    }

    @Test
    public void encryptsStoredValuesAndReadsThemBack() {
        AppCrypto crypto = AppCrypto.getInstance();

        String stored = crypto.encryptIfNeeded("s3cret-password");
        assertTrue(stored.startsWith("{enc}"));
        // Checks that no fragment of the plaintext leaks into the stored form, not just the whole
        // string.
        assertFalse(stored.contains("s3cret"));
        assertEquals("s3cret-password", crypto.decryptIfPrefixed(stored));
    }

    @Test
    public void sameTextEncryptsDifferentlyEachTime() {
        AppCrypto crypto = AppCrypto.getInstance();
        // Equal input gives unequal output, so equal stored values cannot be matched by comparing
        // their encrypted forms.
        assertNotEquals(crypto.encryptString("hello"), crypto.encryptString("hello"));
    }

    @Test
    public void alreadyEncryptedAndPlainValuesAreLeftAlone() {
        AppCrypto crypto = AppCrypto.getInstance();
        String stored = crypto.encryptIfNeeded("value");

        // An already prefixed value comes back as is, so saving a stored value again does not
        // encrypt it twice.
        assertEquals(stored, crypto.encryptIfNeeded(stored));
        assertEquals("plain", crypto.decryptIfPrefixed("plain"));
        // Empty input yields null, not an encrypted empty string.
        assertNull(crypto.encryptIfNeeded(""));
    }

    @Test
    public void tamperedCipherTextDoesNotDecryptToTheOriginal() {
        AppCrypto crypto = AppCrypto.getInstance();
        String hex = crypto.encryptString("account-token");
        char last = hex.charAt(hex.length() - 1);
        // Changes the last hex digit, '0' to '1' and anything else to '0', so the text always
        // differs from the original while staying hex.
        String tampered = hex.substring(0, hex.length() - 1) + (last == '0' ? '1' : '0');

        // Only inequality is required; the test does not fix whether decryptString returns null,
        // other text or throws nothing at all.
        assertNotEquals("account-token", crypto.decryptString(tampered));
    }
}
