/*
 * Shared set-up for the action center tests. Each test gets a TestHost whose GET answers are two
 * canned JSON feeds, and AsyncTasks that run at once on the calling thread. Helpers register fake
 * content providers, host the drawer fragment in an activity and lay out its list. Tests call
 * installMailApp or setUpDeviceCalendar first when they want those sections, then
 * openActionCenter, then holder to fetch and type-check a row's view holder.
 */
package com.ibm.lotus.actioncenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ibm.lotus.actioncenter.adapters.ACAdapter;
import com.ibm.lotus.actioncenter.utilities.PreferenceUtilities;
import com.ibm.lotus.actioncenter.viewholders.DismissibleUpdateViewHolder;
import com.ibm.lotus.actioncenter.viewholders.HeaderViewHolder;
import com.ibm.lotus.actioncenter.viewholders.ImportantViewHolder;
import com.ibm.lotus.actioncenter.viewholders.MeetingsViewHolder;
import com.ibm.lotus.actioncenter.viewholders.NeedsActionViewHolder;
import com.ibm.lotus.actioncenter.viewholders.UpdatesHeaderViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.concurrent.Executor;

/**
 * The setting for the action center tests: a host with the two feeds, the mail app's actions
 * provider, the device calendar and the drawer fragment in an activity.
 */
public abstract class ActionCenterFixture {

    /**
     * Package name under which the fake mail app is installed, and which the email action is
     * expected to target.
     */
    static final String TRAVELER = "com.pelrara.sync.traveler";

