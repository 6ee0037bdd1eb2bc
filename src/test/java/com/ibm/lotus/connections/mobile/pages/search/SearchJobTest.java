/*
 * Drives the search screen end to end under Robolectric against a stub CollaborationServer. Setup
 * starts the app and server, publishes the server's configuration documents, signs in, loads the
 * service list and waits until search is available. Each test opens search from the favorites
 * page, then waits for fragments and list contents with RunningApp.waitFor, because loading
 * happens off the test thread. Canned responses are registered under numbered paths before the
 * screen asks for them. Helpers read the list's row titles, the shown fragment and the last GET
 * the server received.
 */
package com.ibm.lotus.connections.mobile.pages.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.actionbar.FavoritesListActivity;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.ServiceRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CollaborationServer;

/**
 * Searching from a page: the page's search item opens the search screen on its history page; typed
 * text shows the server's type-ahead; submitting shows the results, which the filters narrow to a
 * person or a tag; a result opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        // Each test gets a new server, so requests and canned responses from one test cannot reach
        // another.
        server = new CollaborationServer();
        server.start();
        // the server's configuration as its administrator sets it: search with quick results
        RunningApp.put(server, "/homepage/Configuration", "text/json", "{\"identifier\":\"conn-1\",\"version\":\"6.0\","
                + "\"capabilities\":\"1\",\"userId\":\"u-ann\",\"userName\":\"Ann\",\"items\":["
                + "{\"name\":\"search\",\"server\":\"" + server.getUrl() + "/search\"},"
                + "{\"name\":\"profiles\",\"server\":\"" + server.getUrl() + "/profiles\"}]}");
        // QuickResultsEnabled turns on the quick results that the history page and the type-ahead
        // list display.
        RunningApp.put(server, "/homepage/MobileConfiguration", "application/json", "{\"QuickResultsEnabled\":true}");
        RunningApp.signedIn(server.getUrl(), "ann");
        // what the app loads once signed in (ConnectionsApplication's connection listener)
        IntentBuilder builder = ServiceRegistry.getService(IntentBuilder.class);
        builder.startIntent(app, builder.createIntent(app, ConnectionsServicesProvider.connectionsServicesUri, 3, true));
        // Starting the intent only begins loading the service list, so the test polls until search
        // is registered before it reads the mobile configuration.
        RunningApp.waitFor(() -> ServerConfig.getCurrentInstance().hasService("search"));
        assertTrue(ServerConfig.getCurrentInstance().loadMobileConfiguration(false, false));
        assertTrue(ServerConfig.getCurrentInstance().isContentSearchEnabled());
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    /**
     * Clicks the favorites page's search menu item and then builds SearchActivity from the intent
     * that the click started. Whatever that intent carries therefore reaches the search screen.
     * The main looper is idled before returning so that work posted during setup has run.
     */
    private SearchActivity openSearchFromFavorites() {
        Intent favorites = ConnectionsServicesProvider.findService(app, "favorites").createIntent();
        FavoritesListActivity page = Robolectric.buildActivity(FavoritesListActivity.class, favorites).setup().get();
        assertTrue(shadowOf(page).clickMenuItem(R.id.menu_search));
        Intent search = shadowOf(page).getNextStartedActivity();
        assertNotNull(search);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The id appears both in the result entry and in its link, so the test can check which page a
     * click opens.
     */
    private static final String FILE_ID = "0a1b2c3d-1234-4567-89ab-0123456789ab";

    private static ListView list(SearchActivity search) {
        return (ListView) search.findViewById(android.R.id.list);
    }

    /** The titles of the list's rows (not of its header and footers). */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // The cast requires the list to be wrapped for headers or footers. Using the wrapped
        // adapter means that index i counts only real rows.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.itemTitle);
            // Rows with no itemTitle view are skipped, so the returned list can be shorter than
            // the number of rows.
            if (title != null) {
                titles.add(String.valueOf(title.getText()));
            }
        }
        return titles;
    }

    private static Fragment page(SearchActivity search) {
        // Fragment changes are committed asynchronously, so pending transactions are executed
        // first to make sure the lookup sees the current page.
        search.getSupportFragmentManager().executePendingTransactions();
        return search.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /** A page the user visited, as the server's quick results list it. */
    private void visited(int n, String id, String title, String path) throws Exception {
        // The day of the timestamp is formed by appending n to a prefix that ends in 0, so n must
        // be a single digit.
        RunningApp.put(server, "/search/fba/quickresults/typeahead/" + n, "application/json",
                "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"url\":\"" + server.getUrl() + path
                + "\",\"source\":\"Files\",\"type\":\"file\",\"date\":\"2026-12-0" + n + "T10:00:00.000Z\"}");
    }

    @Test
    public void historyTypeAheadResultsAndOpeningAResult() throws Exception {
        visited(1, FILE_ID, "Budget plan", "/files/app#/file/" + FILE_ID);
        visited(2, "0a1b2c3d-1234-4567-89ab-0123456789ac", "Travel notes", "/files/app#/file/0a1b2c3d-1234-4567-89ab-0123456789ac");
        SearchActivity search = openSearchFromFavorites();
        assertTrue(page(search) instanceof SearchHistoryFragment);
        RunningApp.waitFor(() -> titles(list(search)).size() == 2);
        // Entry 2 has the later timestamp and is expected first, so the history is listed newest
        // first.
        assertEquals(Arrays.asList("Travel notes", "Budget plan"), titles(list(search)));

        // typing narrows the list to the matching pages, and offers all results for the text
        SearchView field = (SearchView) search.getSupportActionBar().getCustomView();
        // Passing false only sets the text without submitting it, which is what triggers
        // type-ahead rather than a search.
        field.setQuery("bud", false);
        // Advances the main looper's clock by one second so that any delayed work scheduled by
        // typing gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RunningApp.waitFor(() -> titles(list(search)).equals(Arrays.asList("Budget plan")));
        TextView all = (TextView) search.findViewById(R.id.search_all);
        assertEquals(search.getString(R.string.see_all_results_for, "bud"), String.valueOf(all.getText()));

        // submitting shows the server's results for the text
        found(1, FILE_ID, "Budget plan", "files", "file");
        found(2, "0a1b2c3d-1234-4567-89ab-0123456789ad", "Holiday rota", "files", "file");
        // Passing true submits the text, which replaces the history page with the results page.
        field.setQuery("budget", true);
        RunningApp.waitFor(() -> page(search) instanceof SearchFragment);
        // Two entries are registered, but only the one whose title holds the query text is
        // expected in the list.
        RunningApp.waitFor(() -> titles(list(search)).equals(Arrays.asList("Budget plan")));
        CollaborationServer.Request asked = last("/search/atomfba/mysearch");
        // The query string is passed as the assertion message, so a failure shows what was
        // actually sent.
        assertTrue(asked.query, asked.query.contains("query=budget"));

        // a result opens its page
        ListView results = list(search);
        // Adapter positions include header views, so the first real row is at the header count.
        // For example, with one header the first result is at position 1.
        int row = results.getHeaderViewsCount();
        results.performItemClick(results.getAdapter().getView(row, null, results), row, results.getAdapter().getItemId(row));
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertNotNull(opened);
        // The expected address is the alternate link that found registered for FILE_ID.
        assertEquals(server.getUrl() + "/files/app#/file/" + FILE_ID, String.valueOf(opened.getData()));
    }

    @Test
    public void peopleAndTagFiltersNarrowTheResults() throws Exception {
        found(1, FILE_ID, "Budget plan", "files", "file", "Bob Smith", "finance");
        found(2, "0a1b2c3d-1234-4567-89ab-0123456789ad", "Budget review", "files", "file", "Carol Jones", "travel");
        SearchActivity search = openSearchFromFavorites();
        SearchView field = (SearchView) search.getSupportActionBar().getCustomView();
        field.setQuery("budget", true);
        // Both results are shown before any filter is applied. They differ in author and tag, so
        // each filter can remove one of them.
        RunningApp.waitFor(() -> titles(list(search)).size() == 2);

        // the filters page: people found among the results
        assertTrue(shadowOf(search).clickMenuItem(R.id.menu_filter));
        RunningApp.waitFor(() -> page(search) instanceof SearchFiltersFragment);
        search.findViewById(R.id.peopleLayout).performClick();
        RunningApp.waitFor(() -> page(search) instanceof PeopleSearchFilter);
        RunningApp.waitFor(() -> titles(list(search)).containsAll(Arrays.asList("Bob Smith", "Carol Jones")));
        ListView people = list(search);
        // Converts an index among the wrapped rows into an adapter position. This is correct only
        // if no row before Bob was skipped for lacking a title.
        int bob = people.getHeaderViewsCount() + titles(people).indexOf("Bob Smith");
        people.performItemClick(people.getAdapter().getView(bob, null, people), bob, people.getAdapter().getItemId(bob));
        // Applying on a filter page returns to the filters page, where the chosen value appears in
        // its row.
        assertTrue(shadowOf(search).clickMenuItem(R.id.menu_apply));
        RunningApp.waitFor(() -> page(search) instanceof SearchFiltersFragment);
        assertEquals("Bob Smith", String.valueOf(((TextView) search.findViewById(R.id.peopleSelectedRow)).getText()));

        // and a tag
        search.findViewById(R.id.tagsLayout).performClick();
        RunningApp.waitFor(() -> page(search) instanceof TagSearchFilter);
        RunningApp.waitFor(() -> titles(list(search)).contains("finance"));
        ListView tags = list(search);
        int finance = tags.getHeaderViewsCount() + titles(tags).indexOf("finance");
        tags.performItemClick(tags.getAdapter().getView(finance, null, tags), finance, tags.getAdapter().getItemId(finance));
        assertTrue(shadowOf(search).clickMenuItem(R.id.menu_apply));
        RunningApp.waitFor(() -> page(search) instanceof SearchFiltersFragment);
        assertEquals("finance", String.valueOf(((TextView) search.findViewById(R.id.tagsSelectedRow)).getText()));

        // applied: the results are asked for with both filters
        assertTrue(shadowOf(search).clickMenuItem(R.id.menu_apply));
        RunningApp.waitFor(() -> page(search) instanceof SearchFragment);
        // The unfiltered search made earlier also matches this path, so the test waits until the
        // most recent request carries a constraint.
        RunningApp.waitFor(() -> last("/search/atomfba/mysearch").query.contains("constraint"));
        // The constraint arrives URL-encoded, with its slashes escaped as backslash-slash.
        // Decoding it and unescaping the slashes lets the test match plain text such as Person/Bob
        // Smith.
        String asked = Uri.decode(last("/search/atomfba/mysearch").query).replace("\\/", "/");
        assertTrue(asked, asked.contains("Person/Bob Smith"));
        assertTrue(asked, asked.contains("Tag/finance"));
        // Only the result whose author is Bob Smith and whose tag is finance passes both filters.
        RunningApp.waitFor(() -> titles(list(search)).equals(Arrays.asList("Budget plan")));
    }

    /** A search result as the server's content search finds it. */
    private void found(int n, String id, String title, String component, String type) throws Exception {
        // Every result registered through this overload has Bob Smith as author and finance as
        // tag.
        found(n, id, title, component, type, "Bob Smith", "finance");
    }

    private void found(int n, String id, String title, String component, String type, String author, String tag) throws Exception {
        // Values are inserted into the XML without escaping, so callers must pass text that
        // contains no markup characters. The alternate link always points at the files page for
        // the id, whatever the component is. The category without a scheme carries the tag, and
        // the author name is what the people filter lists.
        RunningApp.put(server, "/search/atomfba/mysearch/" + n, "application/atom+xml",
                "<entry xmlns=\"http://www.w3.org/2005/Atom\"><id>urn:lsid:ibm.com:" + component + ":" + id + "</id>"
                + "<title type=\"text\">" + title + "</title>"
                + "<link rel=\"alternate\" href=\"" + server.getUrl() + "/files/app#/file/" + id + "\"/>"
                + "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/component\" term=\"" + component + "\"/>"
                + "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"" + type + "\"/>"
                + "<category term=\"" + tag + "\"/>"
                + "<author><name>" + author + "</name></author><updated>2026-12-01T10:00:00.000Z</updated>"
                + "<content type=\"text\">" + title + " for the team</content></entry>");
    }

    /**
     * Scans every recorded request and keeps the last GET whose path ends with the given suffix,
     * so the most recent match wins. If none matches, the test fails with the path as the message.
     */
    private CollaborationServer.Request last(String path) {
        CollaborationServer.Request found = null;
        for (CollaborationServer.Request r : server.getRequests()) {
            if ("GET".equals(r.method) && r.path.endsWith(path)) {
                found = r;
            }
        }
        assertNotNull(path, found);
        return found;
    }
}
