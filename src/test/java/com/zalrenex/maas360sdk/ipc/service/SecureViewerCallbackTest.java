/*
 * Tests for the secure viewer callback path: the receiver's onReceive turns a callback intent into
 * a new-task intent for MaaS360SecureViewerCallbackProxyActivity, keeping its action and data. The
 * activity is then created from that intent, acts on the action in its creation and finishes. A
 * save with no activated SDK shows an "Error" toast and starts nothing. An unknown action finishes
 * silently, and a share under a policy that enforces nothing, with nothing to handle it, shows a
 * "no application" toast.
 */
package com.zalrenex.maas360sdk.ipc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.zalrenex.maas360.android.dlpsdk.DlpPolicy;
import com.zalrenex.maas360.android.dlpsdk.PolicyAutoEnforceInfo;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Callbacks from the MaaS360 secure viewer: the receiver hands them to the proxy activity, which
 * acts on them through the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureViewerCallbackTest {

    /**
     * Used both as the action the receiver gets and as the action expected on the forwarded
     * intent.
     */
    private static final String SAVE = "com.zalrenex.maas360.android.secureviewer.SAVE_TO_DOCSTORE";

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
    public void saveCallbackReachesProxyActivityAndFailsSafelyWithoutActiveSdk() {
        Intent callback = new Intent(SAVE, Uri.parse("content://viewer/docs/plan.docx"));

        // The receiver is called directly with the application context; no broadcast is sent.
        new MaaS360SecureViewerCallbackReceiver().onReceive(app, callback);

        // getNextStartedActivity removes the intent from the shadow queue, so the later assertNull
        // shows the proxy activity started nothing further.
        Intent forwarded = shadowOf(app).getNextStartedActivity();
        assertEquals(MaaS360SecureViewerCallbackProxyActivity.class.getName(),
                forwarded.getComponent().getClassName());
        assertEquals(SAVE, forwarded.getAction());
        assertEquals(callback.getData(), forwarded.getData());
        // An activity started from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which is
        // why the receiver has to set it.
        assertTrue((forwarded.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // create() runs onCreate with the forwarded intent, and that is where the callback is
        // handled.
        ActivityController<MaaS360SecureViewerCallbackProxyActivity> controller =
                Robolectric.buildActivity(MaaS360SecureViewerCallbackProxyActivity.class, forwarded).create();

        // Without an activated SDK nothing is handed to the doc store: the user sees an error.
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void unknownCallbackIsIgnoredAndClosesTheProxy() {
        Intent unknown = new Intent("com.zalrenex.maas360.android.secureviewer.PRINT");

        MaaS360SecureViewerCallbackProxyActivity activity =
                Robolectric.buildActivity(MaaS360SecureViewerCallbackProxyActivity.class, unknown).create().get();

        assertTrue(activity.isFinishing());
        // No toast at all is shown for an action the activity does not handle.
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void shareCallbackWithNoAppToShareWithClosesTheProxy() {
        // A data-protection policy that auto-enforces no restriction, so sharing is not filtered.
        new DlpPolicy(app, (PolicyAutoEnforceInfo) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PolicyAutoEnforceInfo.class}, (proxy, method, args) -> false), null, null);
        // No app in the test environment is registered to handle the share, and the toast asserted
        // below reports exactly that.
        Intent share = new Intent("com.zalrenex.maas360.android.secureviewer.SHAREFILE",
                Uri.parse("content://viewer/docs/plan.docx"));

        MaaS360SecureViewerCallbackProxyActivity activity =
                Robolectric.buildActivity(MaaS360SecureViewerCallbackProxyActivity.class, share).create().get();

        assertEquals("No application found to perform this action", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
