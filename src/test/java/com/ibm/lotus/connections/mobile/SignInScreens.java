package com.ibm.lotus.connections.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.pages.ConnectionsLauncher;
import com.ibm.lotus.connections.mobile.pages.LauncherRedirectActivity;
import com.ibm.lotus.connections.mobile.pages.LotusConnections;
import com.ibm.lotus.connections.mobile.pages.config.ConfigureConnectionsContainerActivity;
import com.ibm.lotus.connections.mobile.pages.config.ConfigureConnectionsCredentials;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;


import stubs.server.CollaborationServer;

/**
 * Test support: the screens from the launcher intent to the home screen, opened one after the
 * other as a device opens them (each from the intent the previous one started, results handed
 * back to the activity that asked for them). The sign-in wizard's EULA and integrity gate
 * (EulaDialog) stays in force: {@link #behindTheGate} puts the app where a user who already
 * accepted the EULA is.
 */
public final class SignInScreens {

    /** The launch sequence (LotusConnections) and the sign-in wizard above it. */
    public LotusConnections sequence;
    public Activity wizard;
    public Intent wizardIntent;
    /** The sign-in form. */
    public ConfigureConnectionsCredentials form;
    public Intent formIntent;

    /** The state of a user who accepted the EULA on an earlier start. */
    public static void behindTheGate(Context app) {
        app.getSharedPreferences("eula", Context.MODE_PRIVATE).edit().putBoolean("eula.accepted", true).commit();
    }

    /**
     * The server's configuration as its administrator sets it: the services it offers, and a user
     * who may sign in (whose id the configuration names).
     */
    public static void configure(CollaborationServer server, String user, String password, String... services) throws Exception {
        configureAt(server, "", null, user, password, services);
    }

    /**
     * The same, for the server part under a path (a data center of a cloud server), with the
     * capabilities the configuration names ("1": the server offers a mobile configuration).
     */
    public static void configureAt(CollaborationServer server, String base, String capabilities, String user, String password,
            String... services) throws Exception {
        server.addUser(user, password);
        putAs(server, user, password, base + "/homepage/Configuration", "text/json", configuration(server, "6.0", user, capabilities, services));
    }

    /** The configuration's text: the server's version, the user whose id it names and the services it offers. */
    public static String configuration(CollaborationServer server, String version, String user, String capabilities, String... services) {
        String userId = user + "-id";
        StringBuilder items = new StringBuilder();
        for (String name : services) {
            if (items.length() > 0) {
                items.append(',');
            }
            items.append("{\"name\":\"").append(name).append("\",\"label\":\"").append(name)
                    .append("\",\"server\":\"").append(server.getUrl()).append("/").append(name)
                    .append("\",\"link\":\"").append(server.getUrl()).append("/").append(name)
                    .append("\",\"displayInLauncher\":\"true\"}");
        }
        return "{\"identifier\":\"connections\",\"version\":\"" + version + "\",\"userId\":\"" + userId
                + "\",\"userName\":\"" + user + (capabilities == null ? "" : "\",\"capabilities\":\"" + capabilities)
                + "\",\"items\":[" + items + "]}";
    }

