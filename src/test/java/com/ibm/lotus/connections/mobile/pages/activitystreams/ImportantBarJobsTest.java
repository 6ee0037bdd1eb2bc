/*
 * Checks the bar of important entries that ItmHostFragment shows on the ActivityStreams page,
 * against a local CollaborationServer that startApp seeds with two entries and a related-people
 * answer. Each test opens the page and waits in openBar until the bar's list holds four laid-out
 * children. It then clicks one child by position: 0 is the add item, 1 the first entry (Cy), 3 the
 * more item. It follows the screen that opens, checks the requests the server recorded and waits
 * for the shown texts to change.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.activitystreams.itm.ITMAddActivity;
import com.ibm.lotus.connections.mobile.pages.activitystreams.itm.ITMOrderActivity;
import com.ibm.lotus.connections.mobile.pages.activitystreams.itm.ItmHostFragment;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CollaborationServer;

/**
 * The important-to-me bar above the latest updates (a server with the orient service): adding a
 * suggested person from its add item, an entry that narrows the stream to it, and reordering the
 * entries from its more item.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportantBarJobsTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    /**
     * Builds one bar entry as the server serves it, with exId under metadata; values go in
     * unescaped, so none may hold a quote. For example entry("i1", "Cy", "people", "u-cy") gives
     * {"id":"i1","name":"Cy","type":"people","metadata":{"exId":"u-cy"}}.
     */
    static String entry(String id, String name, String type, String exId) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"type\":\"" + type + "\",\"metadata\":{\"exId\":\"" + exId + "\"}}";
    }

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        // The orient service is started with the others; the bar's data comes from the /itm/api
        // paths seeded below.
        server = ContentJobs.startMobile(app, "homepage", "opensocial", "profiles", "orient");
        // Ann's important entries: Cy, then the Team community; Bob is a related person
        String cy = entry("i1", "Cy", "people", "u-cy");
        String team = entry("i2", "Team", "community", "c-1");
        RunningApp.put(server, "/itm/api/entries/i1", "application/json", cy);
        RunningApp.put(server, "/itm/api/entries/i2", "application/json", team);
        // Cy's person id u-cy matches the exId of entry i1, so the add screen is expected to hold
        // back Cy and suggest only Bob.
        RunningApp.put(server, "/search/basic/relatedpeople", "application/json",
                "{\"relatedPeople\":[{\"personId\":\"u-bob\",\"personName\":\"Bob\"},{\"personId\":\"u-cy\",\"personName\":\"Cy\"}]}");
    }

    @After
    public void stopApp() {
        // The server is stopped before the app, so nothing the app still sends reaches a server
        // from the next test.
        server.stop();
        RunningApp.stop();
    }

    /** The bar's list once it shows the add item, the two entries and the more item. */
    private RecyclerView openBar(ActivityStreams page) throws Exception {
        // A one-slot array, because the lambda can only capture effectively final locals and must
        // hand the found list back out.
        final RecyclerView[] bar = new RecyclerView[1];
        ContentJobs.waitFor(() -> {
            for (Fragment f : page.getSupportFragmentManager().getFragments()) {
                if (f instanceof ItmHostFragment && f.getView() != null) {
                    bar[0] = (RecyclerView) f.getView().findViewById(R.id.itmbar);
                }
            }
            // Both counts are needed: the adapter count shows the entries loaded, and the child
            // count shows all four rows laid out, so getChildAt(0) to getChildAt(3) in the tests
            // return a row.
            return bar[0] != null && bar[0].getAdapter() != null && bar[0].getAdapter().getItemCount() == 4
                    && bar[0].getChildCount() == 4;
        });
        return bar[0];
    }

    @Test
    public void aSuggestedPersonIsAddedFromTheBarsAddItem() throws Exception {
        ActivityStreams page = Screens.open(ActivityStreams.class, ConnectionsServicesProvider.findService(app, "homepage").createIntent());
        RecyclerView bar = openBar(page);
        bar.getChildAt(0).performClick();
        ITMAddActivity add = Screens.next(page, ITMAddActivity.class);

        // Cy is important already: only Bob is suggested
        ContentJobs.waitForRow(add, "Bob");
        assertTrue(!Screens.titles(add).contains("Cy"));
        ContentJobs.clickRow(add, "Bob");
        ContentJobs.clickFloatingItem(add, 0);
        // The PUT is picked by the text u-bob, Bob's person id, and its body must mark the new
        // entry as a person.
        String sent = new String(ContentJobs.sent(server, "PUT", "/itm/api/entries", "u-bob").body, java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(sent, sent.contains("\"type\":\"people\""));
        // back on the stream, the bar shows Bob after Cy and Team
        ContentJobs.waitFor(() -> bar.getAdapter().getItemCount() == 5 && Screens.texts(page).contains("Bob"));
    }

    @Test
    public void anEntryOfTheBarFiltersTheStreamToIt() throws Exception {
        // Two streams: e1 in the all-updates stream, and e2 only in the @involved stream of the
        // person u-cy, the exId of Cy's bar entry.
        RunningApp.put(server, "/opensocial/basic/rest/activitystreams/@me/@all/@all/e1", "application/json",
                StreamJobsTest.entry("e1", "Bob", "Release is out"));
        RunningApp.put(server, "/opensocial/basic/rest/activitystreams/urn:lsid:lconn.ibm.com:profiles.person:u-cy/@involved/@all/e2",
                "application/json", StreamJobsTest.entry("e2", "Cy", "Slides are up"));
        ActivityStreams page = Screens.open(ActivityStreams.class, ConnectionsServicesProvider.findService(app, "homepage").createIntent());
        // the latest updates, below the bar
        ((android.support.v4.view.ViewPager) page.findViewById(R.id.pager)).setCurrentItem(1);
        RecyclerView bar = openBar(page);
        ContentJobs.waitFor(() -> Screens.texts(page).contains("Release is out"));

        // Child 1 is Cy's entry; picking it must swap the list to Cy's stream, so e2 shows and e1
        // is gone.
        bar.getChildAt(1).performClick();
        ContentJobs.waitFor(() -> Screens.texts(page).contains("Slides are up") && !Screens.texts(page).contains("Release is out"));
    }

    @Test
    public void entriesAreReorderedFromTheBarsMoreItem() throws Exception {
        ActivityStreams page = Screens.open(ActivityStreams.class, ConnectionsServicesProvider.findService(app, "homepage").createIntent());
        openBar(page).getChildAt(3).performClick();
        ITMOrderActivity order = Screens.next(page, ITMOrderActivity.class);
        RecyclerView list = (RecyclerView) order.findViewById(R.id.itmadd);
        ContentJobs.waitFor(() -> list.getChildCount() == 2);
        assertEquals(java.util.Arrays.asList("Cy", "Team"), Screens.titles(order));

        // Team dragged above Cy: the steps the list's drag helper takes for the gesture
        ItemTouchHelper.Callback drag = dragCallback(list);
        RecyclerView.ViewHolder team = list.findViewHolderForAdapterPosition(1);
        // onMove with Team at position 1 and Cy at 0 must accept the move; clearView ends the
        // gesture, after which a moveEntry request naming i2 as source and i1 as target is
        // expected.
        assertTrue(drag.onMove(list, team, list.findViewHolderForAdapterPosition(0)));
        drag.clearView(list, team);

        CollaborationServer.Request move = ContentJobs.request(server, "PUT", "/itm/api/moveEntry");
        assertTrue(move.query, move.query.contains("sourceId=i2") && move.query.contains("targetId=i1"));
        ContentJobs.waitFor(() -> java.util.Arrays.asList("Team", "Cy").equals(Screens.titles(order)));
    }

    /** The callback of the drag helper the order list carries. */
    private static ItemTouchHelper.Callback dragCallback(RecyclerView list) throws Exception {
        // Assumes the drag helper is the list's first item decoration; any other decoration at
        // index 0 would make this cast throw.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        // mCallback is private in the support library's ItemTouchHelper, so it is read by
        // reflection; getDeclaredField throws NoSuchFieldException if the field is renamed.
        java.lang.reflect.Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        return (ItemTouchHelper.Callback) callback.get(helper);
    }
}