    /** The mail app's actions provider: three rows need action, one is waited for. */
    public static class ActionsProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only an _id column is returned; the tests check the row count, not the row content.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
            // Any path containing NEEDS_ACTION_TABLE gets three rows and every other path gets
            // one, which the tests expect as the waiting-for count.
            int rows = uri.getPath().contains("NEEDS_ACTION_TABLE") ? 3 : 1;
            for (int i = 0; i < rows; i++) {
                cursor.addRow(new Object[] {i});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The device calendar: one meeting in calendar 1, starting in an hour. */
    public static class CalendarProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns follow the caller's projection, and addRow needs exactly one value per
            // column. The query must therefore ask for five columns for this row to fit.
            MatrixCursor cursor = new MatrixCursor(projection);
            // 3,600,000 ms puts the start one hour after the query runs; the end comes 1,800,000
            // ms, half an hour, later.
            long begin = System.currentTimeMillis() + 3600_000L;
            // The last value, 1, matches the sync id that setUpDeviceCalendar adds.
            cursor.addRow(new Object[] {"Design review", begin, begin + 1800_000L, "Room 4", "1"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Two entries in feed order: a person with an external id, email and work phone, then a
     * community with only an external id.
     */
    static final String ENTRIES = "{\"entries\":["
            + "{\"id\":\"e1\",\"name\":\"Ann Person\",\"type\":\"people\",\"metadata\":{\"exId\":\"ann-1\",\"email\":\"ann@example.com\",\"tel\":{\"work\":\"+1 555 0100\"}}},"
            + "{\"id\":\"e2\",\"name\":\"Design Community\",\"type\":\"community\",\"metadata\":{\"exId\":\"comm-2\"}}]}";

    /**
     * Two updates: first an unread one by the person in ENTRIES, then a read one by someone else.
     * Each carries the atom URL that opening it hands to the host.
     */
    static final String UPDATES = "{\"list\":["
            + "{\"id\":\"u1\",\"title\":\"Ann posted\",\"published\":\"2020-03-01T10:15:30.000Z\","
            + "\"actor\":{\"id\":\"urn:lsid:lconn.ibm.com:profiles.person:ann-1\",\"displayName\":\"Ann Person\"},"
            + "\"connections\":{\"plainTitle\":\"Ann posted a status\",\"atomUrl\":\"https://connections.example.com/atom/u1\",\"rollupid\":\"r1\",\"read\":false}},"
            + "{\"id\":\"u2\",\"title\":\"Bob shared a file\",\"published\":\"2020-03-01T11:00:00.000Z\","
            + "\"actor\":{\"id\":\"urn:lsid:lconn.ibm.com:profiles.person:bob-2\",\"displayName\":\"Bob\"},"
            + "\"connections\":{\"plainTitle\":\"Bob shared a file\",\"atomUrl\":\"https://connections.example.com/atom/u2\",\"rollupid\":\"r2\",\"read\":true}}]}";

    /**
     * Made fresh in setUp; tests add answers or flags to it before opening the action center.
     */
    TestHost host;
    /**
     * Kept so a test can save state and destroy this activity in order to recreate it.
     */
    ActivityController<FragmentActivity> controller;
    FragmentActivity activity;
    OrientMeFragment fragment;
    /**
     * The fragment's root view, set by layOut.
     */
    RecyclerView list;

    @Before
    public void setUp() {
        // A direct executor runs each AsyncTask's background work inline, so loads finish without
        // extra threads.
        Executor direct = Runnable::run;
        ShadowPausedAsyncTask.overrideExecutor(direct);
        host = new TestHost();
        // The host answers these two GET URLs with the canned feeds. A test can replace an answer
        // before openActionCenter.
        host.getAnswers.put(TestHost.BASE + "/itm/api/entries", ENTRIES);
        host.getAnswers.put(TestHost.BASE + "/connections/opensocial/basic/rest/activitystreams/@me/@all/@all", UPDATES);
    }

    @After
    public void tearDown() {
        // Puts AsyncTask back on its normal executor so the override does not carry into later
        // tests.
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Makes the mail app look installed: a package with a data directory under the test app's
     * private storage, plus its actions provider under its content authority.
     */
    static void installMailApp() {
        PackageInfo traveler = new PackageInfo();
        traveler.packageName = TRAVELER;
        traveler.applicationInfo = new ApplicationInfo();
        traveler.applicationInfo.packageName = TRAVELER;
        traveler.applicationInfo.dataDir = RuntimeEnvironment.getApplication().getDir("traveler", 0).getAbsolutePath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(traveler);
        Robolectric.buildContentProvider(ActionsProvider.class)
                .create("com.pelrara.sync.traveler.integration.cp.lotusactionscontentprovider");
    }

    /**
     * Grants calendar read permission and serves the fake calendar at the com.android.calendar
     * authority. It also records that settings were opened, with the device calendar on and sync
     * id 1 added.
     */
    static void setUpDeviceCalendar() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        Robolectric.buildContentProvider(CalendarProvider.class).create("com.android.calendar");
        PreferenceUtilities.markSettingsOpened(RuntimeEnvironment.getApplication());
        PreferenceUtilities.enableDeviceCalendar(RuntimeEnvironment.getApplication());
        PreferenceUtilities.addDeviceCalendarSyncId(RuntimeEnvironment.getApplication(), "1");
    }

    void openActionCenter() {
        controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup, because setup creates the activity's views.
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        activity = controller.setup().get();
        fragment = new OrientMeFragment();
        // commitNow attaches the fragment at once under tag ac, which is the tag a recreated
        // activity finds it by.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "ac").commitNow();
        // The host is given after the fragment is added; layOut then lets the loads finish and
        // binds the rows.
        fragment.setActionCenterContext(host);
        layOut();
    }

    /**
     * Runs pending main-thread work, then measures and lays out the list at 1080 by 20000 pixels.
     * That is tall enough for the rows these tests check to be bound and findable by position.
     */
    void layOut() {
        shadowOf(Looper.getMainLooper()).idle();
        list = (RecyclerView) fragment.getView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    <T> T holder(int position, Class<T> type) {
        // Fetches the bound holder at an adapter position. It fails with the position when there
        // is none, and with the holder's class name when it is of another type.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row at " + position, holder);
        assertTrue(holder.getClass().getSimpleName() + " at " + position, type.isInstance(holder));
        return type.cast(holder);
    }

    /**
     * Reads a view's text as a String; the view must be a TextView.
     */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
