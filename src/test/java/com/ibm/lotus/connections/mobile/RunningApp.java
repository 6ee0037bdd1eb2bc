package com.ibm.lotus.connections.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.admin.DeviceAdministration;
import com.ibm.lotus.connections.mobile.coachmarks.CoachmarkManager;
import com.ibm.lotus.connections.mobile.db.LocalStoreHelper;
import com.ibm.lotus.connections.mobile.host.RunningServices;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.DeviceSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.AppPreferences;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.mdm.MDM;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowStatFs;

import stubs.server.CollaborationServer;

/**
 * Test support: the app as Robolectric starts it from the manifest (ConnectionsApplication), with the
 * host acting as a device where the app relies on it (package host), run until its initialization
 * is done, and shut down again so that the next test starts clean.
 */
public final class RunningApp {

    private RunningApp() {
    }

    /** Runs the main looper until the app's initialization (posted by the MDM layer) is done. */
    public static ConnectionsApplication start() throws InterruptedException {
        final ConnectionsApplication app = ConnectionsApplication.getInstance();
        actAsADevice(app);
        forgetProcessSingletons();
        waitFor(() -> MDM.instance().isInitComplete());
        if (!app.isInitialized()) {
            // The MDM layer reports "init complete" to its listeners once per process; the app
            // of a later test in the same JVM gets the report as a new process would.
            app.handleOperation(app, "InitializationComplete", null, null);
        }
        waitFor(() -> app.isInitialized());
        // the HTTP layer is set up on a background thread
        for (int i = 0; i < 200 && HttpManager.getInstance() == null; i++) {
            Thread.sleep(25);
        }
        assertTrue("HTTP layer ready", HttpManager.getInstance() != null);
        return app;
    }

    /**
     * What a device has and Robolectric lacks (the rest is in the host package's shadows): the
     * package is signed (with a key of this process, as a developer's build is) and the storage
     * reports the machine's free space.
     */
    private static void actAsADevice(ConnectionsApplication app) {
        byte[] key = new byte[256];
        new SecureRandom().nextBytes(key);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] { new Signature(key) };
        long blocks = Math.min(Integer.MAX_VALUE, new File(System.getProperty("java.io.tmpdir")).getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats("/", (int) blocks, (int) blocks, (int) blocks);
    }

    /** Adds an account for the given server and user and makes it the active one. */
    public static Account signedIn(String url, String user) {
        Account account = new Account();
        account.setUrl(url);
        account.setUsername(user);
        account.setAccountName(user);
        AccountManager2.addAccount(account);
        assertTrue(AccountManager2.setActiveAccount(account));
        return account;
    }

    /**
     * Runs the main looper until the condition holds (results come back through handlers): 1200 turns,
     * and on a loaded machine, whose background work runs slower, 60 s of real time at least.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + java.time.Duration.ofSeconds(60).toNanos();
        for (int i = 0; (i < 1200 || System.nanoTime() < end) && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Stores a resource on the stand-in server, as the server's administrator would. */
    public static void put(CollaborationServer server, String path, String contentType, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(c.getResponseCode() == 200);
        c.disconnect();
    }

    private static void forget(Class<?> holder, String field) {
        try {
            Field f = holder.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Removes every account and lets go of the app's database and HTTP client (what the app's
     * onTerminate does, without stopping the process-wide logger that later tests still use).
     */
    public static void stop() {
        // a loader's query still running ends while the store is open: its result, posted to this
        // test's main looper, goes with it, as a process's pending work ends with the process
        java.util.concurrent.ThreadPoolExecutor loads;
        try {
            Field pool = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
            pool.setAccessible(true);
            loads = (java.util.concurrent.ThreadPoolExecutor) pool.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        whileBusy(() -> loads.getActiveCount() > 0 || !loads.getQueue().isEmpty());
        RunningServices.stopAll();
        // the services' pools end the tasks they are running before the next test's app starts (a
        // device's process ends with its threads)
        whileBusy(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey().getName().matches("(Edit|Data)Service-\\d+")
                && java.util.Arrays.stream(t.getValue()).noneMatch(f -> f.getMethodName().equals("getTask"))));
        Account[] accounts = AccountManager2.loadAccounts();
        if (accounts != null) {
            for (Account account : accounts) {
                AccountManager2.removeAccount(account);
            }
        }
        HttpManager.shutdown();
        AtomClient.reset();
        LocalStoreHelper.releaseInstance();
        forgetProcessSingletons();
        // The app and its logger listen to the MDM layer; when a device process ends, so do they.
        try {
            Field listeners = MDM.class.getDeclaredField("mdmListeners");
            listeners.setAccessible(true);
            ((java.util.List<?>) listeners.get(MDM.instance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits, 10 s at most, while the app's background work is still running. */
    private static void whileBusy(BooleanSupplier busy) {
        for (int i = 0; i < 400 && busy.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Singletons that hold the context (and cached settings) of the app they were made for live
     * once per process on a device; all tests share one JVM, so each test's app starts them anew.
     */
    private static void forgetProcessSingletons() {
        ServerConfig.clearInstances();
        CoachmarkManager.clearInstance();
        DeviceAdministration.destroy();
        DeviceSettings.reset();
        forget(AppSettings.class, "instance");
        forget(AppSettings.class, "settingsStore");
        forget(AppPreferences.class, "instance");
        // the account types, read once per process from the setup (which may name a test's server)
        forget(com.ibm.lotus.connections.mobile.support.accounts.AccountTypeRegistry.class, "instance");
        // library id -> server root, per process (the app clears it at sign-out)
        com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils.clearRootUrlCache();
        // the FileProvider keeps the roots of the first app's data folder
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
