package com.ibm.lotus.connections.mobile.pages;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.SignInScreens;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import com.ibm.lotus.connections.mobile.pages.wikis.Screens;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.server.CollaborationServer;

/**
 * Test support for the content pages (blogs, bookmarks, forums, news, activity stream, surveys):
 * the stand-in server set up by its administrator with the given services, and the app signed in
 * to it with the services configuration loaded as after a sign-in; waits that let the screens lay
 * out (the main looper's clock moves on as a device's does); rows clicked as a user taps them.
 */
public final class ContentJobs {

    private ContentJobs() {
    }

    public static CollaborationServer start(ConnectionsApplication app, String... services) throws Exception {
        return startVersion(app, "6.0", services);
    }

    /** The same for a server of the given version (the updates page differs below 4.0). */
    public static CollaborationServer startVersion(ConnectionsApplication app, String version, String... services) throws Exception {
        return startAt(app, version, "", services);
    }

    /**
     * The same with the account at the server's mobile context (origin/mobile), where the sign-in
     * looks first (ServerAuthenticator, PackageNames.pathSegments); the app reaches the server's
     * root paths by dropping that segment (ServerConfig.buildUrl).
     */
    public static CollaborationServer startMobile(ConnectionsApplication app, String... services) throws Exception {
        return startAt(app, "6.0", "/mobile", services);
    }

    private static CollaborationServer startAt(ConnectionsApplication app, String version, String context, String... services)
            throws Exception {
        CollaborationServer server = new CollaborationServer();
        server.start();
        RunningApp.put(server, context + "/homepage/MobileConfiguration", "application/json", "{}");
        signIn(app, server, version, context, "ann", "u-ann", "Ann", services);
        return server;
    }

    /**
     * The app signed in (a new account, made the active one) as this user, whom the server's configuration
     * (stored by that user, as theirs) names (its user id and name) with the given services, loaded as after a sign-in.
     */
    public static void signIn(ConnectionsApplication app, CollaborationServer server, String version, String context, String user,
            String userId, String userName, String... services) throws Exception {
        StringBuilder items = new StringBuilder();
        for (String service : services) {
            items.append(items.length() == 0 ? "" : ",").append("{\"name\":\"").append(service)
                    .append("\",\"server\":\"").append(server.getUrl()).append("/").append(service).append("\"}");
        }
        SignInScreens.putAs(server, user, "", context + "/homepage/Configuration", "text/json", "{\"identifier\":\"conn-1\",\"version\":\"" + version + "\",\"userId\":\"" + userId
                + "\",\"userName\":\"" + userName + "\",\"items\":[" + items + "]}");
        RunningApp.signedIn(server.getUrl() + context, user);
        // what the app loads once signed in (ConnectionsApplication's connection listener)
        ServerConfig.getCurrentInstance().loadMobileConfiguration(false, false);
        IntentBuilder builder = ServiceRegistry.getService(IntentBuilder.class);
        builder.startIntent(app, builder.createIntent(app, ConnectionsServicesProvider.connectionsServicesUri, 3, true));
        waitFor(() -> ServerConfig.getCurrentInstance().hasService(services[0]));
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds: 15 s of its clock, then
     * (background work still running on a loaded machine) about as fast as real time, 60 s at most.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        for (int i = 0; (i < 300 || System.nanoTime() < end) && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i < 300 ? 50 : 20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits until a row with this title shows on the screen. */
    public static void waitForRow(Activity activity, String title) throws InterruptedException {
        waitFor(() -> Screens.titles(activity).contains(title));
    }

    /** Waits until a row titled so shows, then clicks it as a user taps the row. */
    public static View clickRow(Activity activity, String title) throws InterruptedException {
        waitForRow(activity, title);
        View row = row(activity, title);
        ViewParent parent = row.getParent();
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
        return row;
    }

    /** Waits until rows with these titles show, each title starting within the window (on the first screen). */
    public static void waitForTitlesOnFirstScreen(Activity activity, String... titles) throws InterruptedException {
        int[] at = new int[2];
        waitFor(() -> Screens.titles(activity).containsAll(Arrays.asList(titles)) && Arrays.stream(titles).allMatch(title -> {
            row(activity, title).findViewById(com.ibm.lotus.connections.mobile.R.id.itemTitle).getLocationInWindow(at);
            return at[1] < activity.getWindow().getDecorView().getHeight();
        }));
    }

    /** The bottom edge of this view in its window. */
    public static int bottomInWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1] + view.getHeight();
    }

    /**
     * Scrolls the scrollers above this view, as a user drags them, to bring it into the window, and
     * tells whether all of it then shows there (not cut by a parent or the window's edge) with a size.
     */
    public static boolean scrolledIntoWindow(View view) {
        Rect shown = new Rect();
        boolean whole = false;
        // a frame first, so the page's last changes are laid out; again if they moved the view
        for (int i = 0; i < 3 && !whole; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            whole = view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(shown)
                    && shown.width() == view.getWidth() && shown.height() == view.getHeight();
        }
        return whole;
    }

    /** Types into the search field of the picker's action bar, as the user does. */
    public static void typeInSearchField(Activity picker, String text) throws InterruptedException {
        final View[] field = new View[1];
        waitFor(() -> (field[0] = searchView(picker.getWindow().getDecorView())) != null);
        ((SearchView) field[0]).setQuery(text, false);
    }

