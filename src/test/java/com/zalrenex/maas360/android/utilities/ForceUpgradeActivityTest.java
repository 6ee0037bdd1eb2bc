/*
 * Starts ForceUpgradeActivity from an intent carrying the allow-cancel, pure-soft-block and
 * optional message extras. Each test then drives the spinner listener, the upgrade button or the
 * back key directly. Results are read from the activity's shared preferences, isFinishing, the
 * broadcasts recorded by the shadow application, and the shadowed WebView and toast.
 */
package com.zalrenex.maas360.android.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Spinner;

import com.pelrara.android.common.R;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The force-upgrade screen: the user may postpone a soft block, never a hard one, and is sent to
 * the Play Store to upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class ForceUpgradeActivityTest {

    private Application app;

    @BeforeClass
    public static void skipNativeHelper() {
        System.setProperty("skipLoadingUtilsHelper", "true");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void postponingSoftBlockByThreeDaysIsRememberedAndClosesTheScreen() {
        ForceUpgradeActivity activity = launch(true, true, null);
        Spinner spinner = activity.findViewById(R.id.prompt_after_days_spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(4, spinner.getAdapter().getCount());
        assertEquals("Remind me in 3 days", spinner.getAdapter().getItem(2));

        // Taken before the selection, so the stored last-view time must be no earlier than this.
        long before = System.currentTimeMillis();
        // Calls the listener directly at position 2 with a null view. The activity stores 3 days
        // as 3 * 86,400,000 = 259,200,000 ms.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 2, 2);

        SharedPreferences prefs = prefs();
        assertEquals(TimeUnit.DAYS.toMillis(3), prefs.getLong(ForceUpgradeActivity.NEXT_PROMPT_INTERVAL, 0));
        assertTrue(prefs.getLong(ForceUpgradeActivity.LAST_VIEWED_FORCED_UPGRADE_ACTIVITY, 0) >= before);
        // The same key that travels as an intent extra is written to the preferences as true.
        assertTrue(prefs.getBoolean(ForceUpgradeActivity.PURE_SOFT_BLOCK_MODE, false));
        assertTrue(activity.isFinishing());
        // Closing the screen comes with the cancel action broadcast.
        assertTrue(cancelBroadcastSent());
    }

    @Test
    public void firstSpinnerEntryOnlyRecordsTheDefaultAndKeepsTheScreen() {
        ForceUpgradeActivity activity = launch(true, true, null);
        Spinner spinner = activity.findViewById(R.id.prompt_after_days_spinner);

        // Position 0 only writes DEFAULT_NEXT_INTERVAL_VALUE. The screen stays open and no cancel
        // broadcast goes out.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 0, 0);

        assertEquals(ForceUpgradeActivity.DEFAULT_NEXT_INTERVAL_VALUE,
                prefs().getLong(ForceUpgradeActivity.NEXT_PROMPT_INTERVAL, 0));
        assertFalse(activity.isFinishing());
        assertFalse(cancelBroadcastSent());
    }

    @Test
    public void softBlockThatIsNotPurePostponesByHours() {
        // Outside pure soft-block mode the entries count hours, so position 1 stores 3 * 3,600,000
        // = 10,800,000 ms.
        ForceUpgradeActivity activity = launch(true, false, null);
        Spinner spinner = activity.findViewById(R.id.prompt_after_days_spinner);
        assertEquals("Remind me in 3 hours", spinner.getAdapter().getItem(1));

        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);

        assertEquals(TimeUnit.HOURS.toMillis(3), prefs().getLong(ForceUpgradeActivity.NEXT_PROMPT_INTERVAL, 0));
    }

    @Test
    public void hardBlockCannotBePostponedOrLeft() {
        ForceUpgradeActivity activity = launch(false, false, null);
        Spinner spinner = activity.findViewById(R.id.prompt_after_days_spinner);

        assertEquals(View.GONE, spinner.getVisibility());
        activity.onBackPressed();

        assertFalse(activity.isFinishing());
        assertFalse(cancelBroadcastSent());
        WebView message = activity.findViewById(R.id.upgrade_msg_webview);
        // With no message extra, the WebView is loaded with the block_app_to_upgrade text through
        // loadDataWithBaseURL.
        assertTrue(shadowOf(message).getLastLoadDataWithBaseURL().data
                .contains(app.getString(R.string.block_app_to_upgrade)));
    }

    @Test
    public void upgradeButtonOpensThisAppsPlayStorePage() {
        ForceUpgradeActivity activity = launch(false, false, null);
        Button upgrade = activity.findViewById(R.id.go_to_playstore_link);

        upgrade.performClick();

        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link names this application's own package.
        assertEquals("market://details?id=" + app.getPackageName(), market.getData().toString());
    }

    @Test
    public void withoutPlayStoreTheHardBlockBecomesLeavable() {
        // Makes Robolectric check started intents against installed activities, so the market
        // intent finds no handler.
        shadowOf(app).checkActivities(true);
        ForceUpgradeActivity activity = launch(false, false, null);
        Button upgrade = activity.findViewById(R.id.go_to_playstore_link);

        upgrade.performClick();
        // The failed start shows the playstore_not_available toast, and after that a back press
        // closes even the hard block.
        assertEquals(app.getString(R.string.playstore_not_available), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertTrue(cancelBroadcastSent());
    }

    @Test
    public void messageFromTheAgentReplacesTheDefaultText() {
        String html = "<html><body>Version 9 is required</body></html>";
        // The message extra is Base64 text. The activity decodes it and loads the HTML unchanged.
        String encoded = Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

        ForceUpgradeActivity activity = launch(true, true, encoded);

        WebView message = activity.findViewById(R.id.upgrade_msg_webview);
        assertEquals(html, shadowOf(message).getLastLoadDataWithBaseURL().data);
    }

    private ForceUpgradeActivity launch(boolean allowCancel, boolean pureSoftBlock, String message) {
        Intent intent = new Intent(app, ForceUpgradeActivity.class);
        intent.putExtra(ForceUpgradeActivity.ALLOW_CANCEL, allowCancel);
        intent.putExtra(ForceUpgradeActivity.PURE_SOFT_BLOCK_MODE, pureSoftBlock);
        // The extra is only put when the message is non-null, so the other tests exercise the
        // default text.
        if (message != null) {
            intent.putExtra(ForceUpgradeActivity.UPGRADE_MSG, message);
        }
        return Robolectric.buildActivity(ForceUpgradeActivity.class, intent).setup().get();
    }

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return app.getSharedPreferences(ForceUpgradeActivity.FORCE_UPGRADE_SHARED_PREF, 0);
    }

    private boolean cancelBroadcastSent() {
        // Returns true if any recorded broadcast carries the cancel action; other broadcasts are
        // ignored.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent intent : sent) {
            if (ForceUpgradeActivity.FORCE_UPGRADE_DIALOG_CANCEL_ACTION.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
