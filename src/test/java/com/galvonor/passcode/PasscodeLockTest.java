/*
 * Drives the passcode flow under Robolectric. setUp starts RunningApp and initialises
 * PasscodeService with a TestController built on a TestPolicy, and tests change policy fields
 * before creating a passcode. showAppScreen builds a host activity, handToService gives it to the
 * service, runs the main looper and returns the activity the service started, or null when none
 * was. Passcode screens are then built directly with start and fed input through the keypad
 * buttons or the text field, and stopApp stops RunningApp after each test.
 */
package com.galvonor.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvonor.passcode.activities.CreateNonNumericPasscodeActivity;
import com.galvonor.passcode.activities.CreateNumericPasscodeActivity;
import com.galvonor.passcode.activities.NumericPasscodeLockActivity;
import com.galvonor.passcode.activities.PasscodeAboutToExpireActivity;
import com.galvonor.passcode.activities.PasscodeExpiredActivity;
import com.galvonor.passcode.activities.PasscodeResetActivity;
import com.ibm.lotus.connections.mobile.RunningApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The passcode lock as the host drives it: the host hands each shown activity to the service, which
 * starts the passcode screens; the screens create, check and change the passcode.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeLockTest {

    private TestPolicy policy;
    private TestController store;
    private PasscodeService service;

    @Before
    public void setUp() throws Exception {
        // the app's own passcode controller is set up as the app starts; the test's takes its place after
        RunningApp.start();
        // The same policy object goes to the controller, and tests set its fields after setUp.
        policy = new TestPolicy();
        store = new TestController(policy);
        service = PasscodeService.init(RuntimeEnvironment.getApplication(), store);
    }

    @After
    public void stopApp() {
        RunningApp.stop();
    }

    private Activity showAppScreen() {
        // setup() runs the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // laid out, so the service starts its screens at once
        shadowOf(Looper.getMainLooper()).idle();
        store.activity = activity;
        return activity;
    }

    /** The screen the service started from the host's activity. */
    private Intent handToService(Activity appScreen) {
        service.setActivity(appScreen);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the service started nothing, as checked after the expiry warning is
        // cancelled.
        return shadowOf(appScreen).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        return controller.get();
    }

    private static void typeDigits(Activity screen, String digits) {
        // The array is indexed by digit value, so '7' - '0' = 7 presses pin_btn7; only the
        // characters 0 to 9 fit the array.
        int[] keys = {R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4,
                R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9};
        for (char c : digits.toCharArray()) {
            screen.findViewById(keys[c - '0']).performClick();
        }
        // Lets work the screen posted with a delay of up to 200 ms run before the next step or
        // assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void typeText(Activity screen, String text) {
        EditText input = screen.findViewById(R.id.edit_text_pin);
        input.setText(text);
        // IME_ACTION_DONE submits the text the way the keyboard's done key would.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void createNumeric(String code) {
        CreateNumericPasscodeActivity create = start(CreateNumericPasscodeActivity.class);
        typeDigits(create, code);
        // The code is typed twice, once as the entry and once as its confirmation; the screen
        // finishes only after both.
        typeDigits(create, code);
        assertTrue(create.isFinishing());
    }

    @Test
    public void createsNumericPasscodeWhenNoneIsStored() {
        Intent started = handToService(showAppScreen());
        assertEquals(CreateNumericPasscodeActivity.class.getName(), started.getComponent().getClassName());

        CreateNumericPasscodeActivity create = start(CreateNumericPasscodeActivity.class);
        // Four indicator children, one per digit, under the default policy.
        assertEquals(4, ((LinearLayout) create.findViewById(R.id.pin_indicate)).getChildCount());
        typeDigits(create, "2580");
        assertEquals(create.getString(R.string.confirm_application_passcode), text(create, R.id.text_view_pin_message));
        typeDigits(create, "2580");

        assertTrue(create.isFinishing());
        // Creating the first passcode leaves exactly one entry in the history.
        assertEquals(1, store.history.size());
        assertNotNull(store.key);
        assertTrue(service.verifyPasscode("2580"));
        assertFalse(service.verifyPasscode("2581"));
        assertFalse(service.isLockRequired());
    }

    @Test
    public void createsNonNumericPasscodeThatMeetsThePolicy() {
        policy.type = PasscodeType.ALPHANUMERIC;
        policy.minLength = 6;
        Intent started = handToService(showAppScreen());
        assertEquals(CreateNonNumericPasscodeActivity.class.getName(), started.getComponent().getClassName());

        CreateNonNumericPasscodeActivity create = start(CreateNonNumericPasscodeActivity.class);
        typeText(create, "lettersonly");
        // With minLength 6, "lettersonly" is long enough yet gets the alphanumeric-properties
        // error, while "tr4in9go", which mixes in digits, moves on to confirmation.
        assertEquals(create.getString(R.string.passcode_error_alphanumeric_properties), text(create, R.id.text_view_pin_detailed_error));

        typeText(create, "tr4in9go");
        assertEquals(create.getString(R.string.confirm_application_passcode), text(create, R.id.text_view_pin_message));
        typeText(create, "tr4in9go");

        assertTrue(create.isFinishing());
        assertTrue(service.verifyPasscode("tr4in9go"));
        assertEquals(PasscodeType.ALPHANUMERIC, store.states.get(0).getPasscodeType());
    }

    @Test
    public void unlocksWithTheRightPasscode() {
        createNumeric("2580");
        // lockNow makes the next hand-off start the numeric lock screen instead of nothing.
        service.lockNow();

        Intent started = handToService(showAppScreen());
        assertEquals(NumericPasscodeLockActivity.class.getName(), started.getComponent().getClassName());

        NumericPasscodeLockActivity lock = start(NumericPasscodeLockActivity.class);
        typeDigits(lock, "2580");

        assertTrue(lock.isFinishing());
        assertFalse(service.isLockRequired());
    }

    @Test
    public void wrongPasscodesCountTowardTheLimitAndWipeAtIt() {
        // With a limit of 3, the first wrong entry shows the plain message, the second shows the
        // count as 2 of 3, and the third shows the about-to-wipe message while the screen stays
        // open and the wipe waits.
        policy.failCount = 3;
        createNumeric("2580");
        service.lockNow();

        NumericPasscodeLockActivity lock = start(NumericPasscodeLockActivity.class);
        typeDigits(lock, "1111");
        assertEquals(lock.getString(R.string.incorrect_passcode), text(lock, R.id.text_view_pin_error));
        typeDigits(lock, "1112");
        assertEquals(String.format(lock.getString(R.string.incorrect_passcode_with_count), 2, 3), text(lock, R.id.text_view_pin_error));
        typeDigits(lock, "1113");
        assertEquals(lock.getString(R.string.about_to_wipe), text(lock, R.id.text_view_pin_error));
        assertFalse(lock.isFinishing());
        assertFalse(store.wiped);

        // Three seconds of looper time let the wipe run; the stored failure count then reads 0,
        // where -1 would mean the key was missing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(store.wiped);
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("PasscodePreferences", 0)
                .getInt("com.galvonor.passcode.currentFailureCount", -1));
    }

    @Test
    public void warnsBeforeExpiryAndForcesANewPasscodeAfterIt() {
        // Expiry at 10 days falls inside the 15-day alert window, so a freshly created passcode
        // already gets the about-to-expire screen.
        policy.expirationDays = 10;
        policy.alertDays = 15;
        createNumeric("2580");

        Intent started = handToService(showAppScreen());
        assertEquals(PasscodeAboutToExpireActivity.class.getName(), started.getComponent().getClassName());
        PasscodeAboutToExpireActivity warning = start(PasscodeAboutToExpireActivity.class);
        warning.findViewById(R.id.button_passcode_cancel).performClick();
        assertTrue(warning.isFinishing());
        assertNull(handToService(showAppScreen()));

        // the passcode has now expired
        store.passcodeExpiry = System.currentTimeMillis() - 1000;
        // Expiry is moved 1000 ms into the past before unlocking, and the next hand-off starts the
        // expired screen.
        service.unlock();
        started = handToService(showAppScreen());
        assertEquals(PasscodeExpiredActivity.class.getName(), started.getComponent().getClassName());
        PasscodeExpiredActivity expired = start(PasscodeExpiredActivity.class);
        assertTrue(text(expired, R.id.text_view_passcode_reset).length() > 0);
        expired.findViewById(R.id.button_passcode_change).performClick();
        assertTrue(expired.isFinishing());

        started = handToService(showAppScreen());
        assertEquals(CreateNumericPasscodeActivity.class.getName(), started.getComponent().getClassName());
        // Creating a new passcode clears the expired state and replaces the one that verifies.
        createNumeric("3691");
        assertFalse(service.isExpired());
        assertTrue(service.verifyPasscode("3691"));
    }

    @Test
    public void rejectsAPasscodeFromTheHistory() {
        // With a history of 3, reusing "2580" shows the plural message with a count of 3 and keeps
        // the screen open; a new code is accepted and the history grows to 2.
        policy.historyCount = 3;
        createNumeric("2580");

        CreateNumericPasscodeActivity create = start(CreateNumericPasscodeActivity.class);
        typeDigits(create, "2580");
        assertEquals(create.getResources().getQuantityString(R.plurals.invalid_passcode_in_history, 3, 3),
                text(create, R.id.text_view_pin_error));
        assertFalse(create.isFinishing());

        typeDigits(create, "3691");
        typeDigits(create, "3691");
        assertTrue(create.isFinishing());
        assertEquals(2, store.history.size());
    }
}
