/*
 * Exercises the wiki screens against a stub server started for a server version and the wikis
 * service. Intents come from the wikis service handler, from the wikis provider or from a
 * community widget row. Screens are built with Robolectric and driven through the Screens and
 * ContentJobs helpers, and results are checked on screen or in the requests the server recorded.
 * wiki() and page() build Atom entries, and seedTeamWiki puts one wiki with one page on the
 * server. Forms post in two steps: the menu click, then an answer to the editor's JavaScript
 * callback with the HTML as a quoted JSON string.
 */
package com.ibm.lotus.connections.mobile.pages.wikis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.communities.model.WidgetInstance;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityWidget;
import com.ibm.lotus.connections.mobile.pages.files.EditRuns;
import com.ibm.lotus.connections.mobile.pages.wikis.forms.AddWikiPageForm;
import com.ibm.lotus.connections.mobile.pages.wikis.forms.EditWikiPageForm;
import com.ibm.lotus.connections.mobile.providers.WikisProvider;
import com.ibm.lotus.connections.mobile.services.WikisServiceHandler;
import com.lorvoria.textboxio.JavascriptBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.CollaborationServer;

/**
 * The wiki screens as the app opens them: the wikis service's lists, a community's wiki row, a
 * wiki's page tree and a page, the page forms, comments and attachments.
 */
@RunWith(RobolectricTestRunner.class)
public class WikiJobsTest {

    /**
     * Namespaces declared on every built entry: Atom by default, td for labels, libraries,
     * modified dates and permissions, and snx for community ids.
     */
    private static final String NS = " xmlns=\"http://www.w3.org/2005/Atom\" xmlns:td=\"urn:ibm.com/td\""
            + " xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\"";

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        // Unlike WikiHomeScreensTest, this start also passes a server version string.
        server = ContentJobs.start(app, "6.0", "wikis");
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    /**
     * Package-private and static so that WikiHomeScreensTest can reuse it. The id becomes an lsid,
     * the community element is only written when community is not null, and the permissions allow
     * edits and child pages.
     */
    static String wiki(String id, String label, String title, String community) {
        return "<entry" + NS + "><id>urn:lsid:ibm.com:td:" + id + "</id><title type=\"text\">" + title + "</title>"
                + "<td:label>" + label + "</td:label><author><name>Ann</name></author>"
                + (community == null ? "" : "<snx:communityUuid>" + community + "</snx:communityUuid>")
                + "<updated>2026-12-01T10:00:00Z</updated><td:permissions>Edit,Delete,View,AddChild,EditContent</td:permissions></entry>";
    }

    /**
     * An instance method, because its enclosure link embeds this test's server URL; that link
     * points to the media path seedTeamWiki serves.
     */
    String page(String wikiId, String id, String label, String title) {
        return "<entry" + NS + "><id>urn:lsid:ibm.com:td:" + id + "</id><title type=\"text\">" + title + "</title>"
                + "<td:label>" + label + "</td:label><author><name>Ann</name></author>"
                + "<td:library><td:libraryUuid>" + wikiId + "</td:libraryUuid></td:library>"
                + "<link rel=\"enclosure\" href=\"" + server.getUrl() + "/wikis/basic/api/wiki/" + wikiId + "/page/" + id + "/media\"/>"
                + "<updated>2026-12-01T10:00:00Z</updated><td:modified>2026-12-01T10:00:00Z</td:modified>"
                + "<td:permissions>Edit,Delete,View,AddChild,EditContent</td:permissions></entry>";
    }

    /**
     * Fixed ids for wiki Team and page Welcome, shared with WikiHomeScreensTest.
     */
    static final String W1 = "0b3f1c52-7d2e-4a8e-9f10-5c6d7e8f9a01";
    static final String P1 = "6a1e2f3b-4c5d-4e6f-8a9b-0c1d2e3f4a51";

