/*
 * Calls MaaS360SDK.initSDK with a RecordingListener and a Settings stub. Where an agent is
 * installed, the test then idles the main looper so queued work runs. It checks what the listener
 * recorded, whether the SDK counts as activated, and whether any service connection is still
 * bound. installAgent fakes the agent package at a chosen version code and routes its bind intent
 * to a binder from MaaS360RemoteService.newBinder(), so the SDK's answers come from that binder.
 * The wipe tests also place files in the app's files directory to see whether they survive.
 */
package com.zalrenex.maas360sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.zalrenex.maas360.android.control.ipc.service.MaaS360RemoteService;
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
import com.zalrenex.maas360sdk.external.MaaS360SDK;
import com.zalrenex.maas360sdk.external.SdkEventListener;
import com.zalrenex.maas360sdk.external.SsoEnforcementSettings;

import java.io.File;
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
 * SDK activation as the common library starts it (MaaS360SDK.initSDK with seven arguments),
 * against the MaaS360 agent: absent, too old, or installed on a device that is not enrolled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library alone, without the app that starts it
public class SdkActivationTest {

    /**
     * The package name used both for the fake agent install and for its service component.
     */
    private static final String AGENT = "com.zalrenex.maas360.android.control";

    private Application app;
    private RecordingListener listener;

    @BeforeClass
    public static void skipNativeHelper() {
        // The agent-package signature helper is a native library that does not exist on the JVM;
        // the SDK's own switch keeps it from being loaded.
        System.setProperty("skipLoadingUtilsHelper", "true");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh listener for each test, so recorded results do not carry over.
        listener = new RecordingListener();
    }

    @Test
    public void activationAgainstAgentThatIsNotEnrolledFailsWithItsStatus() throws Exception {
        // Version code 600461000 gets past the version gate, so the tests using it go on to the
        // enrollment answer.
        installAgent(600461000);

        MaaS360SDK.initSDK(app, "app-key", "app-id", listener, new Settings(false), null, 0);
        // Runs what is queued on the main looper, so the connection to the fake agent and the
        // replies it triggers are processed before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MaasStatus.MAAS_NOT_ENROLLED, listener.failedStatus);
        // The description is the status name spelled out.
        assertEquals("MAAS_NOT_ENROLLED", listener.failedDescription);
        assertFalse(listener.activated);
        // A failed activation also leaves the SDK reporting itself as not activated.
        assertFalse(MaaS360SDK.isSDKActivated());
        // The SDK lets go of the agent once the answer is in.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void activationWithoutAgentFailsAsNotInstalled() throws Exception {
        // Nothing is installed and the looper is not idled, so the failure is expected to be in
        // the listener already.
        MaaS360SDK.initSDK(app, "app-key", "app-id", listener, new Settings(false), null, 0);

        assertEquals(MaasStatus.MAAS_NOT_INSTALLED, listener.failedStatus);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void agentOlderThanSupportedIsRefusedWithoutBinding() throws Exception {
        // 600460999, one below the version code used in the other tests, is refused with
        // UNSUPPORTED_MAAS_VERSION and no connection is made.
        installAgent(600460999);

        MaaS360SDK.initSDK(app, "app-key", "app-id", listener, new Settings(false), null, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MaasStatus.UNSUPPORTED_MAAS_VERSION, listener.failedStatus);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void failedAuthenticationWipesAppDataWhenSelectiveWipeIsAutoEnforced() throws Exception {
        installAgent(600461000);
        // The parent of the cache directory is the app's data directory, where logs is looked for
        // after the wipe.
        File dataDir = app.getCacheDir().getParentFile();
        File secret = new File(app.getFilesDir(), "secret.txt");
        assertTrue(secret.createNewFile());

        // Settings(true) auto-enforces selective wipe, so the not-enrolled answer also leads to a
        // wipe with reason AUTH_FAILED.
        MaaS360SDK.initSDK(app, "app-key", "app-id", listener, new Settings(true), null, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LockReason.AUTH_FAILED, listener.wipeReason);
        assertFalse(secret.exists());
        // The SDK's own logs survive the wipe.
        assertTrue(new File(dataDir, "logs").exists());
        // The activation failure is reported as well as the wipe.
        assertEquals(MaasStatus.MAAS_NOT_ENROLLED, listener.failedStatus);
    }

    @Test
    public void notEnrolledWithoutAutoEnforcedWipeKeepsAppData() throws Exception {
        installAgent(600461000);
        File kept = new File(app.getFilesDir(), "kept.txt");
        assertTrue(kept.createNewFile());

        MaaS360SDK.initSDK(app, "app-key", "app-id", listener, new Settings(false), null, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // With the same agent answer but wipe not auto-enforced, onSelectiveWipeApplied is not
        // called and the file stays.
        assertNull(listener.wipeReason);
        assertTrue(kept.exists());
    }

    private void installAgent(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = AGENT;
        // versionCode and versionName carry the same digits, so either one yields the value the
        // version tests vary.
        info.versionCode = versionCode;
        info.versionName = String.valueOf(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = AGENT;
        shadowOf(app.getPackageManager()).installPackage(info);

        // The shadow application returns this binder only for a bind intent equal to this one,
        // with the same action and component.
        Intent bind = new Intent("com.zalrenex.maas360.android.control.InvokeMaaS360RemoteService");
        ComponentName component = new ComponentName(AGENT,
                "com.zalrenex.maas360.android.control.ipc.service.MaaS360RemoteService");
        bind.setComponent(component);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component,
                MaaS360RemoteService.newBinder());
    }

    /**
     * Only selective wipe varies between instances. SSO and the data restrictions are
     * auto-enforced, while the gateway and rooted-device restrictions are not.
     */
    static class Settings implements SsoEnforcementSettings {
        private final boolean wipe;

        Settings(boolean wipe) {
            this.wipe = wipe;
        }

        @Override
        public boolean shouldAutoEnforceSSO() {
            return true;
        }

        @Override
        public boolean shouldAutoEnforceSelectiveWipe() {
            return wipe;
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
     * Keeps the activation outcome, the last failure status and description, and the wipe reason.
     * The other callbacks append a short name to events in the order they arrive.
     */
    static class RecordingListener implements SdkEventListener {
        boolean activated;
        MaasStatus failedStatus;
        String failedDescription;
        LockReason wipeReason;
        final List<String> events = new ArrayList<String>();

        @Override
        public void onActivationSuccess() {
            activated = true;
        }

        @Override
        public void onActivationFailed(MaasStatus reason, String description) {
            failedStatus = reason;
            failedDescription = description;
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
            wipeReason = reason;
        }
    }
}
