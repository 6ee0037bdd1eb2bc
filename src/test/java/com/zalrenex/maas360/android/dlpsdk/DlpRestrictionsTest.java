/*
 * Sets restrictions on a DlpPolicy built fresh for each test over the Robolectric application.
 * Each test then builds a MaaS360SecureActivity or calls MaaS360DLPSDKUtils.createChooser and
 * checks the effect: which clipboard object the activity hands out, what reaches the system
 * clipboard, which packages the chooser offers, where a view intent goes, and the window flags.
 * The Enforce stub decides which restrictions are auto-enforced, and addViewer registers fake
 * resolvers with the shadow package manager.
 */
package com.zalrenex.maas360.android.dlpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.WindowManager;

import com.zalrenex.maas360.copyblocker.CustomClipboardManager;
import com.zalrenex.maas360.sdk.clipboard.ClipboardHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Data protection: copy/paste, export and screenshot restrictions as a MaaS360SecureActivity and
 * the chooser helper (the common library's createSecureFileChooserIntent) apply them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library alone, without the app that starts it
public class DlpRestrictionsTest {

    private Application app;
    private Enforce enforce;
    private DlpPolicy policy;

    @BeforeClass
    public static void skipNativeHelper() {
        // Set in @BeforeClass so it is in place before any test here first touches the SDK
        // classes.
        System.setProperty("skipLoadingUtilsHelper", "true");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        enforce = new Enforce();
        // The policy takes the enforce stub, a null argument and the agent package. Each test
        // changes its settings before building an activity or chooser.
        policy = new DlpPolicy(app, enforce, null, "com.zalrenex.maas360.android.control");
    }

    @Test
    public void copyInSecureActivityUnderRestrictionLeavesOnlyTheBlockedMessage() {
        policy.setRestrictCopyPaste(true);
        ClipboardManager system = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        Activity activity = Robolectric.buildActivity(MaaS360SecureActivity.class).setup().get();

        // Under the restriction, the activity answers CLIPBOARD_SERVICE with the wrapper instead
        // of the platform service taken from the application above.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "quarterly numbers"));

        assertTrue(clipboard instanceof CustomClipboardManager);
        // The copied text does not reach the system clipboard; its primary clip holds the blocked
        // message in its place.
        assertEquals(ClipboardHelper.getBlockedMessage(app),
                system.getPrimaryClip().getItemAt(0).getText().toString());
        // Pasting through the wrapper never hands back the placeholder.
        assertFalse(ClipboardHelper.getBlockedMessage(app).contentEquals(
                clipboard.getPrimaryClip().getItemAt(0).getText()));
    }

    @Test
    public void copyWithoutRestrictionReachesTheSystemClipboard() {
        policy.setRestrictCopyPaste(false);
        ClipboardManager system = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        Activity activity = Robolectric.buildActivity(MaaS360SecureActivity.class).setup().get();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "lunch at noon"));

        assertEquals("lunch at noon", system.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void restrictionNotAutoEnforcedLeavesThePlatformClipboard() {
        // The restriction is on but not auto-enforced, so the activity keeps the platform
        // clipboard.
        enforce.copyPaste = false;
        policy.setRestrictCopyPaste(true);
        Activity activity = Robolectric.buildActivity(MaaS360SecureActivity.class).setup().get();

        Object clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE);

        assertFalse(clipboard instanceof CustomClipboardManager);
    }

    @Test
    public void exportChooserOffersOnlyWhitelistedApps() {
        policy.setRestrictExport(true);
        Set<String> whitelist = new HashSet<String>(Collections.singleton("com.allowed.viewer"));
        policy.setWhitelistedApps(whitelist);
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.parse("content://files/report.pdf"), "application/pdf");
        addViewer(view, "com.allowed.viewer");
        // Two apps resolve the same intent, and only the first is whitelisted.
        addViewer(view, "com.other.viewer");

        Intent chooser = MaaS360DLPSDKUtils.createChooser(app, "Open with", view);

        // The chooser targets the intent bound to the whitelisted package and adds no initial
        // intents, so the other viewer is not offered.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.allowed.viewer", target.getPackage());
        assertNull(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));
    }

    @Test
    public void exportChooserIsNullWhenNoAppIsWhitelisted() {
        policy.setRestrictExport(true);
        policy.setWhitelistedApps(new HashSet<String>());
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.parse("content://files/report.pdf"), "application/pdf");
        addViewer(view, "com.other.viewer");

        // When no whitelisted app can handle the intent there is no chooser at all, and callers
        // get null.
        assertNull(MaaS360DLPSDKUtils.createChooser(app, "Open with", view));
    }

    @Test
    public void viewWithoutDataUnderSecureEditorOpensTheViewer() {
        policy.setSecureEditorEnabled(true);
        Intent view = new Intent(Intent.ACTION_VIEW);
        addViewer(view, "com.other.viewer");
        Activity activity = Robolectric.buildActivity(MaaS360SecureActivity.class).setup().get();

        // The intent carries no data, and it still reaches the viewer with its package intact.
        activity.startActivity(view);

        assertEquals("com.other.viewer", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void screenshotRestrictionMarksTheWindowSecure() {
        policy.setRestrictScreenshot(true);

        Activity activity = Robolectric.buildActivity(MaaS360SecureActivity.class).setup().get();

        // The restriction shows up as the FLAG_SECURE bit in the attributes of the window set up
        // with the activity.
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }

    private void addViewer(Intent intent, String packageName) {
        // A ResolveInfo needs an exported activity with a package and class name. It is registered
        // against the intent passed in, which is the one the test later resolves.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ViewerActivity";
        info.activityInfo.exported = true;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Copy/paste auto-enforcement can be switched through copyPaste. Gateway and rooted-device
     * restrictions are not auto-enforced, and every other restriction is.
     */
    static class Enforce implements PolicyAutoEnforceInfo {
        boolean copyPaste = true;

        @Override
        public boolean shouldAutoEnforceRestrictCopyPaste() {
            return copyPaste;
        }

        @Override
        public boolean shouldAutoEnforceRestrictScreenshot() {
            return true;
        }

        @Override
        public boolean shouldAutoEnforceRestrictExport() {
            return true;
        }

        @Override
        public boolean shouldAutoEnforceEnterpriseGateway() {
            return false;
        }

        @Override
        public boolean shouldAutoEnforceRootedDeviceRestriction() {
            return false;
        }

        @Override
        public boolean shouldAutoEnforceRestrictImport() {
            return true;
        }

        @Override
        public boolean shouldAutoEnforceRestrictPrint() {
            return true;
        }

        @Override
        public boolean shouldAutoEnforceRestrictShare() {
            return true;
        }
    }
}