    /** A wiki "Team" with one page "Welcome" at the root of its tree. */
    private void seedTeamWiki(String community) throws Exception {
        // The entry is served at the label path (Team), while the navigation and media below use
        // the id W1, so both forms of the address are covered.
        RunningApp.put(server, "/wikis/basic/api/wiki/Team/entry", "application/atom+xml", wiki(W1, "Team", "Team notes", community));
        RunningApp.put(server, "/wikis/basic/api/wiki/" + W1 + "/nav/@root/feed/p1", "application/json",
                "{\"id\":\"" + P1 + "\",\"title\":\"Welcome\",\"label\":\"Welcome\",\"childSize\":0,\"root\":false}");
        // The page's own entry is addressed by wiki label and page label, Team and Welcome.
        RunningApp.put(server, "/wikis/basic/api/wiki/Team/page/Welcome/entry", "application/atom+xml", page(W1, P1, "Welcome", "Welcome"));
        // This HTML is the page body that the page view sends to its template.
        RunningApp.put(server, "/wikis/basic/api/wiki/" + W1 + "/page/" + P1 + "/media", "text/html", "<p>Hello <b>team</b></p>");
    }

    @Test
    public void myWikisAreListed() throws Exception {
        RunningApp.put(server, "/wikis/basic/api/mywikis/feed/w1", "application/atom+xml", wiki(W1, "Team", "Team notes", null));
        // The handler turns the web address /wikis/home/mywikis into an intent for the Wikis list,
        // which reads the mywikis feed.
        Intent intent = new WikisServiceHandler().getIntentForUri(app, Uri.parse(server.getUrl() + "/wikis/home/mywikis"));
        Wikis activity = Screens.open(Wikis.class, intent);

        ContentJobs.waitFor(() -> Screens.titles(activity).contains("Team notes"));
    }

    @Test
    public void publicWikisAreListed() throws Exception {
        RunningApp.put(server, "/wikis/basic/api/wikis/public/w2", "application/atom+xml", wiki("7c2d3e4f-5a6b-4c7d-8e9f-0a1b2c3d4e52", "Open", "Open handbook", null));
        // The public path gives a list that reads the public wikis feed; the title must show for
        // the test to pass.
        Intent intent = new WikisServiceHandler().getIntentForUri(app, Uri.parse(server.getUrl() + "/wikis/home/public"));
        Wikis activity = Screens.open(Wikis.class, intent);

        ContentJobs.waitFor(() -> Screens.titles(activity).contains("Open handbook"));
    }

    @Test
    public void theWikiAndItsIndexShowTheirHeaderRowsWhenPulledDown() throws Exception {
        seedTeamWiki(null);
        WikisActivity wiki = Screens.open(WikisActivity.class, WikisProvider.createWikiIntentByLabel(app, "Team"));
        ContentJobs.waitFor(() -> Screens.titles(wiki).contains("Welcome"));
        // the page tree: its header row opens as the list is pulled down
        assertTrue(ContentJobs.pullDown(wiki.findViewById(android.R.id.list)) > 0);

        // the wiki's index, from its info tab: pulled down, it asks the server for the wiki's pages again
        wiki.findViewById(R.id.tabTwo).performClick();
        Screens.clickText(wiki, wiki.getString(R.string.wikis_index));
        WikisActivity index = Screens.next(wiki, WikisActivity.class);
        // Waits for the index's first load of the page feed, so the count taken next already
        // includes it.
        ContentJobs.request(server, "GET", "/wiki/Team/feed");
        long asked = server.getRequests().stream().filter(r -> r.path.endsWith("/wiki/Team/feed")).count();
        assertTrue(ContentJobs.pullDown(index.findViewById(android.R.id.list)) > 0);
        // Only a request made after the pull can pass this check.
        ContentJobs.waitFor(() -> server.getRequests().stream().filter(r -> r.path.endsWith("/wiki/Team/feed")).count() > asked);
    }