    private static View searchView(View v) {
        if (v instanceof SearchView && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = searchView(((ViewGroup) v).getChildAt(i));
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** The list row (or the view) that shows this title. */
    public static View row(Activity activity, String title) {
        View v = find(activity.getWindow().getDecorView(), title);
        while (v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)
                && !(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static View find(View v, String title) {
        if (v instanceof android.widget.TextView && v.getId() == com.ibm.lotus.connections.mobile.R.id.itemTitle && v.isShown()
                && title.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View hit = find(((android.view.ViewGroup) v).getChildAt(i), title);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /**
     * Drags the list down from its top as a user pulls it, then lets go; answers the height to which
     * its header row (the pull-to-refresh row) opened meanwhile.
     */
    public static int pullDown(View list) {
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 100; y <= 900; y += 100) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        int opened = list.findViewById(com.ibm.lotus.connections.mobile.R.id.pull_to_refresh_container).getLayoutParams().height;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, 50, 900, 0));
        return opened;
    }

    /** The first request with this method whose path ends so, once it has arrived. */
    public static CollaborationServer.Request request(CollaborationServer server, String method, String pathEnd)
            throws InterruptedException {
        final CollaborationServer.Request[] found = new CollaborationServer.Request[1];
        try {
            waitFor(() -> (found[0] = find(server, method, pathEnd)) != null);
        } catch (AssertionError e) {
            StringBuilder sent = new StringBuilder();
            for (CollaborationServer.Request r : server.getRequests()) {
                sent.append('\n').append(r.method).append(' ').append(r.path);
            }
            throw new AssertionError(method + " ..." + pathEnd + " not sent; sent:" + sent);
        }
        return found[0];
    }

    /** The first request with this method whose path ends so that has arrived, or null. */
    public static CollaborationServer.Request find(CollaborationServer server, String method, String pathEnd) {
        for (CollaborationServer.Request r : server.getRequests()) {
            if (r.method.equals(method) && r.path.endsWith(pathEnd)) {
                return r;
            }
        }
        return null;
    }

    /** The first request with this method whose path ends so and whose body holds this text, once it has arrived. */
    public static CollaborationServer.Request sent(CollaborationServer server, String method, String pathEnd, String text)
            throws InterruptedException {
        final CollaborationServer.Request[] found = new CollaborationServer.Request[1];
        waitFor(() -> {
            for (CollaborationServer.Request r : server.getRequests()) {
                if (r.method.equals(method) && r.path.endsWith(pathEnd) && r.body != null
                        && new String(r.body, java.nio.charset.StandardCharsets.UTF_8).contains(text)) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Clicks the floating menu's button for the item with this id (the pages' own items sit in the
     * floating menu, not in the options menu), once it shows.
     */
    public static void clickFloatingItem(Activity activity, int itemId) throws InterruptedException {
        final View[] button = new View[1];
        waitFor(() -> (button[0] = floatingItem(activity.getWindow().getDecorView(), itemId)) != null);
        button[0].performClick();
    }

    private static View floatingItem(View v, int itemId) {
        if (v.getTag() instanceof android.view.MenuItem && ((android.view.MenuItem) v.getTag()).getItemId() == itemId) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View hit = floatingItem(((android.view.ViewGroup) v).getChildAt(i), itemId);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** Long-presses the view (a list row) as a user does and taps the context menu's item with this label. */
    public static void clickContextItem(View row, String label) throws InterruptedException {
        assertTrue(row.performLongClick());
        clickDialogItem(label);
    }

    /** Taps the item with this label in the list dialog that shows last. */
    public static void clickDialogItem(String label) throws InterruptedException {
        waitFor(() -> android.app.Dialog.class.isInstance(org.robolectric.shadows.ShadowDialog.getLatestDialog()));
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListAdapter items = dialog.getListView().getAdapter();
        java.util.List<String> labels = new java.util.ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            labels.add(String.valueOf(items.getItem(i) instanceof android.view.MenuItem
                    ? ((android.view.MenuItem) items.getItem(i)).getTitle() : items.getItem(i)));
        }
        assertTrue(labels.toString(), labels.contains(label));
        shadowOf(dialog).clickOnItem(labels.indexOf(label));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adds an entry to a collection as a client posts it (the query scopes it, e.g. to its forum);
     * answers the id the server gave it.
     */
    public static String post(CollaborationServer server, String pathAndQuery, String body) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.getUrl() + pathAndQuery).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/atom+xml");
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        assertTrue(c.getResponseCode() == 201);
        String location = c.getHeaderField("Location");
        c.disconnect();
        return location.substring(location.lastIndexOf('/') + 1);
    }

    /** An app on the device (package.Activity) that takes this action on this data type. */
    public static void deviceApp(String activity, String action, String type) throws android.content.IntentFilter.MalformedMimeTypeException {
        android.content.ComponentName app = new android.content.ComponentName(activity.substring(0, activity.lastIndexOf('.')), activity);
        android.content.IntentFilter filter = new android.content.IntentFilter(action);
        filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        pm.addIntentFilterForActivity(app, filter);
    }
}
