/*
 * Opens NotifyActivity on a bookmark uri, types a name into its search field, checks the profile
 * search request the name causes, taps the matching person and confirms with the post menu item.
 * The result intent must then hold exactly one picked person and the bookmark id. The stub server
 * serves the profiles and dogear services and already holds a canned profile entry for the name
 * typed.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.pickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.bookmarks.NotifyActivity;
import com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CollaborationServer;

/**
 * Notifying people of a bookmark: the bookmarks page's Notify item opens the people picker on the
 * bookmark (BookmarkListFragment: NotifyActivity with the bookmark's uri); the typed name is
 * searched from the first page, the picked person and the message go back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyPickerJobTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        // Only profiles and dogear are pointed at the stub server for this page.
        server = ContentJobs.start(app, "profiles", "dogear");
        // The canned profile is registered under a path ending in the lower-cased name that the
        // test types.
        RunningApp.put(server, "/profiles/atom/search.do/carla", "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">"
                + "<id>tag:profiles.ibm.com,2006:entryu-carla</id><title type=\"text\">Carla Diaz</title>"
                + "<contributor><name>Carla Diaz</name><snx:userid>u-carla</snx:userid><email>carla@example.com</email></contributor>"
                + "<content type=\"xhtml\"><div xmlns=\"http://www.w3.org/1999/xhtml\"><span class=\"vcard\">"
                + "<div class=\"title\">Engineer</div></span></div></content></entry>");
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void typedNameIsSearchedFromTheFirstPageAndThePickedPersonIsSent() throws Exception {
        Intent intent = new Intent(app, NotifyActivity.class);
        // The last path segment, b-1, is the bookmark id that the result intent is expected to
        // carry.
        intent.setData(Uri.parse("content://com.ibm.lotus.connections.mobile.bookmarks/bookmarks/b-1"));
        // No calling activity is set here. The result intent is still read from the shadow once
        // the activity finishes.
        Activity picker = Robolectric.buildActivity(NotifyActivity.class, intent).setup().get();

        ((EditText) picker.findViewById(R.id.searchText)).setText("Carla");
        // Waits for the profile search that typing in the field sets off, before any row is
        // tapped.
        CollaborationServer.Request search = ContentJobs.request(server, "GET", "/profiles/atom/search.do");
        // On failure the full query is shown as the message. The name must be sent together with
        // page 1.
        assertTrue(search.query, search.query.contains("name=Carla&page=1&"));
        ContentJobs.clickRow(picker, "Carla Diaz");
        // The tapped row is only selected, and posting is what finishes the page with the
        // selection.
        shadowOf(picker).clickMenuItem(R.id.menu_post);

        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        ArrayList<SearchResult> picked = result.getParcelableArrayListExtra("com.ibm.lotus.connections.mobile.selectionExtra");
        assertEquals(1, picked.size());
        assertEquals("b-1", result.getStringExtra("com.ibm.lotus.connections.mobile.entryIdExtra"));
    }
}
