package com.ibm.lotus.connections.mobile.pages.files;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubs.server.CollaborationServer;

/**
 * Test support for the files screens: file and folder entries as the files service holds them,
 * the screens opened as the device opens them, what they show and their rows tapped.
 */
public final class FileScreens {

    private FileScreens() {
    }

    /**
     * The stand-in server as its administrator sets it up (a 6.0 server offering the given
     * services), and the app signed in to it as "ann", with the services configuration loaded as
     * after a sign-in.
     */
    public static CollaborationServer signedIn(ConnectionsApplication app, String... services) throws Exception {
        return signedInWith(app, "", services);
    }

    /** As signedIn, with the administrator's settings (JSON members, each followed by a comma) in the configuration. */
    public static CollaborationServer signedInWith(ConnectionsApplication app, String settings, String... services) throws Exception {
        CollaborationServer server = new CollaborationServer();
        server.start();
        StringBuilder items = new StringBuilder();
        for (String service : services) {
            String url = server.getUrl() + "/" + service;
            items.append(items.length() == 0 ? "" : ",").append("{\"name\":\"").append(service)
                    .append("\",\"label\":\"").append(service).append("\",\"server\":\"").append(url)
                    .append("\",\"link\":\"").append(url).append("\",\"displayInLauncher\":\"true\"}");
        }
        RunningApp.put(server, "/homepage/MobileConfiguration", "application/json", "{}");
        RunningApp.put(server, "/homepage/Configuration", "text/json", "{" + settings + "\"identifier\":\"conn-1\",\"version\":\"6.0\","
                + "\"userId\":\"u-ann\",\"userName\":\"Ann\",\"items\":[" + items + "]}");
        RunningApp.signedIn(server.getUrl(), "ann");
        // what the app loads once signed in (ConnectionsApplication's connection listener)
        ServerConfig.getCurrentInstance().loadMobileConfiguration(false, false);
        IntentBuilder builder = ServiceRegistry.getService(IntentBuilder.class);
        builder.startIntent(app, builder.createIntent(app, ConnectionsServicesProvider.connectionsServicesUri, 3, true));
        RunningApp.waitFor(() -> {
            ServerConfig.getCurrentInstance().clearServiceCache();
            return ServerConfig.getCurrentInstance().hasService(services[0]);
        });
        return server;
    }

    /** A file's entry as the files service lists it. */
    public static String file(String id, String title, String libraryId, String size) {
        return "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:td=\"urn:ibm.com/td\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">"
                + "<id>urn:lsid:ibm.com:td:" + id + "</id><td:uuid>" + id + "</td:uuid>"
                + "<category term=\"document\" scheme=\"tag:ibm.com,2006:td/type\" label=\"document\"/>"
                + "<title type=\"text\">" + title + "</title><td:label>" + title + "</td:label><summary type=\"text\"></summary>"
                + "<author><name>Bob Day</name><snx:userid>u-bob</snx:userid></author>"
                + "<td:modifier><name>Bob Day</name><snx:userid>u-bob</snx:userid></td:modifier>"
                + "<td:libraryId>" + libraryId + "</td:libraryId><td:versionUuid>v-" + id + "-1</td:versionUuid>"
                + "<td:versionLabel>1</td:versionLabel>"
                + "<td:permissions>View, Edit, Delete, Share, GrantAccess, Lock, Unlock</td:permissions>"
                + "<published>2026-12-01T10:00:00Z</published><updated>2026-12-01T10:00:00Z</updated>"
                + "<td:created>2026-12-01T10:00:00Z</td:created><td:modified>2026-12-01T10:00:00Z</td:modified>"
                + "<link rel=\"enclosure\" type=\"application/pdf\" length=\"" + size + "\" href=\"/files/basic/api/library/"
                + libraryId + "/document/" + id + "/media\"/>"
                + "</entry>";
    }

    /** A comment entry on a file, as the files service lists it. */
    public static String comment(String id, String text, String author) {
        return "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:td=\"urn:ibm.com/td\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">"
                + "<id>urn:lsid:ibm.com:td:" + id + "</id><td:uuid>" + id + "</td:uuid>"
                + "<category term=\"comment\" scheme=\"tag:ibm.com,2006:td/type\" label=\"comment\"/>"
                + "<content type=\"text\">" + text + "</content>"
                + "<author><name>" + author + "</name><snx:userid>u-" + author + "</snx:userid></author>"
                + "<published>2026-12-02T10:00:00Z</published><updated>2026-12-02T10:00:00Z</updated>"
                + "</entry>";
    }