    /** A connection to the server that trusts its certificate (in https mode), as the test's own client. */
    public static java.net.HttpURLConnection connect(CollaborationServer server, String url) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        if (c instanceof javax.net.ssl.HttpsURLConnection) {
            java.security.KeyStore trust = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType());
            trust.load(null, null);
            trust.setCertificateEntry("server", server.getCertificate());
            javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance(
                    javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
            tls.init(null, tmf.getTrustManagers(), null);
            ((javax.net.ssl.HttpsURLConnection) c).setSSLSocketFactory(tls.getSocketFactory());
        }
        return c;
    }

    /** Stores a resource on a server that has users, as its administrator (one of them) would. */
    public static void putAs(CollaborationServer server, String user, String password, String path, String type, String body)
            throws Exception {
        java.net.HttpURLConnection c = connect(server, server.getUrl() + path);
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** Opens the launcher intent up to the sign-in form (or up to the wizard, when it has no form to show). */
    public static SignInScreens fromLauncher(ConnectionsApplication app) throws Exception {
        SignInScreens s = new SignInScreens();
        CALLERS.clear();
        CONTROLLERS.clear();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(ConnectionsLauncher.class, launch).setup().get();
        Intent home = shadowOf(launcher).getNextStartedActivity();
        ActivityController<LotusConnections> sequence = Robolectric.buildActivity(LotusConnections.class, home);
        shadowOf(sequence.get()).setIsTaskRoot(false);
        s.sequence = sequence.setup().get();
        idle();
        s.wizardIntent = shadowOf(s.sequence).getNextStartedActivity();
        assertEquals(ConfigureConnectionsContainerActivity.class.getName(), s.wizardIntent.getComponent().getClassName());
        s.wizard = Robolectric.buildActivity(ConfigureConnectionsContainerActivity.class, s.wizardIntent).setup().get();
        idle();
        s.formIntent = shadowOf(s.wizard).getNextStartedActivity();
        if (s.formIntent != null && ConfigureConnectionsCredentials.class.getName().equals(s.formIntent.getComponent().getClassName())) {
            s.form = Robolectric.buildActivity(ConfigureConnectionsCredentials.class, s.formIntent).setup().get();
            idle();
        }
        return s;
    }

    public EditText field(int id) {
        return (EditText) form.findViewById(id);
    }

    /** Clicks a button of the form as the user does. */
    public void click(int id) {
        View button = form.findViewById(id);
        assertEquals("the button shows", View.VISIBLE, button.getVisibility());
        button.performClick();
        idle();
    }

    /**
     * Fills the form's two pages as a new user does: the server URL, Continue; then user name and
     * password, Log in. Returns when the form has finished or showed its answer (an alert).
     */
    public void signIn(String url, String user, String password) throws Exception {
        field(R.id.add_account_server_edit).setText(url);
        click(R.id.continue_button);
        RunningApp.waitFor(() -> form.findViewById(R.id.ok_button).getVisibility() == View.VISIBLE);
        field(R.id.add_account_username_edit).setText(user);
        field(R.id.add_account_password_edit).setText(password);
        click(R.id.ok_button);
        RunningApp.waitFor(() -> form.isFinishing() || alert() != null);
    }

    /** The text of the alert the form shows last, or null. */
    public static String alert() {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() || dialog instanceof android.app.ProgressDialog ? null
                : String.valueOf(shadowOf(dialog).getMessage());
    }

    public static void dismissAlert() {
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle();
    }

    /**
     * After the form finished: hands its result back through the wizard to the launch sequence,
     * opens the redirect page it starts and then the home page that the redirect names.
     */
    public Activity home() {
        ShadowActivity formShadow = shadowOf(form);
        assertEquals(Activity.RESULT_OK, formShadow.getResultCode());
        shadowOf(wizard).receiveResult(formIntent, formShadow.getResultCode(), formShadow.getResultIntent());
        idle();
        ShadowActivity wizardShadow = shadowOf(wizard);
        shadowOf(sequence).receiveResult(wizardIntent, wizardShadow.getResultCode(), wizardShadow.getResultIntent());
        idle();
        Intent redirectIntent = shadowOf(sequence).getNextStartedActivity();
        assertNotNull("the launch sequence goes on after the sign-in", redirectIntent);
        assertEquals(LauncherRedirectActivity.class.getName(), redirectIntent.getComponent().getClassName());
        Activity redirect = Robolectric.buildActivity(LauncherRedirectActivity.class, redirectIntent).setup().get();
        ShadowActivity redirectShadow = shadowOf(redirect);
        shadowOf(sequence).receiveResult(redirectIntent, redirectShadow.getResultCode(), redirectShadow.getResultIntent());
        idle();
        return open(shadowOf(sequence).getNextStartedActivity());
    }

    /** The drawer of a page: opens it and returns the list of its rows. */
    public static android.support.v7.widget.RecyclerView openDrawer(Activity page) {
        ((com.ibm.lotus.connections.mobile.pages.actionbar.ActionBarFragmentActivity) page)
                .openDrawer(android.view.Gravity.START);
        idle();
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) page.findViewById(R.id.design_navigation_view);
        rows.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 600, 2000);
        return rows;
    }

    /** The texts of the drawer's rows (header name and account first, then the row labels). */
    public static java.util.List<String> texts(android.view.ViewGroup rows) {
        java.util.List<String> texts = new java.util.ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            collect(rows.getChildAt(i), texts);
        }
        return texts;
    }

    private static void collect(View view, java.util.List<String> texts) {
        if (view instanceof android.widget.TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(String.valueOf(((android.widget.TextView) view).getText()));
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The drawer row showing a text. */
    public static View row(android.view.ViewGroup rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View label = rows.getChildAt(i).findViewById(R.id.design_menu_item_text);
            if (label != null && text.equals(String.valueOf(((android.widget.TextView) label).getText()))) {
                return label;
            }
        }
        throw new AssertionError("no drawer row " + text + " in " + texts(rows));
    }

    /** Signs in through the form and opens home (behind the gate, the server configured for ann). */
    public static Activity signedInHome(ConnectionsApplication app, CollaborationServer server) throws Exception {
        configure(server, "ann", "secret", "homepage", "opensocial", "files", "profiles");
        behindTheGate(app);
        SignInScreens screens = fromLauncher(app);
        screens.signIn(server.getUrl(), "ann", "secret");
        return screens.home();
    }

    /**
     * Follows what an activity starts, as the system does: opens each started activity, hands the
     * result of one that finishes back to the activity that asked for it, until a page stays open
     * with nothing more started. Returns that page.
     */
    public static Activity follow(Activity from) {
        java.util.Deque<Object[]> callers = CALLERS;
        Activity current = from;
        for (int step = 0; step < 20; step++) {
            idle();
            // work the page started in the background (a log-out, a sign-in) ends in a start or a finish
            for (int i = 0; i < 200 && !(current instanceof com.ibm.lotus.connections.mobile.pages.actionbar.ActionBarFragmentActivity)
                    && !current.isFinishing() && shadowOf(current).peekNextStartedActivity() == null; i++) {
                sleep();
                idle();
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                if (current.isFinishing() && !callers.isEmpty()) {
                    Object[] caller = callers.pop();
                    try {
                        shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1],
                                shadowOf(current).getResultCode(), shadowOf(current).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started without asking for a result
                    }
                    current = (Activity) caller[0];
                    continue;
                }
                return current;
            }
            callers.push(new Object[] { current, next });
            ActivityController<?> covered = CONTROLLERS.get(current);
            if (covered != null && !current.isFinishing()) {
                // a device stops the activity that the new one covers
                covered.pause().stop();
            }
            current = open(next);
        }
        throw new AssertionError("no page stays open after " + from);
    }

    /** The activities that started the ones opened by {@link #follow} and wait for their results. */
    private static final java.util.Deque<Object[]> CALLERS = new java.util.ArrayDeque<Object[]>();

    private static final java.util.Map<Activity, ActivityController<?>> CONTROLLERS = new java.util.IdentityHashMap<Activity, ActivityController<?>>();

    /** Opens the activity that an intent names, as the system does (above others in its task). */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        assertNotNull("an activity was started", intent);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            shadowOf(controller.get()).setIsTaskRoot(false);
            Activity activity = controller.setup().get();
            CONTROLLERS.put(activity, controller);
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** An intent that the system hands to a page already open (single top): it pauses, gets it, resumes. */
    public static void deliver(Activity page, Intent intent) {
        CONTROLLERS.get(page).pause().newIntent(intent).resume();
        idle();
    }

    /** The user leaves a page (another app comes to the front) and comes back to it after some time. */
    public static void leaveAndReturn(Activity page, long millis) throws InterruptedException {
        ActivityController<?> controller = CONTROLLERS.get(page);
        controller.pause().stop();
        Thread.sleep(millis);
        controller.restart().resume();
        idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The screens around a sign-in form that another screen opened (adding an account, a switch). */
    public static SignInScreens onForm(Activity form) {
        SignInScreens s = new SignInScreens();
        s.form = (ConfigureConnectionsCredentials) form;
        return s;
    }

    /** Types the password of a known account into the form and logs in. */
    public void logIn(String password) throws Exception {
        field(R.id.add_account_password_edit).setText(password);
        click(R.id.ok_button);
        RunningApp.waitFor(() -> form.isFinishing() || alert() != null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The words of the form's fields that show, top to bottom: each input's hint (the one drawn by
     * the TextInputLayout around it, or its own), each checkbox's text.
     */
    public java.util.List<String> shownFieldWords() {
        java.util.List<String> words = new java.util.ArrayList<String>();
        collectFieldWords(form.findViewById(android.R.id.content), words);
        return words;
    }

    private static void collectFieldWords(View view, java.util.List<String> words) {
        if (!view.isShown() || view.getHeight() == 0) {
            return;
        }
        if (view instanceof EditText) {
            View around = view;
            while (around != null && !(around instanceof android.support.design.widget.TextInputLayout)) {
                around = around.getParent() instanceof View ? (View) around.getParent() : null;
            }
            words.add(String.valueOf(around != null ? ((android.support.design.widget.TextInputLayout) around).getHint()
                    : ((EditText) view).getHint()));
        } else if (view instanceof android.widget.CheckBox) {
            words.add(String.valueOf(((android.widget.CheckBox) view).getText()));
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectFieldWords(((android.view.ViewGroup) view).getChildAt(i), words);
            }
        }
    }
}
