package com.ibm.lotus.connections.mobile.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.CollaborationServer;

/**
 * The people picker used to add members and share: typed text goes to the server's member
 * type-ahead, the people found are listed (name and e-mail), without the signed-in user; when
 * nobody matches, one "no results" row is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberPickerTest {

    /**
     * Path the type-ahead request must hit exactly; the entries are stored under numbered
     * sub-paths of it, and the typed text travels in the query, not in the path.
     */
    private static final String TYPEAHEAD = "/service/html/community/autoCompleteMembers.do";

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = new CollaborationServer();
        server.start();
        Account me = RunningApp.signedIn(server.getUrl(), "ann");
        // The id is set before updateAccount so the stored account carries it; it matches the id
        // of the "Ann Me" entry that the first test expects to be left out.
        me.setUserId("u-ann");
        AccountManager2.updateAccount(me);
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void typedTextListsMatchingPeople() throws Exception {
        RunningApp.put(server, TYPEAHEAD + "/1", "application/json",
                "{\"id\":\"u-anna\",\"name\":\"Anna Smith\",\"email\":\"anna@example.com\"}");
        // The signed-in user's own entry sits between the other two, which also shows that the
        // remaining order is kept.
        RunningApp.put(server, TYPEAHEAD + "/2", "application/json", "{\"id\":\"u-ann\",\"name\":\"Ann Me\"}");
        RunningApp.put(server, TYPEAHEAD + "/3", "application/json", "{\"id\":\"u-andy\",\"name\":\"Andy Jones\"}");

        final PersonAdapter picker = new PersonAdapter(app, R.layout.type_ahead_person_list_item, new ArrayList<TypeAheadPerson>(), false);
        picker.getFilter().filter("an");
        // Filtering runs off the calling thread, so the count is polled rather than read at once.
        RunningApp.waitFor(() -> picker.getCount() > 0);

        // Three entries minus u-ann leave two: Anna, then Andy.
        assertEquals(2, picker.getCount());
        assertEquals("Anna Smith", picker.getItem(0).getUserName());
        assertEquals("Andy Jones", picker.getItem(1).getUserName());

        View row = picker.getView(0, null, new FrameLayout(app));
        assertEquals("Anna Smith", ((TextView) row.findViewById(R.id.typeAheadFullName)).getText().toString());
        TextView email = (TextView) row.findViewById(R.id.typeAheadEmail);
        assertEquals("anna@example.com", email.getText().toString());
        assertEquals(View.VISIBLE, email.getVisibility());

        List<CollaborationServer.Request> sent = server.getRequests();
        // Only the most recent request is checked; the query doubles as the failure message, so a
        // mismatch shows what was sent.
        CollaborationServer.Request asked = sent.get(sent.size() - 1);
        assertEquals(TYPEAHEAD, asked.path);
        assertTrue(asked.query, asked.query.contains("member=an"));
        assertTrue(asked.query, asked.query.contains("includeExternal=no"));
    }

    @Test
    public void aRowReusedForSomeoneWithoutEmailShowsNoEmail() throws Exception {
        RunningApp.put(server, TYPEAHEAD + "/1", "application/json",
                "{\"id\":\"u-anna\",\"name\":\"Anna Smith\",\"email\":\"anna@example.com\"}");
        RunningApp.put(server, TYPEAHEAD + "/3", "application/json", "{\"id\":\"u-andy\",\"name\":\"Andy Jones\"}");

        final PersonAdapter picker = new PersonAdapter(app, R.layout.type_ahead_person_list_item, new ArrayList<TypeAheadPerson>(), false);
        picker.getFilter().filter("an");
        // Waits for exactly two rows, so both exist before the second getView call.
        RunningApp.waitFor(() -> picker.getCount() == 2);

        // the list scrolls: Anna's row is reused for Andy
        View row = picker.getView(0, null, new FrameLayout(app));
        // Passing Anna's row as the convertView makes the adapter rebind it for Andy, who has no
        // e-mail; Anna's leftover e-mail would fail the check below, which accepts the field
        // either hidden or empty.
        View reused = picker.getView(1, row, new FrameLayout(app));
        assertEquals("Andy Jones", ((TextView) reused.findViewById(R.id.typeAheadFullName)).getText().toString());
        TextView email = (TextView) reused.findViewById(R.id.typeAheadEmail);
        assertTrue(email.getText().toString(), email.getVisibility() != View.VISIBLE || email.getText().length() == 0);
    }

    @Test
    public void noMatchShowsOneNoResultsRow() throws Exception {
        final PersonAdapter picker = new PersonAdapter(app, R.layout.type_ahead_person_list_item, new ArrayList<TypeAheadPerson>(), false);
        picker.getFilter().filter("zz");
        // With nothing stored, the adapter still gains one placeholder item, so waiting for a
        // count above zero ends.
        RunningApp.waitFor(() -> picker.getCount() > 0);

        assertEquals(1, picker.getCount());
        assertEquals(app.getString(R.string.empty_list), picker.getItem(0).getUserName());
        // The placeholder is told apart by the user type "-1" and by the empty-list string as its
        // name.
        assertEquals("-1", picker.getItem(0).getUserType());
    }
}