    @Test
    public void theWikisIndexKeepsItsTitleWhenTheScreenIsRecreated() throws Exception {
        seedTeamWiki(null);
        WikisActivity wiki = Screens.open(WikisActivity.class, WikisProvider.createWikiIntentByLabel(app, "Team"));
        ContentJobs.waitFor(() -> Screens.titles(wiki).contains("Welcome"));
        wiki.findViewById(R.id.tabTwo).performClick();
        String title = wiki.getString(R.string.wikis_index);
        Screens.clickText(wiki, title);
        // the index as the device opens it, then built again from its saved state, as on a rotation
        ActivityController<WikisActivity> index = Robolectric.buildActivity(WikisActivity.class, shadowOf(wiki).getNextStartedActivity()).setup();
        ContentJobs.waitFor(() -> Screens.texts(index.get()).contains(title));
        // recreate destroys the activity and builds it again; the title must show again
        // afterwards.
        index.recreate();
        ContentJobs.waitFor(() -> Screens.texts(index.get()).contains(title));
    }

    @Test
    public void communityWikiRowOpensThePageTreeAndAPage() throws Exception {
        seedTeamWiki("c-1");
        // A community widget row with definition Wiki and instance Team; CommunityWidget turns it
        // into an intent for that wiki.
        WidgetInstance row = new WidgetInstance();
        row.setDefIdRef("Wiki");
        row.setInstanceId("Team");
        row.setCommunityId("c-1");
        WikisActivity wiki = Screens.open(WikisActivity.class, new CommunityWidget(app, row).createIntent());

        // clickRow waits for the row and scrolls to it if it is off screen.
        Screens.clickRow(wiki, "Welcome");
        WikisActivity page = Screens.next(wiki, WikisActivity.class);
        ContentJobs.waitFor(() -> Screens.texts(page).contains("Welcome"));
    }

    private WikisActivity openWelcomePage() throws Exception {
        seedTeamWiki(null);
        return openPage("Welcome");
    }

    private WikisActivity openPage(String label) throws Exception {
        // Pages are addressed by label in the URL, so the label must match a seeded page entry
        // path.
        Intent intent = new WikisServiceHandler().getIntentForUri(app, Uri.parse(server.getUrl() + "/wikis/home/wiki/Team/page/" + label));
        WikisActivity page = Screens.open(WikisActivity.class, intent);
        ContentJobs.waitFor(() -> Screens.texts(page).contains(label));
        return page;
    }

