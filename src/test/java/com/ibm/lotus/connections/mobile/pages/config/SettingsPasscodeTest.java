/*
 * Drives the app passcode under a policy served by the stub server. The app puts a create screen
 * in front of Settings for the first passcode, the lock screen counts a wrong entry and resets the
 * count on the right one, and the Settings row replaces the passcode only after the current one is
 * given. The helpers build each screen with Robolectric and drain the main looper, take the next
 * started intent off the shadow and open it, and press keypad buttons digit by digit. Each test
 * starts signed in as ann and loads the policy before any passcode screen is expected.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galvonor.passcode.PasscodeInfo;
import com.galvonor.passcode.PasscodeService;
import com.galvonor.passcode.activities.CreateNumericPasscodeActivity;
import com.galvonor.passcode.activities.NumericPasscodeLockActivity;
import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.support.accounts.PasscodeManager;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.server.CollaborationServer;

/**
 * The app passcode under the policy the server sends with its mobile configuration: the app asks
 * for a new passcode, locks and unlocks with it (a wrong one is counted), and the passcode is
 * changed from the Settings row, where one still in the history is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPasscodeTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = new CollaborationServer();
        server.start();
        RunningApp.signedIn(server.getUrl(), "ann");
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    /** The server's administrator sets the app passcode policy; the app loads it as after sign-in. */
    private void serverPolicy(int history) throws Exception {
        // Capabilities are set before the load. The served JSON then gives a numeric passcode of
        // at least 4 digits, the given history length and a WipeFailures of 5, and the load must
        // report true or the test stops here.
        ServerConfig config = ServerConfig.getCurrentInstance();
        config.setCapabilities("1");
        RunningApp.put(server, "/homepage/MobileConfiguration", "application/json",
                "{\"AppPassword\":{\"Type\":\"Numeric\",\"MinLength\":4,\"History\":" + history
                        + ",\"WipeFailures\":5}}");
        assertTrue(config.loadMobileConfiguration(false, false));
    }

    /**
     * Builds the activity through its setup lifecycle, then runs everything posted to the main
     * looper, so a screen it starts is already queued when the caller looks.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The settings list, opened as the drawer's Settings row opens it. */
    private SettingsActivity openSettings() {
        return open(SettingsActivity.class, new Intent(app, SettingsActivity.class));
    }

    /** The passcode screen the app started in front of the given screen. */
    private static <T extends Activity> T passcodeScreen(Activity over, Class<T> expected) {
        // Idles first so that a start posted by the screen below is queued. The next started
        // intent is then removed from the queue, checked to name the expected class, and used to
        // build that screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(over).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return open(expected, started);
    }

    private static void type(Activity screen, String digits) {
        // The array is indexed by digit, so the character '5' gives '5' - '0' = 5 and presses
        // pin_btn5. Only digits may be passed: any other character indexes outside the array and
        // throws.
        int[] keys = {com.galvonor.passcode.R.id.pin_btn0, com.galvonor.passcode.R.id.pin_btn1,
                com.galvonor.passcode.R.id.pin_btn2, com.galvonor.passcode.R.id.pin_btn3,
                com.galvonor.passcode.R.id.pin_btn4, com.galvonor.passcode.R.id.pin_btn5,
                com.galvonor.passcode.R.id.pin_btn6, com.galvonor.passcode.R.id.pin_btn7,
                com.galvonor.passcode.R.id.pin_btn8, com.galvonor.passcode.R.id.pin_btn9};
        for (char c : digits.toCharArray()) {
            screen.findViewById(keys[c - '0']).performClick();
        }
        // Advances the main looper's clock by 200 ms after the last key, so work the keypad
        // schedules with a delay of up to that time has run before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static String error(Activity screen) {
        return ((TextView) screen.findViewById(com.galvonor.passcode.R.id.text_view_pin_error)).getText().toString();
    }

    /**
     * The create screen must be the next one started over the given screen. The same code is typed
     * twice, to enter and then confirm it, after which the screen must be finishing.
     */
    private void create(Activity over, String code) {
        CreateNumericPasscodeActivity create = passcodeScreen(over, CreateNumericPasscodeActivity.class);
        type(create, code);
        type(create, code);
        assertTrue(create.isFinishing());
    }

    @Test
    public void passcodeIsCreatedUnlockedAndChangedFromSettings() throws Exception {
        // A history of 3, the same count the refusal message below is formatted with.
        serverPolicy(3);

        // the first screen shown asks for a new passcode
        create(openSettings(), "2580");
        assertTrue(PasscodeService.getInstance().verifyPasscode("2580"));

        // locked again: a wrong passcode is counted, the right one unlocks
        PasscodeService.getInstance().lockNow();
        // After lockNow, the next screen opened starts the lock screen in front of itself.
        NumericPasscodeLockActivity lock = passcodeScreen(openSettings(), NumericPasscodeLockActivity.class);
        type(lock, "1111");
        assertEquals(lock.getString(com.galvonor.passcode.R.string.incorrect_passcode), error(lock));
        // One wrong entry counts one failure, and the right entry then finishes the lock screen
        // and resets the count to 0.
        assertEquals(1, PasscodeManager.getFailedAttemptCount());
        type(lock, "2580");
        assertTrue(lock.isFinishing());
        assertEquals(0, PasscodeManager.getFailedAttemptCount());

        // Settings: Change passcode asks for the current one, then for a new one
        SettingsActivity settings = openSettings();
        ListView list = settings.findViewById(android.R.id.list);
        // -1 marks no match. The loop keeps the last row labelled Change passcode, and the assert
        // below fails if there is none.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView view = (TextView) list.getAdapter().getView(i, null, list);
            if (view.getText().toString().equals(app.getString(R.string.change_passcode))) {
                row = i;
            }
        }
        assertTrue("a Change passcode row", row >= 0);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        Intent asked = shadowOf(settings).getNextStartedActivity();
        assertEquals(NumericPasscodeLockActivity.class.getName(), asked.getComponent().getClassName());
        lock = open(NumericPasscodeLockActivity.class, asked);
        type(lock, "2580");
        assertTrue(lock.isFinishing());
        // The lock screen's OK result is handed back to Settings by hand, as a finished child
        // would return it, and that result makes Settings start the create screen.
        shadowOf(settings).receiveResult(asked, Activity.RESULT_OK, null);

        CreateNumericPasscodeActivity create = passcodeScreen(settings, CreateNumericPasscodeActivity.class);
        type(create, "2580");
        // The current code is still in the history of 3, so the plural message for 3 is shown and
        // the screen stays open. A code not in the history then goes through enter and confirm.
        assertEquals(create.getResources().getQuantityString(
                com.galvonor.passcode.R.plurals.invalid_passcode_in_history, 3, 3), error(create));
        assertFalse(create.isFinishing());
        type(create, "3691");
        type(create, "3691");
        assertTrue(create.isFinishing());
        // After the change, only the new code verifies.
        assertTrue(PasscodeService.getInstance().verifyPasscode("3691"));
        assertFalse(PasscodeService.getInstance().verifyPasscode("2580"));
    }

    /** The configuration loaded again (as its refresh does) leaves the pending auto-lock in force. */
    @Test
    public void autoLockStillComesAfterTheConfigurationIsLoadedAgain() throws Exception {
        // This policy has an Autolock of 1 and no history, and a first passcode is created under
        // it before the check proper.
        ServerConfig config = ServerConfig.getCurrentInstance();
        config.setCapabilities("1");
        RunningApp.put(server, "/homepage/MobileConfiguration", "application/json",
                "{\"AppPassword\":{\"Type\":\"Numeric\",\"MinLength\":4,\"Autolock\":1}}");
        assertTrue(config.loadMobileConfiguration(false, false));
        create(openSettings(), "2580");

        // the user's last touch was nearly the policy's minute ago
        SettingsActivity settings = openSettings();
        // The auto-lock expiration is set 500 ms ahead and the configuration is loaded again,
        // which must not cancel the pending lock. The test waits until Settings has started
        // something and checks that it is the lock screen.
        PasscodeManager.setAutoLockExpirationTime(System.currentTimeMillis() + 500);
        assertTrue(config.loadMobileConfiguration(false, false));
        RunningApp.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        passcodeScreen(settings, NumericPasscodeLockActivity.class);
    }

    @Test
    public void onlyTheLastPasscodesOfThePolicysHistoryAreRefused() throws Exception {
        serverPolicy(2);
        PasscodeService service = PasscodeService.getInstance();
        // Three passcodes are created in order, each with info built from it under the current
        // configuration, so with a history of two only the last two are remembered.
        for (String code : new String[] {"1397", "2648", "3175"}) {
            service.createPasscode(code, PasscodeInfo.fromPasscode(code, service.getConfiguration()));
        }
        // the oldest fell out of the history of two and may be used again
        assertNull(service.getPasscodeError("1397", PasscodeInfo.fromPasscode("1397", service.getConfiguration())));
        // A non-null error means the code is refused, which holds for both of the last two.
        assertNotNull(service.getPasscodeError("2648", PasscodeInfo.fromPasscode("2648", service.getConfiguration())));
        assertNotNull(service.getPasscodeError("3175", PasscodeInfo.fromPasscode("3175", service.getConfiguration())));
    }
}
