/*
 * Drives each legacy picker activity as a form would start it for a result: a search term is
 * typed, the test waits until a row with the expected text shows, taps that row and then reads the
 * result intent the picker set before finishing. The community, blog and profile pickers are
 * answered by canned entries on a stub collaboration server. The contacts picker reads a contact
 * inserted into the local contacts provider. The members picker takes several choices, so after
 * the tap it needs the post menu item to return them. Each test starts a fresh app and server and
 * stops them again afterwards.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.pickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.activities.MembersActivity;
import com.ibm.lotus.connections.mobile.pages.activities.MembersPicker;
import com.ibm.lotus.connections.mobile.pages.bookmarks.AddToCommunityForm;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.bookmarks.AddToBlogForm;
import com.ibm.lotus.connections.mobile.pages.news.PostUpdateActivity;
import com.ibm.lotus.connections.mobile.pages.search.legacy.ui.BlogPicker;
import com.ibm.lotus.connections.mobile.pages.search.legacy.ui.CommunitiesSearchActivity;
import com.ibm.lotus.connections.mobile.pages.search.legacy.ui.ContactsSearchActivity;
import com.ibm.lotus.connections.mobile.pages.search.legacy.ui.ProfilesSearchActivity;
import com.ibm.lotus.connections.mobile.providers.ContactsProvider;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CollaborationServer;

/**
 * The legacy pickers as the forms open them (each picker started for a result by its form): the
 * user types into the picker's search field, the server's hits show, and the picked one goes back
 * to the form.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyPickersJobTest {

    /**
     * The running application. It is used as the Context for intents, for component names and for
     * the content resolver.
     */
    private ConnectionsApplication app;
    /**
     * The stub server that the started services point at. Tests register canned responses on it
     * and read back the requests it received.
     */
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        // Only the listed services are pointed at the stub server, and these cover every picker in
        // the tests below.
        server = ContentJobs.start(app, "communities", "profiles", "blogs", "activities", "search");
    }

    @After
    public void stopApp() {
        // The server is stopped before the app, matching the reverse of the start order.
        server.stop();
        RunningApp.stop();
    }

    /** Opens the picker as the form starts it for a result. */
    private Activity open(Class<? extends Activity> picker, Intent intent, Class<?> form) {
        // The activity is built but not yet created, so the calling activity can be set before
        // onCreate runs.
        org.robolectric.android.controller.ActivityController<? extends Activity> c = Robolectric.buildActivity(picker, intent);
        // Without a calling component the picker would not look as if it had been started for a
        // result, and each test reads the result intent that the form receives.
        shadowOf(c.get()).setCallingActivity(new ComponentName(app, form));
        // setup runs create, start and resume, so the picker's views exist when the test types
        // into them.
        return c.setup().get();
    }

    /** Waits for the list row that shows this text and taps it. */
    private static void pick(Activity picker, String text) throws InterruptedException {
        // A one-element array lets the lambda both check for the row and hand the row it found
        // back to this method.
        final View[] row = new View[1];
        ContentJobs.waitFor(() -> (row[0] = rowWith(picker.getWindow().getDecorView(), text)) != null);
        // rowWith only returns views whose parent is an AdapterView, so this cast holds.
        AdapterView<?> list = (AdapterView<?>) row[0].getParent();
        int position = list.getPositionForView(row[0]);
        // The tap is sent with the row's real position and item id, as a touch would, so the
        // picker's item-click listener receives the same arguments it gets from a user.
        list.performItemClick(row[0], position, list.getItemIdAtPosition(position));
    }

    /**
     * Searches the view tree depth-first for a shown TextView with exactly this text and returns
     * the direct child of the enclosing AdapterView, which is the list row. A matching TextView
     * with no AdapterView above it gives null, and the search then moves on to that view's
     * siblings. Header text that matches is skipped this way, and only list rows count.
     */
    private static View rowWith(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            // Climbs parent by parent until the next parent is the list, so a label nested inside
            // a row layout still leads back to the whole row.
            while (v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
                v = (View) v.getParent();
            }
            return v.getParent() instanceof AdapterView ? v : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = rowWith(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    @Test
    public void communityPickerOfAddToCommunityReturnsThePickedCommunity() throws Exception {
        // The canned entry is registered under a path that ends in the term typed below, and its
        // self link carries communityUuid=garden.
        RunningApp.put(server, "/communities/service/atom/communities/my/garden", "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">"
                        + "<id>garden</id><snx:communityUuid>garden</snx:communityUuid>"
                        + "<link rel=\"self\" href=\"" + server.getUrl() + "/communities/service/atom/community/instance?communityUuid=garden\"/>"
                        + "<title type=\"text\">Gardening club</title><author><name>Bob Stone</name></author></entry>");
        Activity picker = open(CommunitiesSearchActivity.class, new Intent(app, CommunitiesSearchActivity.class), AddToCommunityForm.class);

        ContentJobs.typeInSearchField(picker, "garden");
        pick(picker, "Gardening club");

        // Picking one row finishes the picker with no further confirmation step.
        assertTrue(picker.isFinishing());
        SearchResult picked = shadowOf(picker).getResultIntent().getParcelableExtra("com.ibm.lotus.connections.mobile.result");
        assertNotNull(picked);
        // The community's title comes back as the result's subtitle.
        assertEquals("Gardening club", picked.getSubtitle());
    }

    @Test
    public void blogPickerOfAddToBlogReturnsThePickedBlog() throws Exception {
        // A search-service hit in the blogs component, whose blogID field is the value the form
        // needs.
        RunningApp.put(server, "/search/atom/mysearch/results/blog-7", "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:ibmsc=\"http://www.ibm.com/search/content/2010\">"
                        + "<id>blog-7</id><title>Team ideas</title>"
                        + "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/component\" term=\"blogs\"/>"
                        + "<ibmsc:field ibmsc:id=\"blogID\">b-7</ibmsc:field></entry>");
        Activity picker = open(BlogPicker.class, new Intent(app, BlogPicker.class), AddToBlogForm.class);

        ContentJobs.typeInSearchField(picker, "ideas");
        pick(picker, "Team ideas");

        assertTrue(picker.isFinishing());
        // The blog picker puts its result under the selection key, not under the result key that
        // the other pickers use.
        SearchResult picked = shadowOf(picker).getResultIntent().getParcelableExtra("com.ibm.lotus.connections.mobile.selectionExtra");
        assertEquals("b-7", picked.getBundle().getString("blogID"));
    }

    @Test
    public void profilesPickerOfAStatusUpdateReturnsThePickedPerson() throws Exception {
        RunningApp.put(server, "/profiles/atom/search.do/carla", "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">"
                + "<id>tag:profiles.ibm.com,2006:entryu-carla</id><title type=\"text\">Carla Diaz</title>"
                + "<contributor><name>Carla Diaz</name><snx:userid>u-carla</snx:userid></contributor>"
                + "<content type=\"xhtml\"><div xmlns=\"http://www.w3.org/1999/xhtml\"><span class=\"vcard\">"
                + "<div class=\"title\">Engineer</div></span></div></content></entry>");
        Activity picker = open(ProfilesSearchActivity.class, new Intent(app, ProfilesSearchActivity.class), PostUpdateActivity.class);

        ContentJobs.typeInSearchField(picker, "Carla");
        // The profile search is sent for the typed name starting on page 1, and the test waits for
        // that request before tapping.
        assertTrue(ContentJobs.request(server, "GET", "/profiles/atom/search.do").query.contains("name=Carla&page=1&"));
        pick(picker, "Carla Diaz");

        assertTrue(picker.isFinishing());
        SearchResult picked = shadowOf(picker).getResultIntent().getParcelableExtra("com.ibm.lotus.connections.mobile.result");
        // The result's title carries the person's user id, not the name shown in the row.
        assertEquals("u-carla", picked.getTitle());
    }

    @Test
    public void contactsPickerOfAStatusUpdateReturnsThePickedContact() throws Exception {
        // a contact the device's sync stored
        ContentValues contact = new ContentValues();
        contact.put("ID", "c1");
        contact.put("OBJECTID", "c1");
        contact.put("CONTACTTYPE", "contact");
        contact.put("DISPLAYNAME", "Carla Diaz");
        // No server is involved here, and the contact comes only from the local provider.
        app.getContentResolver().insert(ContactsProvider.contactsUri, contact);
        Activity picker = open(ContactsSearchActivity.class, new Intent(app, ContactsSearchActivity.class), PostUpdateActivity.class);

        // Only the start of the name is typed, and the test expects the partial text to match
        // "Carla Diaz".
        ContentJobs.typeInSearchField(picker, "carl");
        pick(picker, "Carla Diaz");

        assertTrue(picker.isFinishing());
        SearchResult picked = shadowOf(picker).getResultIntent().getParcelableExtra("com.ibm.lotus.connections.mobile.result");
        // ID and OBJECTID are both c1, so this check can't tell which of the two the title comes
        // from.
        assertEquals("c1", picked.getTitle());
    }

    @Test
    public void membersPickerOfAnActivityReturnsThePickedPeopleWithTheirRole() throws Exception {
        // the activities service's people directory, as the server answers its member look-up
        RunningApp.put(server, "/activities/service/json/members", "application/json",
                "{\"items\":[{\"type\":0,\"userid\":\"u-carla\",\"name\":\"Carla Diaz\"}]}");
        // as AddMembersDialogFragment.openMemberPicker starts it for a role
        Intent intent = new Intent(app, MembersPicker.class);
        // The title, role and internal flag are the extras the picker is opened with for a role.
        intent.putExtra("com.ibm.lotus.connections.mobile.titleExtra", R.string.authors);
        intent.putExtra("com.ibm.lotus.connections.mobile.roleExtra", "member");
        intent.putExtra("com.ibm.lotus.connections.mobile.isInternalExtra", true);
        Activity picker = open(MembersPicker.class, intent, MembersActivity.class);

        ((EditText) picker.findViewById(R.id.searchText)).setText("Carla");
        pick(picker, "Carla Diaz");
        // Tapping a row only selects it. The post menu item sends the selection back as a list.
        shadowOf(picker).clickMenuItem(R.id.menu_post);

        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        ArrayList<SearchResult> picked = result.getParcelableArrayListExtra("com.ibm.lotus.connections.mobile.selectionExtra");
        assertEquals("u-carla", picked.get(0).getTitle());
        // The role the picker was opened with is returned beside the chosen people, so the caller
        // knows which role to add them under.
        assertEquals("member", result.getStringExtra("com.ibm.lotus.connections.mobile.roleExtra"));
    }
}