    /** Waits until the page's template has asked the app for (sanitized) content holding this text. */
    private static void waitForContent(WikisActivity page, String text) throws InterruptedException {
        // The page's template reaches the app through the Callbacks JavaScript interface. Both the
        // interface and its data may be null while loading, so both are checked before the text
        // is.
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webview));
        ContentJobs.waitFor(() -> {
            WikiPageFragment.PageJsInterface bridge = (WikiPageFragment.PageJsInterface) web.getJavascriptInterface("Callbacks");
            return bridge != null && bridge.getData() != null && bridge.getData().contains(text);
        });
    }

    @Test
    public void pageShowsItsTitleAndContent() throws Exception {
        WikisActivity page = openWelcomePage();

        // The media path must have been requested before the content is awaited.
        ContentJobs.request(server, "GET", "/basic/api/wiki/" + W1 + "/page/" + P1 + "/media");
        waitForContent(page, "Hello <b>team</b>");
    }

    /** The rich editor's page in the form: it reports that it is ready. */
    static ShadowWebView editorReady(Activity form) {
        ShadowWebView editor = shadowOf((WebView) form.findViewById(R.id.contentRichText));
        ((JavascriptBridge) editor.getJavascriptInterface("Android")).onInitialized();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** Posts the form; the editor's page answers with the HTML typed into it. */
    static void post(Activity form, ShadowWebView editor, String json) {
        // Clicks the post item. When json is null the editor's callback is never answered, so only
        // the checks made on the click itself run, such as the empty-title error.
        shadowOf(form).clickMenuItem(R.id.menu_post);
        if (json != null) {
            // The value is JSON, a quoted string with escaped slashes, just as evaluateJavascript
            // hands back a string result.
            editor.getLastEvaluatedJavascriptCallback().onReceiveValue(json);
        }
    }

    @Test
    public void newPageNeedsATitleAndIsPostedToTheWiki() throws Exception {
        seedTeamWiki(null);
        WikisActivity wiki = Screens.open(WikisActivity.class, WikisProvider.createWikiIntentByLabel(app, "Team"));
        Screens.tapAction(wiki, R.id.menu_add);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        choose.getListView().performItemClick(null, 1, 1); // a peer page
        AddWikiPageForm form = Screens.next(wiki, AddWikiPageForm.class);
        ShadowWebView editor = editorReady(form);

        post(form, editor, null);
        EditText title = form.findViewById(R.id.titleText);
        // With an empty title, posting sets an error on the title field.
        assertNotNull(title.getError());

        title.setText("Plans");
        post(form, editor, "\"<p>Agenda<\\/p>\"");
        // request returns the recorded request; its body is read as UTF-8 to check the posted Atom
        // entry.
        String entry = new String(ContentJobs.request(server, "POST", "/wikis/basic/api/wiki/Team/feed").body, "UTF-8");
        assertTrue(entry, entry.contains("<title type=\"text\">Plans</title>"));
        assertTrue(entry, entry.contains("Agenda"));
        // the new page opens, once the server has it
        ContentJobs.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        WikisActivity page = Screens.next(form, WikisActivity.class);
        ContentJobs.waitFor(() -> Screens.texts(page).contains("Plans"));
    }

    @Test
    public void aPageTitleWithAnAmpersandIsPostedEscaped() throws Exception {
        seedTeamWiki(null);
        WikisActivity wiki = Screens.open(WikisActivity.class, WikisProvider.createWikiIntentByLabel(app, "Team"));
        Screens.tapAction(wiki, R.id.menu_add);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // a peer page
        AddWikiPageForm form = Screens.next(wiki, AddWikiPageForm.class);
        ((EditText) form.findViewById(R.id.titleText)).setText("R&D plans");
        post(form, editorReady(form), "\"<p>Agenda<\\/p>\"");
        String entry = new String(ContentJobs.request(server, "POST", "/wikis/basic/api/wiki/Team/feed").body, "UTF-8");
        // The ampersand must be written as &amp; in the entry's title, or the XML would be
        // malformed.
        assertTrue(entry, entry.contains("<title type=\"text\">R&amp;D plans</title>"));
    }

    /** Adds a page from the screen's + (0: a child, 1: a peer page) with this title; answers the new page, once it opens. */
    private WikisActivity addPage(Activity from, int choice, String title) throws Exception {
        // choice is passed both as the dialog item's position and as its id.
        Screens.tapAction(from, R.id.menu_add);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
        AddWikiPageForm form = Screens.next(from, AddWikiPageForm.class);
        ((EditText) form.findViewById(R.id.titleText)).setText(title);
        post(form, editorReady(form), "\"<p>About " + title + "<\\/p>\"");
        // Waits for the form to start the new page's screen before taking it.
        ContentJobs.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        WikisActivity page = Screens.next(form, WikisActivity.class);
        ContentJobs.waitFor(() -> Screens.texts(page).contains(title));
        return page;
    }

    @Test
    public void aNewPageAndItsChildShowInThePageTreeAndAnEditedPageShowsItsNewText() throws Exception {
        WikisActivity welcome = openWelcomePage();
        // Edits the page's text and checks that a freshly opened page shows the new text.
        shadowOf(welcome).clickMenuItem(R.id.menu_edit);
        EditWikiPageForm edit = Screens.next(welcome, EditWikiPageForm.class);
        ContentJobs.waitFor(() -> "Welcome".equals(((EditText) edit.findViewById(R.id.titleText)).getText().toString()));
        post(edit, editorReady(edit), "\"<p>Hello again<\\/p>\"");
        // sent waits for a PUT to the page's entry whose body holds the new text.
        ContentJobs.sent(server, "PUT", "/page/Welcome/entry", "Hello again");
        waitForContent(openPage("Welcome"), "Hello again");

        // a page at the top of the tree, and a child that the user adds from it
        addPage(addPage(welcome, 1, "Plans"), 0, "Dates");
        // the tree, opened anew: the page with an arrow to its children, the child among them
        WikisActivity tree = Screens.open(WikisActivity.class, WikisProvider.createWikiIntentByLabel(app, "Team"));
        // The indicator shows only for a page with children, so its being shown proves that Dates
        // became a child of Plans.
        ContentJobs.waitFor(() -> Screens.titles(tree).contains("Plans") && ContentJobs.row(tree, "Plans").findViewById(R.id.itemIndicator).isShown());
        // Tapping the indicator moves into the children list, where Plans is gone and Dates is
        // shown.
        ContentJobs.row(tree, "Plans").findViewById(R.id.itemIndicator).performClick();
        ContentJobs.waitFor(() -> Screens.titles(tree).contains("Dates") && !Screens.titles(tree).contains("Plans"));
    }

    @Test
    public void aPageMadeInTheAppIsEditedAndAfterRefreshShowsItsNewText() throws Exception {
        seedTeamWiki(null);
        // The page is made in the app as a peer page (choice 1), then edited at once.
        WikisActivity page = addPage(Screens.open(WikisActivity.class, WikisProvider.createWikiIntentByLabel(app, "Team")), 1, "Tool loan register");
        editedShowsAfterRefresh(page, "Tool loan register", "Two saws out until Friday");
    }

    /** The open page edited through Edit (its title loaded, the new text posted); after Refresh it shows that text. */
    private void editedShowsAfterRefresh(WikisActivity page, String title, String text) throws Exception {
        // The edit form must load the current title before it is posted, or the check on the PUT
        // path would fail.
        shadowOf(page).clickMenuItem(R.id.menu_edit);
        EditWikiPageForm edit = Screens.next(page, EditWikiPageForm.class);
        ContentJobs.waitFor(() -> title.equals(((EditText) edit.findViewById(R.id.titleText)).getText().toString()));
        post(edit, editorReady(edit), "\"<p>" + text + "<\\/p>\"");
        ContentJobs.sent(server, "PUT", "/page/" + title + "/entry", text);

        // Refresh must report that it handled the item, and afterwards the page content must hold
        // the edited text.
        assertTrue(shadowOf(page).clickMenuItem(R.id.menu_refresh));
        waitForContent(page, text);
    }

    @Test
    public void aPageAddedFromTheWikisPlusIsEditedFromThePageListAndAfterRefreshShowsItsNewText() throws Exception {
        seedTeamWiki(null);
        WikisActivity wiki = Screens.open(WikisActivity.class, WikisProvider.createWikiIntentByLabel(app, "Team"));
        addPage(wiki, 1, "Mooring fees 2027");
        // back on the wiki's page list: the new page opened from its row, then the list refreshed
        Screens.clickRow(wiki, "Mooring fees 2027");
        WikisActivity page = Screens.next(wiki, WikisActivity.class);
        ContentJobs.waitFor(() -> Screens.texts(page).contains("Mooring fees 2027"));
        // Counts the root navigation requests after the page has opened, so the pull's own request
        // is what raises the count.
        long asked = server.getRequests().stream().filter(r -> r.path.endsWith(W1 + "/nav/@root/feed")).count();
        View list = wiki.findViewById(android.R.id.list);
        assertTrue(ContentJobs.pullDown(list) > 0);
        // its refresh done: asked of the server, its header row closed again
        ContentJobs.waitFor(() -> server.getRequests().stream().filter(r -> r.path.endsWith(W1 + "/nav/@root/feed")).count() > asked
                && list.findViewById(R.id.pull_to_refresh_container).getLayoutParams().height == 0);

        editedShowsAfterRefresh(page, "Mooring fees 2027", "Berths up by five percent");
    }

    @Test
    public void pageFormShowsItsTitleFieldFirstAndNoEmptyTextBox() throws Exception {
        // as the new-page dialog opens it for a peer page (CreatePageDialog.buildFormIntent)
        AddWikiPageForm form = Screens.open(AddWikiPageForm.class, new Intent(app, AddWikiPageForm.class)
                .putExtra("com.ibm.lotus.connections.mobile.entryUriExtra", WikisProvider.buildPagesUri("Team", "Welcome")));
        // The form is opened directly with the entry URI extra that the dialog would set.
        EditText title = form.findViewById(R.id.titleText);

        assertTrue(ContentJobs.scrolledIntoWindow(title));
        // the form's first field, above the tags
        assertEquals(0, title.getTop());
        assertTrue(title.getBottom() <= form.findViewById(R.id.tagsText).getTop());
        // The plain content box stays hidden, since the form edits text in the rich editor.
        assertFalse(form.findViewById(R.id.contentText).isShown());
    }

    @Test
    public void commentIsAddedFromThePagesCommentsTab() throws Exception {
        WikisActivity page = openWelcomePage();
        page.findViewById(R.id.tabTwo).performClick();
        EditText comment = page.findViewById(R.id.commentText);
        // The angle brackets must reach the server escaped as &lt; and &gt; in the comment entry.
        comment.setText("Looks <good>");
        page.findViewById(R.id.commentSend).performClick();

        String entry = new String(ContentJobs.request(server, "POST", "/page/" + P1 + "/feed").body, "UTF-8");
        assertTrue(entry, entry.contains("Looks &lt;good&gt;"));
    }

    @Test
    public void ownCommentIsEditedAndDeletedFromItsRow() throws Exception {
        // Id of Ann's comment; the edit and delete requests are addressed by it.
        String c1 = "9d5a8b7c-6e0f-4a1b-8c2d-3e4f5a6b7c87";
        // A comment by u-ann, whose text is shown in the edit box and then replaced.
        RunningApp.put(server, "/wikis/basic/api/wiki/" + W1 + "/page/" + P1 + "/feed/c1", "application/atom+xml",
                "<entry" + NS + "><id>urn:lsid:ibm.com:td:" + c1 + "</id><title type=\"text\">comment</title>"
                + "<category term=\"comment\" scheme=\"tag:ibm.com,2006:td/type\" label=\"comment\"/>"
                + "<author><name>Ann</name><snx:userid>u-ann</snx:userid></author><content type=\"text\">Frist draft</content>"
                + "<published>2026-12-01T10:00:00Z</published><updated>2026-12-01T10:00:00Z</updated></entry>");
        // the page's feed also holds an attachment (newer), which its comments leave out
        RunningApp.put(server, "/wikis/basic/api/wiki/" + W1 + "/page/" + P1 + "/feed/a1", "application/atom+xml",
                "<entry" + NS + "><id>urn:lsid:ibm.com:td:8c4f7a6b-5d9e-4f0a-9b1c-2d3e4f5a6b76</id><title type=\"text\">minutes.txt</title>"
                + "<category term=\"attachment\" scheme=\"tag:ibm.com,2006:td/type\" label=\"attachment\"/>"
                + "<author><name>Bob</name></author><updated>2026-12-02T10:00:00Z</updated></entry>");
        // The attachment in the same feed must not show as a comment row, so Bob's name must be
        // absent.
        WikisActivity page = openWelcomePage();
        page.findViewById(R.id.tabTwo).performClick();
        ContentJobs.waitForRow(page, "Ann");
        assertTrue(Screens.texts(page).toString(), !Screens.titles(page).contains("Bob"));
        // once its rows show, the list loads on (a next page) and takes no long-press until done: pressed until its menu opens
        ContentJobs.waitFor(() -> ContentJobs.row(page, "Ann").performLongClick()
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Edit fills the comment box with the existing text.
        ContentJobs.clickDialogItem(page.getString(R.string.edit));
        EditText comment = page.findViewById(R.id.commentText);
        assertTrue(comment.getText().toString(), comment.getText().toString().contains("Frist draft"));
        comment.setText("First <draft> & more");
        page.findViewById(R.id.commentSend).performClick();

        String entry = new String(ContentJobs.request(server, "PUT", "/page/" + P1 + "/comment/" + c1 + "/entry").body, "UTF-8");
        // The PUT keeps the comment category, and its content escapes the brackets and the
        // ampersand.
        assertTrue(entry, entry.contains("term=\"comment\"") && entry.contains(">First &lt;draft&gt; &amp; more</content></entry>"));
        // the edit done, the reloaded row shows without the pending mark (a list between loads shows neither)
        EditRuns.waitForEdits(app);
        ContentJobs.waitFor(() -> Screens.titles(page).contains("Ann")
                && !Screens.texts(page).contains(page.getString(R.string.pending)));
        ContentJobs.clickContextItem(ContentJobs.row(page, "Ann"), page.getString(R.string.delete));
        // Deleting from the row's context menu must send a DELETE for that comment.
        ContentJobs.request(server, "DELETE", "/page/" + P1 + "/comment/" + c1 + "/entry");
    }

    @Test
    public void pageIsEditedThroughItsFormAndNeedsATitle() throws Exception {
        WikisActivity page = openWelcomePage();
        shadowOf(page).clickMenuItem(R.id.menu_edit);
        EditWikiPageForm form = Screens.next(page, EditWikiPageForm.class);
        EditText title = form.findViewById(R.id.titleText);
        ContentJobs.waitFor(() -> "Welcome".equals(title.getText().toString()));
        ShadowWebView editor = editorReady(form);

        title.setText("");
        post(form, editor, null);
        assertNotNull(title.getError());

        title.setText("Welcome aboard");
        post(form, editor, "\"<p>Hello again<\\/p>\"");
        String entry = new String(ContentJobs.sent(server, "PUT", "/page/Welcome/entry", "Welcome aboard").body, "UTF-8");
        assertTrue(entry, entry.contains("Hello again"));
    }

    @Test
    public void attachmentsAreListedAndOneIsDownloaded() throws Exception {
        seedTeamWiki(null);
        // The enclosure below gives length 22, which is the number of characters in "minutes of
        // the meeting".
        String media = "/wikis/basic/api/wiki/" + W1 + "/page/" + P1 + "/attachment/a1/media";
        RunningApp.put(server, media, "text/plain", "minutes of the meeting");
        RunningApp.put(server, "/wikis/basic/api/wiki/Team/page/Welcome/feed/a1", "application/atom+xml",
                "<entry" + NS + "><id>urn:lsid:ibm.com:td:8c4f7a6b-5d9e-4f0a-9b1c-2d3e4f5a6b76</id>"
                + "<title type=\"text\">minutes.txt</title><author><name>Ann</name></author>"
                + "<category term=\"attachment\" scheme=\"tag:ibm.com,2006:td/type\" label=\"attachment\"/>"
                + "<td:library><td:libraryUuid>" + W1 + "</td:libraryUuid></td:library>"
                + "<published>2026-12-01T10:00:00Z</published><updated>2026-12-01T10:00:00Z</updated>"
                + "<td:modified>2026-12-01T10:00:00Z</td:modified><td:created>2026-12-01T10:00:00Z</td:created>"
                + "<link rel=\"enclosure\" type=\"text/plain\" length=\"22\" href=\"" + server.getUrl() + media + "\"/></entry>");
        // The attachments address of page Welcome opens its attachment list.
        Intent intent = new WikisServiceHandler().getIntentForUri(app, Uri.parse(server.getUrl() + "/wikis/home/wiki/Team/page/Welcome/attachments"));
        WikisActivity attachments = Screens.open(WikisActivity.class, intent);

        Screens.clickRow(attachments, "minutes.txt");
        // Clicking the row must fetch the attachment's media path from the server.
        ContentJobs.request(server, "GET", "/attachment/a1/media");
    }
}
