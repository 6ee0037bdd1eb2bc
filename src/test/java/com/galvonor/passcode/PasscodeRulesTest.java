/*
 * Robolectric tests that drive PasscodeService against an in-memory store and a settable policy,
 * then check which lock, create and reset screens it starts and what state it leaves behind. Each
 * test sets TestPolicy fields first, because the store returns that same object as the passcode
 * settings. It then usually creates a passcode through the service and unlocks. The helpers type
 * on the keypad by clicking digit buttons, read the next activity a screen started, and advance
 * the main looper so posted work runs before the assertions.
 */
package com.galvonor.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvonor.passcode.activities.CreateNumericPasscodeActivity;
import com.galvonor.passcode.activities.NumericPasscodeLockActivity;
import com.galvonor.passcode.activities.PasscodeResetActivity;
import com.galvonor.passcode.validation.PasscodeErrorMessages;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import com.ibm.lotus.connections.mobile.RunningApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The rules the passcode lock rests on: the keypad length, the attempt limit, the policy checks
 * and the relocking paths.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeRulesTest {

    /**
     * Shared with the store, so a field a test changes is what the service reads on its next
     * policy check.
     */
    private TestPolicy policy;
    private TestController store;
    /**
     * The service under test, bound to the test store in setUp.
     */
    private PasscodeService service;

    @Before
    public void setUp() throws Exception {
        // the app's own passcode controller is set up as the app starts; the test's takes its place after
        RunningApp.start();
        policy = new TestPolicy();
        store = new TestController(policy);
        service = PasscodeService.init(RuntimeEnvironment.getApplication(), store);
    }

    @After
    public void stopApp() {
        // Stops the app started in setUp so the next test starts it afresh.
        RunningApp.stop();
    }

    /**
     * Creates and resumes a plain activity to stand for an app screen. It also becomes the store's
     * current activity, which getActivity then returns to the service.
     */
    private Activity showAppScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs the main-thread work queued by the activity's start-up before the test uses it.
        shadowOf(Looper.getMainLooper()).idle();
        store.activity = activity;
        return activity;
    }

    /**
     * Returns the class name of the next activity started from the given one, or null when none
     * was started. Reading it takes that intent off the shadow's queue, so a second call reports
     * the following start.
     */
    private static String startedScreen(Activity from) {
        // Idles first so that a start posted to the main looper is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Clicks one keypad button per character, at index c - '0', so '7' clicks pin_btn7. Any
     * character outside '0' to '9' gives an index outside 0-9 and throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void typeDigits(Activity screen, String digits) {
        int[] keys = {R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4,
                R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9};
        for (char c : digits.toCharArray()) {
            screen.findViewById(keys[c - '0']).performClick();
        }
        // Advances the main looper by 200 ms so the posted and delayed work from the last click
        // runs before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Reads the keypad screen's error line as a String, so it can be compared with resource
     * strings.
     */
    private static String errorText(Activity screen) {
        return ((TextView) screen.findViewById(R.id.text_view_pin_error)).getText().toString();
    }

    /**
     * Stores the code through the service, with info built from the current policy. It then
     * unlocks, so the test begins unlocked.
     */
    private void createPasscode(String code) {
        service.createPasscode(code, PasscodeInfo.fromPasscode(code, policy));
        service.unlock();
    }

    @Test
    public void lockKeypadTakesAsManyDigitsAsThePasscodeHasAfterFailures() {
        // With a limit of five, the single failure below is recorded without reaching the limit.
        policy.failCount = 5;
        createPasscode("2580");
        service.incrementFailureCount();
        service.lockNow();

        NumericPasscodeLockActivity lock = Robolectric.buildActivity(NumericPasscodeLockActivity.class).setup().get();
        // There is one indicator per digit: the four-digit passcode gives four children, even
        // after a failure.
        assertEquals(4, ((LinearLayout) lock.findViewById(R.id.pin_indicate)).getChildCount());
        typeDigits(lock, "2580");
        assertTrue(lock.isFinishing());
        // The default of -1 tells a missing key apart from a count the successful unlock has reset
        // to 0.
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("PasscodePreferences", 0)
                .getInt("com.galvonor.passcode.currentFailureCount", -1));
    }

    @Test
    public void withoutALimitWrongPasscodesAreNotCountedAndNothingIsWiped() {
        createPasscode("2580");
        NumericPasscodeLockActivity lock = Robolectric.buildActivity(NumericPasscodeLockActivity.class).setup().get();
        PasscodeErrorMessages messages = new PasscodeErrorMessages(lock);

        // Six wrong entries each give the plain incorrect-passcode message, since failCount is 0.
        for (int i = 0; i < 6; i++) {
            assertEquals(lock.getString(R.string.incorrect_passcode), messages.getErrorMessage("1111"));
        }
        // Five seconds of looper time let any delayed work run before wiped is checked. The store
        // sets wiped only from initialize.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(store.wiped);
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("PasscodePreferences", 0)
                .getInt("com.galvonor.passcode.currentFailureCount", -1));
    }

    @Test
    public void sequencesAreRefusedWhenThePolicyForbidsThem() {
        // Clears all three sequence permissions at once, since TestPolicy backs them all with this
        // single flag.
        policy.sequences = false;
        CreateNumericPasscodeActivity create = Robolectric.buildActivity(CreateNumericPasscodeActivity.class).setup().get();
        typeDigits(create, "1234");
        assertEquals(create.getString(R.string.passcode_error_ascending_digits), errorText(create));
        typeDigits(create, "9876");
        assertEquals(create.getString(R.string.passcode_error_descending_digits), errorText(create));
        // The run of repeated digits in 5550 is refused with the repeating-digits message, after
        // the ascending and descending codes above.
        typeDigits(create, "5550");
        assertEquals(create.getString(R.string.passcode_error_repeating_digits), errorText(create));
        // Nothing reached storePasscode while each code was refused.
        assertTrue(store.history.isEmpty());
    }

    @Test
    public void mismatchedConfirmationStartsCreationAgain() {
        CreateNumericPasscodeActivity create = Robolectric.buildActivity(CreateNumericPasscodeActivity.class).setup().get();
        // The first entry is taken as the new code and the second as its confirmation, which
        // differs here.
        typeDigits(create, "2580");
        typeDigits(create, "2581");
        assertEquals(create.getString(R.string.numeric_passcodes_not_match), errorText(create));
        View back = create.findViewById(R.id.pin_btn_back);
        // After a mismatch the back button is shown so the user can start over.
        assertEquals(View.VISIBLE, back.getVisibility());

        // Going back and entering a matching pair makes 3691 the stored passcode. The mismatched
        // 2580 was never stored, so it does not verify.
        back.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        typeDigits(create, "3691");
        typeDigits(create, "3691");
        assertTrue(create.isFinishing());
        assertTrue(service.verifyPasscode("3691"));
        assertFalse(service.verifyPasscode("2580"));
    }

    @Test
    public void passcodeThatNoLongerMeetsThePolicyMustBeReplaced() {
        createPasscode("2580");
        // Raising the minimum above the stored four digits makes the current passcode fail the
        // policy.
        policy.minLength = 6;
        // Hands the service the info saved with the passcode; states.get(0) is the newest, here
        // the one created above.
        service.setPasscodeState(store.states.get(0));

        Activity app = showAppScreen();
        service.setActivity(app);
        // The first app screen set on the service is sent to the reset screen.
        assertEquals(PasscodeResetActivity.class.getName(), startedScreen(app));
        PasscodeResetActivity reset = Robolectric.buildActivity(PasscodeResetActivity.class).setup().get();
        reset.findViewById(R.id.button_passcode_change).performClick();
        // Pressing change closes the reset screen, and the screens that follow carry out the
        // change.
        assertTrue(reset.isFinishing());

        // the old passcode is asked for first, then a new one is created
        app = showAppScreen();
        service.setActivity(app);
        // The next app screen gets the lock screen so the old passcode is checked. After
        // unlocking, the following screen is sent to creation.
        assertEquals(NumericPasscodeLockActivity.class.getName(), startedScreen(app));
        service.unlock();
        app = showAppScreen();
        service.setActivity(app);
        assertEquals(CreateNumericPasscodeActivity.class.getName(), startedScreen(app));
    }

    @Test
    public void autoLockRelocksAfterTheLockoutPeriod() {
        // A five-minute period is turned into an absolute time stored through setExpiryTime when
        // the passcode is created, hence the future value checked next.
        policy.autoLockMinutes = 5;
        createPasscode("2580");
        assertTrue(store.autoLockTime > System.currentTimeMillis());

        Activity app = showAppScreen();
        service.lock(app);
        // Before that time passes, lock starts no screen.
        assertNull(startedScreen(app));

        // Moving the time one millisecond into the past makes the next lock start the lock screen
        // and require unlocking.
        store.autoLockTime = System.currentTimeMillis() - 1;
        service.lock(app);
        assertEquals(NumericPasscodeLockActivity.class.getName(), startedScreen(app));
        assertTrue(service.isLockRequired());
    }

    /**
     * Both modes use the same fixed key and IV, so what an ENCRYPT_MODE cipher stores, a
     * DECRYPT_MODE cipher from here can read back.
     */
    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(new byte[16]));
        return cipher;
    }

    /**
     * Calls the success path of the service's fingerprint callback for this lock screen, with the
     * cipher wrapped as the crypto object. It then runs 200 ms of main-looper work so the screen
     * reacts.
     */
    private void fingerprintRecognised(NumericPasscodeLockActivity lock, Cipher cipher) {
        service.createAuthCallback(lock).onAuthenticationSucceeded(
                new FingerprintManagerCompat.AuthenticationResult(new FingerprintManagerCompat.CryptoObject(cipher)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void fingerprintUnlocksWithTheStoredPasscodeOnly() throws Exception {
        createPasscode("2580");
        service.lockNow();

        // no passcode stored for the fingerprint yet: the passcode must be typed once
        NumericPasscodeLockActivity lock = Robolectric.buildActivity(NumericPasscodeLockActivity.class).setup().get();
        fingerprintRecognised(lock, cipher(Cipher.DECRYPT_MODE));
        assertFalse(lock.isFinishing());
        // With nothing stored for the fingerprint, the lock screen stays open and hides its
        // fingerprint icon.
        assertEquals(View.GONE, lock.findViewById(R.id.fingerprintIcon).getVisibility());

        // a wrong stored passcode counts as a failure and is dropped
        service.storeEncryptedPasscode("1111", cipher(Cipher.ENCRYPT_MODE));
        fingerprintRecognised(lock, cipher(Cipher.DECRYPT_MODE));
        assertFalse(lock.isFinishing());
        // The wrong stored passcode is removed, so hasEncryptedPasscode turns false.
        assertFalse(service.hasEncryptedPasscode());

        // the right stored passcode unlocks
        service.storeEncryptedPasscode("2580", cipher(Cipher.ENCRYPT_MODE));
        fingerprintRecognised(lock, cipher(Cipher.DECRYPT_MODE));
        // The right stored passcode finishes the lock screen and clears the need to lock.
        assertTrue(lock.isFinishing());
        assertFalse(service.isLockRequired());
    }
}
