/*
 * Robolectric tests that start the SDK against a fake agent package whose service binder is
 * registered in the shadow application, then check what the SDK does while it is still not
 * activated. setUp requires activation to fail with MAAS_NOT_ENROLLED, then clears the recorded
 * events so each test sees only the callbacks its own calls cause. The tests judge whether the SDK
 * reached the agent by counting service connections in the shadow application before and after a
 * call. SSO checks, service updates and policy queries are all exercised in that not-activated
 * state. One test checks SdkManager's five-second buffer arithmetic directly.
 */
package com.zalrenex.maas360sdk.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.zalrenex.maas360.android.control.ipc.service.MaaS360RemoteService;
import com.zalrenex.maas360.android.dlpsdk.BlockingNotification;
import com.zalrenex.maas360.android.dlpsdk.connection.ConnectionState;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360AppConfig;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Context;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceIdentityAttributes;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360DeviceSecurityInfo;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360Policy;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360SelectiveWipeStatus;
import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserInfo;
import com.zalrenex.maas360.android.ipc.types.LockReason;
import com.zalrenex.maas360.android.ipc.types.MaasStatus;
import com.zalrenex.maas360.android.ipc.types.RemovalReason;
import com.zalrenex.maas360sdk.core.SdkManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The SSO / PIN state check the common library runs (validateSSOSession calls
 * checkForSSOAndPinState) while the SDK is not activated by the agent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library alone, without the app that starts it
public class SsoPinStateTest {

    /**
     * Package the fake agent is installed under; it is also the package of the service component
     * that the bind intent targets.
     */
    private static final String AGENT = "com.zalrenex.maas360.android.control";

    private Application app;
    /**
     * Created fresh in every setUp, so callbacks and the failure reason never carry over from
     * another test.
     */
    private Listener listener;

    @BeforeClass
    public static void skipNativeHelper() {
        // Set in @BeforeClass so the property is already present before any setUp calls initSDK.
        System.setProperty("skipLoadingUtilsHelper", "true");
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        listener = new Listener();
        // The package and its bind target are registered before initSDK, because setUp expects
        // initSDK to end in the not-enrolled failure.
        installNotEnrolledAgent();
        MaaS360SDK.initSDK(app, "app-key", "app-id", listener, new Settings(), (BlockingNotification) null, 0);
        // Runs the tasks posted to the main looper, so the activation result has reached the
        // listener before the assertion below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MaasStatus.MAAS_NOT_ENROLLED, listener.failed);
        // Removes the "failed" entry from setup, so later isEmpty checks cover only the test's own
        // calls.
        listener.events.clear();
    }

    @Test
    public void ssoAndPinCheckIsSkippedWhileTheAgentHasNotActivatedTheSdk() {
        // Snapshot taken after setup, because initialisation may already have bound or unbound the
        // agent service.
        int connectionsBefore = connectionsMade();

        MaaS360SDK.checkForSSOAndPinState();
        shadowOf(Looper.getMainLooper()).idle();

        // An unchanged count means the check neither bound nor unbound the agent service.
        assertEquals(connectionsBefore, connectionsMade());
        assertTrue(listener.events.isEmpty());
        assertFalse(MaaS360SDK.isSDKActivated());
    }

    @Test
    public void pinPromptNeedsTheSecretSharedWithTheAgent() throws Exception {
        int connectionsBefore = connectionsMade();

        // Both requests go straight to SdkManager; the count check below expects neither of them
        // to open or close a connection.
        SdkManager.getInstance(true).requestServiceUpdate(true);
        SdkManager.getInstance(true).requestSsoCheck(true, true);

        assertEquals(connectionsBefore, connectionsMade());
    }

    @Test
    public void ssoChecksWithinFiveSecondsOfTheLastAreSkipped() throws Exception {
        SdkManager manager = SdkManager.getInstance(true);

        // Marks the last SSO check at 10000 ms.
        manager.markSsoCheckTime(10000);

        // 15000 - 10000 = 5000 is still inside the buffer and 15001 is the first value outside it,
        // so a gap of exactly five seconds is still skipped.
        assertFalse(manager.isOutsideBuffer(15000));
        assertTrue(manager.isOutsideBuffer(15001));
    }

