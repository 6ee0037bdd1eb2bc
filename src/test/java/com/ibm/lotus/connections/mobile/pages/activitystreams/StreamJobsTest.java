/*
 * Checks the activity-stream screens against a local CollaborationServer started with the
 * homepage, OpenSocial, profiles and microblogging services, seeded in startApp with one
 * all-updates entry. Tests open ActivityStreams, wait for a text, and may switch the pager to the
 * status-updates stream. They click an entry's card to reach its detail activity, like it through
 * a clickable span of the likes line, comment, refresh, and check both the server's recorded
 * requests and the texts shown. The helpers stream, texts and card search the view tree, and
 * likeAndCommentShowAfterRefresh carries the like, comment and refresh steps two tests share.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.ActivityStreamProvider;

import java.util.ArrayList;
import java.util.List;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.files.EditRuns;
import com.ibm.lotus.connections.mobile.pages.news.PostUpdateActivity;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.CollaborationServer;

/**
 * The activity stream as the app opens it from the updates row (servers from 4.0 with the
 * OpenSocial service): the stream's entries.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamJobsTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    /**
     * No url: the empty string adds no field to the entry's object.
     */
    static String entry(String id, String actor, String text) {
        return entry(id, actor, text, "");
    }

    /** An entry as the server serves it; url (if any) goes on its object, as a status note's profile link. */
    static String entry(String id, String actor, String text, String url) {
        // The id goes into both the entry's and its note's urn, and the actor's person id is "u-"
        // plus the lowercased actor, so "Bob" gives a person urn ending in u-bob. The url argument
        // is pasted right after displayName, so it must start with a comma, as in
        // ",\"url\":\"...\"". The text goes unescaped into content, summary, displayName and
        // shortTitle, so it must hold no quote or backslash.
        return "{\"id\":\"urn:lsid:lconn.ibm.com:activitystreams.entry:" + id + "\",\"verb\":\"post\","
                + "\"title\":\"" + actor + " posted a message\",\"content\":\"" + text + "\","
                + "\"published\":\"2026-12-01T10:00:00.000Z\",\"updated\":\"2026-12-01T10:00:00.000Z\","
                + "\"actor\":{\"id\":\"urn:lsid:lconn.ibm.com:profiles.person:u-" + actor.toLowerCase() + "\",\"displayName\":\"" + actor + "\",\"objectType\":\"person\"},"
                + "\"object\":{\"id\":\"urn:lsid:lconn.ibm.com:profiles.note:" + id + "\",\"objectType\":\"note\",\"summary\":\"" + text + "\",\"displayName\":\"" + text + "\"" + url + "},"
                + "\"connections\":{\"shortTitle\":\"" + text + "\"}}";
    }

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = ContentJobs.start(app, "homepage", "opensocial", "profiles", "microblogging");
        // Seeded under @me/@all/@all, the stream the page shows first, so each test can wait for
        // "Release is out".
        RunningApp.put(server, "/opensocial/basic/rest/activitystreams/@me/@all/@all/e1", "application/json",
                entry("e1", "Bob", "Release is out"));
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    @Test
    public void streamShowsItsEntries() throws Exception {
        ActivityStreams page = Screens.open(ActivityStreams.class, ConnectionsServicesProvider.findService(app, "homepage").createIntent());
        ContentJobs.waitFor(() -> Screens.texts(page).contains("Release is out"));
        // The first load of that stream must ask for rolled-up entries.
        assertTrue(ContentJobs.request(server, "GET", "/activitystreams/@me/@all/@all").query.contains("rollup=true"));
    }

    @Test
    public void theChosenStreamListsItsOwnEntries() throws Exception {
        // e2 is only in the @status stream, so it must show there and nowhere else.
        RunningApp.put(server, "/opensocial/basic/rest/activitystreams/@me/@all/@status/e2", "application/json",
                entry("e2", "Cy", "Lunch at noon"));
        ActivityStreams page = Screens.open(ActivityStreams.class, ConnectionsServicesProvider.findService(app, "homepage").createIntent());
        ContentJobs.waitFor(() -> Screens.texts(page).contains("Release is out"));

        ((ViewPager) page.findViewById(R.id.pager)).setCurrentItem(1);
        // Switching the pager creates the status fragment later, so its rows are awaited before
        // the checks below; each stream must then hold only its own entries.
        ContentJobs.waitFor(() -> texts(stream(page, ActivityStreamProvider.statusUri)).contains("Lunch at noon"));
        assertEquals(ActivityStreamProvider.statusUri, page.getIntent().getData());
        assertFalse(texts(stream(page, ActivityStreamProvider.statusUri)).contains("Release is out"));
        assertFalse(texts(stream(page, ActivityStreamProvider.meAllUri)).contains("Lunch at noon"));
    }

    @Test
    public void anEntryOpensItsDetailWhereItIsLikedAndCommented() throws Exception {
        // a status note's object links to its profile page with the entry's id, as the server serves it
        RunningApp.put(server, "/opensocial/basic/rest/activitystreams/@me/@all/@all/e3", "application/json",
                entry("e3", "Bob", "Coffee at ten", ",\"url\":\"" + server.getUrl() + "/profiles/html/profileView.do?key=u-bob&entryid=e3\""));
        ActivityStreams page = Screens.open(ActivityStreams.class, ConnectionsServicesProvider.findService(app, "homepage").createIntent());
        ContentJobs.waitFor(() -> Screens.texts(page).contains("Coffee at ten"));
        View card = card(page.getWindow().getDecorView(), "Coffee at ten");

        card.performClick();
        ActivityStreamsActivity detail = Screens.next(page, ActivityStreamsActivity.class);
        ContentJobs.waitFor(() -> Screens.texts(detail).contains("Coffee at ten"));
        TextView likes = (TextView) detail.findViewById(R.id.title);
        // The likes line becomes a Spanned with a ClickableSpan only once the detail has loaded,
        // so the test waits for a span before clicking the first one.
        ContentJobs.waitFor(() -> likes.getText() instanceof Spanned
                && ((Spanned) likes.getText()).getSpans(0, likes.length(), ClickableSpan.class).length > 0);
        ((Spanned) likes.getText()).getSpans(0, likes.length(), ClickableSpan.class)[0].onClick(likes);
        // The like is tied to note e3 and to u-ann, the person of the signed-in user.
        ContentJobs.request(server, "POST", "profiles.note:e3/likes/urn:lsid:lconn.ibm.com:profiles.person:u-ann");

        ((TextView) detail.findViewById(R.id.commentText)).setText("See you there");
        detail.findViewById(R.id.commentSend).performClick();
        // The comment's POST body must carry the typed text.
        assertTrue(new String(ContentJobs.request(server, "POST", "/comments").body, java.nio.charset.StandardCharsets.UTF_8).contains("See you there"));
    }

    @Test
    public void aCommentAndALikeOnAStatusUpdateShowAfterRefresh() throws Exception {
        RunningApp.put(server, "/opensocial/basic/rest/activitystreams/@me/@all/@all/e3", "application/json",
                entry("e3", "Bob", "Coffee at ten", ",\"url\":\"" + server.getUrl() + "/profiles/html/profileView.do?key=u-bob&entryid=e3\""));
        ActivityStreams page = Screens.open(ActivityStreams.class, ConnectionsServicesProvider.findService(app, "homepage").createIntent());
        ContentJobs.waitFor(() -> Screens.texts(page).contains("Coffee at ten"));
        card(page.getWindow().getDecorView(), "Coffee at ten").performClick();
        ActivityStreamsActivity detail = Screens.next(page, ActivityStreamsActivity.class);
        // The note's urn keys the likes URI that the helper opens at its end.
        likeAndCommentShowAfterRefresh(detail, "urn:lsid:lconn.ibm.com:profiles.note:e3");
    }

    /** On an update's page the user likes it and comments on it; after Refresh both show. */
    private void likeAndCommentShowAfterRefresh(ActivityStreamsActivity detail, String note) throws Exception {
        TextView likes = (TextView) detail.findViewById(R.id.title);
        ContentJobs.waitFor(() -> likes.getText() instanceof Spanned
                && ((Spanned) likes.getText()).getSpans(0, likes.length(), ClickableSpan.class).length > 0);
        ((Spanned) likes.getText()).getSpans(0, likes.length(), ClickableSpan.class)[0].onClick(likes);
        // Only the path's end is matched, so the helper also fits an update whose note id is known
        // only after posting.
        ContentJobs.request(server, "POST", "/likes/urn:lsid:lconn.ibm.com:profiles.person:u-ann");
        ((TextView) detail.findViewById(R.id.commentText)).setText("See you there");
        detail.findViewById(R.id.commentSend).performClick();
        ContentJobs.request(server, "POST", "/comments");

        // the user refreshes the update: my comment shows by me, settled; the likes list holds my like
        assertTrue(shadowOf(detail).clickMenuItem(R.id.menu_refresh));
        // The first GET of comments is the detail's own load; a second one shows that Refresh
        // fetched them again.
        ContentJobs.waitFor(() -> server.getRequests().stream().filter(r -> r.path.endsWith("/comments") && r.method.equals("GET")).count() > 1);
        // The pending label must be gone, so the local comment has been replaced by the server's
        // settled copy.
        ContentJobs.waitFor(() -> Screens.texts(detail).contains("See you there") && Screens.texts(detail).contains("Ann")
                && !Screens.texts(detail).contains(app.getString(R.string.pending)));
        // The likes list is opened straight from the note's likes URI rather than through the
        // detail screen.
        ActivityStreamsLikesActivity liked = Screens.open(ActivityStreamsLikesActivity.class, new Intent(app, ActivityStreamsLikesActivity.class)
                .setData(ActivityStreamProvider.getLikesUri(note)));
        ContentJobs.waitFor(() -> Screens.texts(liked).contains("Ann"));
    }

    @Test
    @Config(qualifiers = "h2000dp") // the update's comments below its text on the screen
    public void aPostedStatusUpdateShowsInStatusUpdatesAfterRefresh() throws Exception {
        ActivityStreams page = Screens.open(ActivityStreams.class, ConnectionsServicesProvider.findService(app, "homepage").createIntent());
        ContentJobs.waitFor(() -> Screens.texts(page).contains("Release is out"));
        ((ViewPager) page.findViewById(R.id.pager)).setCurrentItem(1);
        ContentJobs.clickFloatingItem(page, R.string.post);
        PostUpdateActivity post = Screens.next(page, PostUpdateActivity.class);
        ((TextView) post.findViewById(R.id.text)).setText("Demo at three");
        ContentJobs.waitFor(() -> shadowOf(post).getOptionsMenu().findItem(R.id.menu_post).isEnabled());
        assertTrue(shadowOf(post).clickMenuItem(R.id.menu_post));
        // The update reaches the server only when the edit the form started is run; the /ublog
        // POST is checked afterwards.
        EditRuns.runStartedEdit(app);
        ContentJobs.request(server, "POST", "/ublog/@me/@all");

        // the user refreshes the page: the server lists the update
        int asked = statusAsked();
        assertTrue(shadowOf(page).clickMenuItem(R.id.menu_refresh));
        ContentJobs.waitFor(() -> statusAsked() > asked);
        // its row reads who posted it (the device's own copy, beside it, reads the account's name), and a tap on it
        // opens its page, where it is liked and commented
        ContentJobs.waitFor(() -> texts(stream(page, ActivityStreamProvider.statusUri)).stream().anyMatch(t -> t.startsWith("Ann posted")));
        ViewGroup status = stream(page, ActivityStreamProvider.statusUri);
        // The joined row texts must not read "null", so no field of the posted update is shown
        // empty as null.
        assertFalse(texts(status).toString().contains("null"));
        card(status, texts(status).stream().filter(t -> t.startsWith("Ann posted")).findFirst().get()).performClick();
        ActivityStreamsActivity detail = Screens.next(page, ActivityStreamsActivity.class);
        // The posted update's note id is known only from the detail's intent, whose data ends with
        // it.
        likeAndCommentShowAfterRefresh(detail, detail.getIntent().getData().getLastPathSegment());
        // the likes line offers my like, and its link opens the likes list naming me
        TextView likes = (TextView) detail.findViewById(R.id.title);
        // The plural text for one like, for example "1 like" in English, is located in the likes
        // line so that only the span over it, the link to the likes list, is clicked.
        String oneLike = app.getResources().getQuantityString(R.plurals.likes, 1, 1);
        ContentJobs.waitFor(() -> likes.getText().toString().contains(oneLike));
        int at = likes.getText().toString().indexOf(oneLike);
        ((Spanned) likes.getText()).getSpans(at, at + oneLike.length(), ClickableSpan.class)[0].onClick(likes);
        ActivityStreamsLikesActivity liked = Screens.next(detail, ActivityStreamsLikesActivity.class);
        ContentJobs.waitFor(() -> Screens.texts(liked).contains("Ann"));
    }

    private int statusAsked() {
        // Counts GET requests for the status stream; the stream's long count is narrowed to int.
        return (int) server.getRequests().stream().filter(r -> r.method.equals("GET") && r.path.endsWith("/@me/@all/@status")).count();
    }

    /**
     * The pager can hold several ActivityStreamFragment instances, so the one whose page URI
     * equals uri is picked; an AssertionError naming the URI is thrown when none matches.
     */
    private static ViewGroup stream(ActivityStreams page, android.net.Uri uri) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof ActivityStreamFragment && uri.equals(((ActivityStreamFragment) f).getPageUri())) {
                return (ViewGroup) f.getView();
            }
        }
        throw new AssertionError("no stream " + uri);
    }

    /**
     * Depth-first over the tree: each TextView, EditText included, adds its text, and views of
     * other kinds add nothing.
     */
    private static List<String> texts(View v) {
        List<String> found = new ArrayList<>();
        if (v instanceof TextView) {
            found.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return found;
    }

    /** The card (the list's child) that shows this text. */
    private static View card(View v, String text) {
        // Walks depth-first; at a RecyclerView each child is tested before it is searched, so when
        // lists nest, the row of the outermost list that shows the text is returned. Gives null
        // when no row shows it.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = ((ViewGroup) v).getChildAt(i);
                if (v instanceof android.support.v7.widget.RecyclerView && texts(child).contains(text)) {
                    return child;
                }
                View hit = card(child, text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
