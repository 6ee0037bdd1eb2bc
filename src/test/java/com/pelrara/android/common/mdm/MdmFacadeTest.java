package com.pelrara.android.common.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.pelrara.android.common.mdm.consumer.MDMListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The MDM policy facade as the app's Application drives it: applicationInit, a listener for
 * operations, block providers registered with BlockHandler and the policy checks the pages ask.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library alone, without the app that starts it
public class MdmFacadeTest {

    static {
        // MDM loads the MaaS360 provider, whose SDK would load its native helper library; there is
        // none on the JVM.
        System.setProperty("skipLoadingUtilsHelper", "true");
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordingListener listener = new RecordingListener();
    private final List<AbstractBasicBlockProvider> providers = new ArrayList<AbstractBasicBlockProvider>();

    @Before
    public void setUp() {
        MDM.instance().applicationInit(app);
        MDM.instance().addMDMListener(listener);
    }

    @After
    public void tearDown() {
        for (AbstractBasicBlockProvider provider : providers) {
            provider.close();
        }
        MDM.instance().removeMDMListener(listener);
    }

    private BasicBlockProvider registered(BlockHandler.BlockProviderType type) {
        BasicBlockProvider provider = new BasicBlockProvider();
        BlockHandler.getInstance().register(provider, type);
        providers.add(provider);
        return provider;
    }

    @Test
    public void withoutAnAgentTheDefaultProviderAllowsEverything() {
        MDM mdm = MDM.instance();

        // The MaaS360 provider finds no agent installed and finishes its initialization.
        assertTrue(mdm.waitForInit(10000));
        assertFalse(mdm.isMDMManaged());
        assertTrue(mdm.isMdmIsExportAllowed());
        assertTrue(mdm.isMdmIsCopyPasteAllowed());
        assertTrue(mdm.isMdmIsScreenShotAllowed());
        assertFalse(mdm.trustedApplicationsOnly(app));
        assertEquals("Device management", mdm.getMdmManagingPackageLabel(app));
    }

    @Test
    public void blockingSendsDisableAccessWithTheMessage() {
        BasicBlockProvider loading = registered(BlockHandler.BlockProviderType.GLOBAL_INFO);

        assertTrue(loading.blockAccess("Loading"));

        assertEquals("DisableAccess", listener.operation);
        assertEquals("Loading", listener.arguments.getString("Message"));
    }

    @Test
    public void aHigherPrecedenceBlockKeepsALowerOneFromTakingOver() {
        BasicBlockProvider global = registered(BlockHandler.BlockProviderType.GLOBAL);
        BasicBlockProvider info = registered(BlockHandler.BlockProviderType.GLOBAL_INFO);

        assertTrue(global.blockAccess("Wiped"));
        assertFalse(info.blockAccess("Loading"));
        assertEquals("Wiped", listener.arguments.getString("Message"));

        // When the holder unblocks, the remaining blocked provider blocks again.
        global.unblockAccess();
        assertEquals("DisableAccess", listener.operation);
        assertEquals("Loading", listener.arguments.getString("Message"));
    }

    private static class RecordingListener implements MDMListener {
        String operation;
        Bundle arguments;

        @Override
        public Pair<Boolean, String> handleConfig(Context ctx, Bundle config) {
            return new Pair<Boolean, String>(true, null);
        }

        @Override
        public Pair<Integer, String> handleOperation(Context ctx, String profileName, Bundle config, Bundle newConfig) {
            if ("InitializationComplete".equals(profileName)) {
                // the provider's initialization ends on its own thread, at any point of a test
                return new Pair<Integer, String>(0, null);
            }
            operation = profileName;
            arguments = config;
            return new Pair<Integer, String>(0, null);
        }

        @Override
        public void onAllowAccessChanged(Context ctx, boolean allowAccess) {
        }
    }
}
