/*
 * Feeds one JSON people response through ContactsLinkSource.parseResults under two settings. With
 * non-members turned off, the test expects only the organization user to remain, mapped to id,
 * display name and email. With the two-argument constructor, it expects both entries. The app is
 * only started and signed in to a cloud-style URL, and no server is involved.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import com.ibm.lotus.connections.mobile.RunningApp;
import static org.junit.Assert.assertEquals;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;
import com.ibm.lotus.connections.mobile.pages.search.legacy.results.SearchItemView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The members picker on a cloud server offers outside contacts only when the caller allows
 * non-members; the organization's users are always offered.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsLinkSourceTest {

    /**
     * Two entries: the first id is of the user kind and has an email, the second is of the contact
     * kind and has no email.
     */
    private static final String PEOPLE = "{\"entry\":["
            + "{\"id\":\"lotuslive:user:101\",\"displayName\":\"Carla Diaz\",\"emailAddress\":\"carla@example.invalid\"},"
            + "{\"id\":\"lotuslive:contact:202\",\"displayName\":\"Carl Outsider\"}]}";

    @Before
    public void startApp() throws Exception {
        RunningApp.start();
        RunningApp.signedIn("https://collab.example.invalid/mobile", "ann");
    }

    @After
    public void stopApp() {
        RunningApp.stop();
    }

    @Test
    public void outsideContactsAreDroppedUnlessNonMembersAreAllowed() throws Exception {
        ConnectionsApplication app = ConnectionsApplication.getInstance();
        // The third argument false turns off non-members, so only the user entry should be kept.
        SearchResult[] membersOnly = new ContactsLinkSource(app, new SearchItemView(), false)
                .parseResults(new JSONObject(PEOPLE));
        assertEquals(1, membersOnly.length);
        // The title carries the full id string, and the name and email go into subtitle and
        // detail.
        assertEquals("lotuslive:user:101", membersOnly[0].getTitle());
        assertEquals("Carla Diaz", membersOnly[0].getSubtitle());
        assertEquals("carla@example.invalid", membersOnly[0].getDetail());

        // The two-argument constructor keeps both entries, so non-members are allowed by default.
        SearchResult[] everyone = new ContactsLinkSource(app, new SearchItemView()).parseResults(new JSONObject(PEOPLE));
        assertEquals(2, everyone.length);
    }
}
