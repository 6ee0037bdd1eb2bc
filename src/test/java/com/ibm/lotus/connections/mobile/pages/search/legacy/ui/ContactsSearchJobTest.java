/*
 * Exercises the contacts search against the device's own store, then a contacts deep link. In the
 * search tests, rows are inserted through a Robolectric-registered ContactsProvider. A
 * ContactsSearchSection then gets a ContactsSearchSource that queries that provider through the
 * activity's loader manager, and after the search delay the adapter is polled until it holds the
 * expected rows. The link test instead starts a stub people service and resolves which activity
 * takes the link. It then follows the sign-in screens to the opened page and waits for the fetched
 * contact to appear there.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.ui;

import com.ibm.lotus.connections.mobile.RunningApp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.SignInScreens;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.contacts.ShowContact;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.providers.ContactsSearchSource;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.ContactsSearchSection;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchItemView;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchSection;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;
import com.ibm.lotus.connections.mobile.providers.ContactsProvider;
import com.ibm.lotus.connections.mobile.providers.ProviderAuthorities;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.server.CollaborationServer;

/**
 * Finding one of the user's contacts: the contacts search section reads the contacts stored on
 * the device and lists those whose name holds the typed text, by name, with their job title; the
 * result carries the contact's id, which opens the contact. A contacts link names the contact by
 * its id and opens the contact's page, which shows its name.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsSearchJobTest {

    /**
     * Set by RunningApp.start; used to reach the content resolver and the package manager.
     */
    private ConnectionsApplication app;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        RunningApp.signedIn("https://collab.example.invalid/mobile", "ann");
        // The provider must be registered under its authority before any insert or loader query on
        // contactsUri can reach it.
        Robolectric.setupContentProvider(ContactsProvider.class, ProviderAuthorities.contactsAuthority);
    }

    @After
    public void stopApp() {
        RunningApp.stop();
    }

    /**
     * Inserts one contact row; the same id goes into both ID and OBJECTID, and the job title may
     * be null.
     */
    private void storeContact(String id, String displayName, String jobTitle) {
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("OBJECTID", id);
        values.put("CONTACTTYPE", "contact");
        values.put("DISPLAYNAME", displayName);
        values.put("JOBTITLE", jobTitle);
        app.getContentResolver().insert(ContactsProvider.contactsUri, values);
    }

    @Test
    public void typedNameListsTheMatchingContacts() throws Exception {
        storeContact("c1", "Carla Diaz", "Buyer");
        storeContact("c2", "Bob Stone", "Engineer");
        storeContact("c3", "Marc Carlsen", null);
        // setup() takes the activity through its lifecycle so its support loader manager can run
        // the source's query.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // as ContactsSearchFragment.initReceiver builds its section
        SearchSection section = new ContactsSearchSection(activity.getString(R.string.search_my_contacts_service));
        section.addSource(new ContactsSearchSource(activity, activity.getSupportLoaderManager(),
                ContactsProvider.contactsUri, R.id.network_container, section.getAdapter()));

        // "carl" occurs, ignoring case, in the display names of c1 and c3 but not c2, so exactly
        // two rows are expected.
        section.search(null, "carl", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ServerConfig.getCurrentInstance().getSearchDelay()));
        final SearchItemView list = section.getAdapter();
        // Waiting for at least two rows and then asserting exactly two catches any extra row.
        RunningApp.waitFor(() -> list.getCount() >= 2);

        assertEquals(2, list.getCount());
        SearchResult first = list.getResult(0);
        // The title carries the contact's id, the subtitle the display name, and the detail the
        // job title.
        assertEquals("c1", first.getTitle());
        assertEquals("Carla Diaz", first.getSubtitle());
        assertEquals("Buyer", first.getDetail());
        // c3 is listed second, after c1.
        assertEquals("Marc Carlsen", list.getResult(1).getSubtitle());
    }

    @Test
    public void emptyTextListsEveryContact() throws Exception {
        storeContact("c1", "Carla Diaz", "Buyer");
        storeContact("c2", "Bob Stone", "Engineer");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SearchSection section = new ContactsSearchSection(activity.getString(R.string.search_my_contacts_service));
        section.addSource(new ContactsSearchSource(activity, activity.getSupportLoaderManager(),
                ContactsProvider.contactsUri, R.id.network_container, section.getAdapter()));

        // An empty text is not filtered out; it lists every stored contact.
        section.search(null, "", 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ServerConfig.getCurrentInstance().getSearchDelay()));
        final SearchItemView list = section.getAdapter();
        RunningApp.waitFor(() -> list.getCount() >= 2);

        assertEquals(2, list.getCount());
        // c2 comes first although it was stored after c1, so the order here follows the names
        // rather than insertion.
        assertEquals("Bob Stone", list.getResult(0).getSubtitle());
        assertEquals("Carla Diaz", list.getResult(1).getSubtitle());
    }

    @Test
    public void aContactsLinkOpensTheContactsPage() throws Exception {
        // Returns a stub server set up for the people service; the contact page fetches the person
        // from it.
        CollaborationServer server = ContentJobs.start(app, "people");
        try {
            // the person as the people service holds it; the app has no copy of it yet
            RunningApp.put(server, "/peopleconnections/opensocial/rest/scpeople/lotuslive:contact:5e9a3f1c-0b7d-4c2e-9a61-3d8f2b7c4e10/@self",
                    "application/json", "{\"entry\":{\"id\":\"5e9a3f1c-0b7d-4c2e-9a61-3d8f2b7c4e10\",\"objectId\":\"5e9a3f1c-0b7d-4c2e-9a61-3d8f2b7c4e10\",\"type\":\"contact\",\"displayName\":\"Carla Diaz\","
                    + "\"jobtitle\":\"Buyer\",\"emailAddress\":\"carla@example.com\",\"phoneNumbers\":[{\"type\":\"work\",\"phone\":\"555 0101\"},"
                    + "{\"type\":\"mobile\",\"phone\":\"555 0102\"}]}}");
            // the link as another app hands it to the app, to the activity that takes it
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ibmscp://com.ibm.connections/contacts?uid=5e9a3f1c-0b7d-4c2e-9a61-3d8f2b7c4e10"));
            // Resolves which activity the manifest gives for this link and makes the intent
            // explicit to it.
            link.setClassName(app, app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

            // Opens the link and follows any sign-in screens until the target page is reached.
            Activity page = SignInScreens.follow(SignInScreens.open(link));
            assertEquals(ShowContact.class, page.getClass());
            // the phones come in, and the name is shown in the page's header, not only set there
            ContentJobs.waitFor(() -> Screens.texts(page).contains("555 0102") && Screens.titles(page).contains("Carla Diaz"));
        } finally {
            // The server is made inside this test rather than in setup, so it is stopped here even
            // when an assertion fails.
            server.stop();
        }
    }
}