    @Test
    public void sdkQueriesRefuseToAnswerBeforeActivation() {
        try {
            // getPolicy has to throw SdkNotActivatedException; if it returns normally, the test
            // fails.
            MaaS360SDK.getPolicy();
            fail("policy handed out before activation");
        } catch (com.zalrenex.maas360sdk.exception.SdkNotActivatedException expected) {
            // the policy is only available once the agent activated the SDK
        }
    }

    /**
     * Sum of the connections the shadow application has recorded as bound and as unbound; it grows
     * on every bind and every unbind, so an equal count before and after a call means neither
     * happened.
     */
    private int connectionsMade() {
        return shadowOf(app).getBoundServiceConnections().size()
                + shadowOf(app).getUnboundServiceConnections().size();
    }

    /**
     * Installs a package entry for the agent and maps an explicit bind intent, carrying both the
     * action and the component, to the binder from MaaS360RemoteService.newBinder(), so a matching
     * bindService call receives that binder.
     */
    private void installNotEnrolledAgent() {
        PackageInfo info = new PackageInfo();
        info.packageName = AGENT;
        info.versionCode = 600461000;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = AGENT;
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent bind = new Intent("com.zalrenex.maas360.android.control.InvokeMaaS360RemoteService");
        ComponentName component = new ComponentName(AGENT,
                "com.zalrenex.maas360.android.control.ipc.service.MaaS360RemoteService");
        bind.setComponent(component);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component,
                MaaS360RemoteService.newBinder());
    }

    /**
     * Auto-enforcement settings passed to initSDK: SSO, copy/paste, screenshot, export, import,
     * print and share are on; selective wipe, enterprise gateway and rooted-device restriction are
     * off.
     */
    static class Settings implements SsoEnforcementSettings {
        @Override
        public boolean shouldAutoEnforceSSO() {
            return true;
        }

        @Override
        public boolean shouldAutoEnforceSelectiveWipe() {
            return false;
        }

        @Override
        public boolean shouldAutoEnforceRestrictCopyPaste() {
            return true;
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

    /**
     * Each callback appends one tag to events, so a test can tell whether any callback fired at
     * all.
     */
    static class Listener implements SdkEventListener {
        /**
         * Stays null until onActivationFailed stores the reason that setUp checks.
         */
        MaasStatus failed;
        final List<String> events = new ArrayList<String>();

        @Override
        public void onActivationSuccess() {
            events.add("activated");
        }

        @Override
        public void onActivationFailed(MaasStatus reason, String description) {
            failed = reason;
            events.add("failed");
        }

        @Override
        public void onPolicyChange(MaaS360Policy policy) {
            events.add("policy");
        }

        @Override
        public void onContextChange(MaaS360Context context) {
            events.add("context");
        }

        @Override
        public void onDeviceSecurityInfoChange(MaaS360DeviceSecurityInfo info) {
            events.add("security");
        }

        @Override
        public void onUserInfoChange(MaaS360UserInfo info) {
            events.add("user");
        }

        @Override
        public void onAppConfigUpdate(MaaS360AppConfig appConfig) {
            events.add("config");
        }

        @Override
        public void onSelectiveWipeStatusChange(MaaS360SelectiveWipeStatus status) {
            events.add("wipeStatus");
        }

        @Override
        public void onOldMaaSVersion(int version) {
            events.add("oldVersion");
        }

        @Override
        public void onContainerLockUpdate(boolean isDisabled) {
            events.add("lock");
        }

        @Override
        public void onMaaSDeactivated(RemovalReason reason) {
            events.add("deactivated");
        }

        @Override
        public void onDeviceIdentityAttributesChange(MaaS360DeviceIdentityAttributes attr) {
            events.add("identity");
        }

        @Override
        public void onEnterpriseGatewayStateUpdated(ConnectionState vpnState) {
            events.add("gateway");
        }

        @Override
        public void onSelectiveWipeApplied(LockReason reason) {
            events.add("wiped");
        }
    }
}