    /** A version entry of a file, as the files service lists it. */
    public static String version(String id, String label, String size) {
        return "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:td=\"urn:ibm.com/td\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">"
                + "<id>urn:lsid:ibm.com:td:" + id + "</id><td:uuid>" + id + "</td:uuid>"
                + "<category term=\"version\" scheme=\"tag:ibm.com,2006:td/type\" label=\"version\"/>"
                + "<title type=\"text\">Plan.pdf</title><td:versionLabel>" + label + "</td:versionLabel>"
                + "<author><name>Bob Day</name><snx:userid>u-bob</snx:userid></author>"
                + "<published>2026-12-01T10:00:00Z</published><updated>2026-12-01T10:00:00Z</updated>"
                + "<td:modified>2026-12-01T10:00:00Z</td:modified>"
                + "<link rel=\"enclosure\" type=\"application/pdf\" length=\"" + size + "\" href=\"/files/media/" + id + "\"/>"
                + "</entry>";
    }

    /** A folder's entry as the files service lists it. */
    public static String folder(String id, String title) {
        return "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:td=\"urn:ibm.com/td\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">"
                + "<id>urn:lsid:ibm.com:td:" + id + "</id><td:uuid>" + id + "</td:uuid>"
                + "<category term=\"collection\" scheme=\"tag:ibm.com,2006:td/type\" label=\"collection\"/>"
                + "<title type=\"text\">" + title + "</title><td:label>" + title + "</td:label>"
                + "<author><name>Bob Day</name><snx:userid>u-bob</snx:userid></author>"
                + "<td:visibility>private</td:visibility><td:permissions>View, Edit, Delete</td:permissions>"
                + "<snx:rank scheme=\"http://www.ibm.com/xmlns/prod/sn/item\">0</snx:rank>"
                + "<published>2026-12-01T10:00:00Z</published><updated>2026-12-01T10:00:00Z</updated>"
                + "<td:modified>2026-12-01T10:00:00Z</td:modified>"
                + "</entry>";
    }

    /** Stores an entry on the server at path/id, as the server's administrator would. */
    public static void seed(CollaborationServer server, String path, String id, String entry) throws IOException {
        RunningApp.put(server, path + "/" + id, "application/atom+xml", entry);
    }

    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Opens the screen as the device opens it (created, started, resumed, shown, its window focused). */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        opened.add(screen);
        return screen.setup().windowFocusChanged(true).get();
    }

    /** Closes the screens the test opened, last first, as the user leaves them. */
    public static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = opened.get(i);
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        opened.clear();
    }

    /** The activity the app started last, opened as the device opens it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was opened", started);
        return open(type, started);
    }

    /** Hands the result of a screen that finished back to the screen that started it for a result, as the system does. */
    public static void resultTo(Activity caller, Activity finished) throws InterruptedException {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        RunningApp.waitFor(() -> true);
    }

    /** The texts of the shown views with this id. */
    public static List<String> texts(Activity activity, int id) {
        List<String> found = new ArrayList<>();
        find(activity.getWindow().getDecorView(), id, null, found);
        return found;
    }

    /** Every shown text of the screen. */
    public static List<String> texts(Activity activity) {
        return texts(activity, 0);
    }

    /** The titles of the rows the screen shows. */
    public static List<String> titles(Activity activity) {
        return texts(activity, R.id.itemTitle);
    }

    private static View find(View v, int id, String wanted, List<String> found) {
        if (v instanceof TextView && (id == 0 || v.getId() == id) && v.isShown()) {
            String text = ((TextView) v).getText().toString();
            if (found != null) {
                found.add(text);
            }
            if (text.equals(wanted)) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), id, wanted, found);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** Taps the view that shows this text (or its nearest clickable parent), once it shows. */
    public static void tap(Activity activity, String text) throws InterruptedException {
        RunningApp.waitFor(() -> texts(activity).contains(text));
        View v = find(activity.getWindow().getDecorView(), 0, text, null);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        RunningApp.waitFor(() -> true);
    }

    /** The row (the list's child) that shows this title, once it shows. */
    public static View row(Activity activity, String title) throws InterruptedException {
        RunningApp.waitFor(() -> titles(activity).contains(title));
        View v = find(activity.getWindow().getDecorView(), R.id.itemTitle, title, null);
        View row = v;
        ViewParent parent = v.getParent();
        while (parent != null && parent.getParent() != null && ((View) parent).getId() != android.R.id.list) {
            row = (View) parent;
            parent = parent.getParent();
        }
        return row;
    }
}
