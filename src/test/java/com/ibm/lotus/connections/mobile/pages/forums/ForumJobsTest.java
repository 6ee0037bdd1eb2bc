/*
 * Drives the forum screens against a collaboration server that each test seeds with Atom entries,
 * then checks both what the screens show and what requests the app sends back. Before each test,
 * startApp seeds one forum, one question topic in it and one reply to that topic. Most tests reach
 * the topics and replies through openForum and openTopic, act through row menus, floating items or
 * form menus, and then wait for a matching request on the server. Screen height is set per class
 * and per test, because whether list rows or form fields are laid out depends on it.
 */
package com.ibm.lotus.connections.mobile.pages.forums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityActivity;
import com.ibm.lotus.connections.mobile.pages.forums.forms.EditReplyForm;
import com.ibm.lotus.connections.mobile.pages.forums.forms.EditTopicForm;
import com.ibm.lotus.connections.mobile.pages.forums.forms.FlagTopicForm;
import com.ibm.lotus.connections.mobile.pages.forums.forms.NewCommunityForumForm;
import com.ibm.lotus.connections.mobile.pages.forums.forms.NewForumForm;
import com.ibm.lotus.connections.mobile.pages.forums.forms.NewReplyForm;
import com.ibm.lotus.connections.mobile.pages.forums.forms.NewTopicForm;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.services.CommunityIntentResolver;
import com.ibm.lotus.connections.mobile.services.ForumsServiceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;

import stubs.server.CollaborationServer;

/**
 * The forum screens as the app opens them from the forums service row: forums, a forum's topics,
 * a topic with its replies, a reply through the reply form. The screen
 * is a tall one, so that the list rows below the forum's header are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ForumJobsTest {

    /**
     * Declares the default Atom namespace plus the snx and thr prefixes. Every seeded entry that
     * uses snx: or thr: elements must open with these, or the server would hold entries that are
     * not well-formed.
     */
    static final String NS = " xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\""
            + " xmlns:thr=\"http://purl.org/syndication/thread/1.0\"";
    /**
     * One author element, reused wherever Ann writes an entry, so her name and user id stay the
     * same across all of them.
     */
    static final String ANN = "<author><name>Ann</name><snx:userid>u-ann</snx:userid></author>";

    /**
     * The forum's id. It appears in the forum's path, in each topic's in-reply-to ref and in the
     * forumUuid query that topics are posted under.
     */
    static final String F1 = "f0000000-0000-0000-0000-000000000001";
    /**
     * Set in startApp from what ContentJobs.post returns, because the server is new for each test.
     * Reply paths and query checks then use it as the topic's uuid.
     */
    private String T1;
    /**
     * The first reply's id, taken from the post in startApp. The accept-answer test looks for it
     * in the PUT query.
     */
    private String R1;

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        // Starts the server with the forums and communities services. The app must already be
        // running here, because the seeding below and every test use this server.
        server = ContentJobs.start(app, "forums", "communities");
        // Ann's forum "Team forum" with the question "Which editor?" and one reply
        RunningApp.put(server, "/forums/atom/forums/my/" + F1, "application/atom+xml", "<entry" + NS + ">"
                + "<id>urn:lsid:ibm.com:forum:" + F1 + "</id><title type=\"text\">Team forum</title>" + ANN
                + "<updated>2026-12-01T10:00:00Z</updated><published>2026-12-01T10:00:00Z</published></entry>");
        // The topic carries the question flag and the permissions to edit, delete and reply. The
        // accept, reply, edit and delete tests below each act on this topic or its reply under
        // those flags and permissions.
        T1 = ContentJobs.post(server, "/forums/atom/topics?forumUuid=" + F1, "<entry" + NS + ">"
                + "<title type=\"text\">Which editor?</title>" + ANN
                + "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"forum-topic\"/>"
                + "<category term=\"question\" scheme=\"http://www.ibm.com/xmlns/prod/sn/flags\"/>"
                + "<thr:in-reply-to ref=\"urn:lsid:ibm.com:forum:" + F1 + "\"/><content type=\"html\">Which one do you use?</content>"
                + "<link rel=\"replies\" thr:count=\"1\" href=\"x\"/><snx:permissions>edit_personal_post,del_all_post,create_reply</snx:permissions>"
                + "<updated>2026-12-01T10:00:00Z</updated><published>2026-12-01T10:00:00Z</published></entry>");
        // Bob's reply has a later published time than the topic and points at it through
        // in-reply-to with T1. This makes it the one reply the topic's page shows in the other
        // tests.
        R1 = ContentJobs.post(server, "/forums/atom/replies?topicUuid=" + T1, "<entry" + NS + ">"
                + "<title type=\"text\">Re: Which editor?</title>"
                + "<author><name>Bob</name><snx:userid>u-bob</snx:userid></author>"
                + "<thr:in-reply-to ref=\"urn:lsid:ibm.com:forum:" + T1 + "\"/><content type=\"html\">The plain one</content>"
                + "<updated>2026-12-02T10:00:00Z</updated><published>2026-12-02T10:00:00Z</published></entry>");
    }

    /**
     * Stops the server before the app, the reverse of the order startApp brings them up in.
     */
    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    /**
     * At the shorter 470dp height, both topics must be visible without scrolling. The second topic
     * has no content, so only the two titles are compared.
     */
    @Test
    @Config(qualifiers = "h470dp")
    public void aForumsTwoTopicsShowOnTheFirstScreen() throws Exception {
        ContentJobs.post(server, "/forums/atom/topics?forumUuid=" + F1, "<entry" + NS + "><title type=\"text\">Second topic</title>" + ANN
                + "<thr:in-reply-to ref=\"urn:lsid:ibm.com:forum:" + F1 + "\"/><updated>2026-12-01T10:00:00Z</updated></entry>");
        // The second topic, posted last, is expected first, above the topic startApp seeded.
        ContentJobs.waitForTitlesOnFirstScreen(openForum(), "Second topic", "Which editor?");
    }

    /**
     * Follows the whole path from the service row: forums list, then the forum's topics, then the
     * topic's replies page.
     */
    @Test
    public void forumsOpenAForumItsTopicAndReplies() throws Exception {
        Forums page = Screens.open(Forums.class, ConnectionsServicesProvider.findService(app, "forums").createIntent());
        ContentJobs.clickRow(page, "Team forum");
        TopicsActivity topics = Screens.next(page, TopicsActivity.class);
        ContentJobs.clickRow(topics, "Which editor?");
        RepliesActivity replies = Screens.next(topics, RepliesActivity.class);
        // The reply's text is waited for first, because it shows only once the replies have
        // loaded.
        ContentJobs.waitFor(() -> Screens.texts(replies).contains("The plain one"));
        // The topic's own text is shown on the same replies page, above its replies.
        assertTrue(Screens.texts(replies).contains("Which one do you use?"));
    }

    /**
     * The reply's content arrives as escaped HTML, which unescapes to a paragraph with a bold
     * word. The page must show it as plain words.
     */
    @Test
    public void aReplyInHtmlShowsItsTextWithoutTags() throws Exception {
        ContentJobs.post(server, "/forums/atom/replies?topicUuid=" + T1, "<entry" + NS + "><title type=\"text\">Re: Which editor?</title>"
                + ANN + "<thr:in-reply-to ref=\"urn:lsid:ibm.com:forum:" + T1 + "\"/>"
                + "<content type=\"html\">&lt;p&gt;Use the &lt;b&gt;blue&lt;/b&gt; bin&lt;/p&gt;</content>"
                + "<updated>2026-12-03T10:00:00Z</updated><published>2026-12-03T10:00:00Z</published></entry>");
        // The check is openTopic's wait for the plain text "Use the blue bin". That text shows
        // only if the tags were removed, not printed.
        RepliesActivity replies = openTopic("Which editor?", "Use the blue bin");
    }

    /**
     * Replies through the reply button, then checks the request the reply form sends.
     */
    @Test
    public void replyToATopic() throws Exception {
        Forums page = Screens.open(Forums.class, ConnectionsServicesProvider.findService(app, "forums").createIntent());
        ContentJobs.clickRow(page, "Team forum");
        TopicsActivity topics = Screens.next(page, TopicsActivity.class);
        ContentJobs.clickRow(topics, "Which editor?");
        RepliesActivity replies = Screens.next(topics, RepliesActivity.class);
        final View reply = replies.findViewById(R.id.replyButton);
        // The reply button is waited for before the click. Until the page has loaded, it is not
        // shown.
        ContentJobs.waitFor(() -> reply.isShown());
        reply.performClick();
        NewReplyForm form = Screens.next(replies, NewReplyForm.class);

        ((EditText) form.findViewById(R.id.descriptionText)).setText("The rich one");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        // Waits for a POST to the replies feed whose body carries the typed text.
        CollaborationServer.Request post = ContentJobs.sent(server, "POST", "/forums/atom/replies", "The rich one");
        // The topic's uuid travels in the query, not in the path.
        assertTrue(post.query.contains(T1));
        // the reply's title is the topic's, marked as a reply
        assertTrue(new String(post.body, java.nio.charset.StandardCharsets.UTF_8).contains(">Re: Which editor?</title>"));
    }

    /**
     * Posts a new topic through the forum page's floating create item and the new-topic form.
     */
    @Test
    public void newTopicFromAForumsPage() throws Exception {
        TopicsActivity topics = openForum();
        ContentJobs.clickFloatingItem(topics, R.string.topic_create);
        NewTopicForm form = Screens.next(topics, NewTopicForm.class);
        ((EditText) form.findViewById(R.id.nameText)).setText("Which browser?");
        ((EditText) form.findViewById(R.id.descriptionText)).setText("For the new site");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        // The sent POST must name its forum, F1, in the query.
        assertTrue(ContentJobs.sent(server, "POST", "/forums/atom/topics", "Which browser?").query.contains(F1));
    }

    @Test
    public void flagATopicFromItsRowMenu() throws Exception {
        // the server reviews content (its moderation document), as the sign-in reads it
        RunningApp.put(server, "/forums/atom/moderation/atomsvc", "application/atomsvc+xml", "<service xmlns=\"http://www.w3.org/2007/app\""
                + " xmlns:atom=\"http://www.w3.org/2005/Atom\"><workspace><collection href=\"x\">"
                + "<atom:category term=\"review-content\"/></collection></workspace></service>");
        // The moderation document is put only after the app has already read the server's services
        // in startApp. The services are warmed up again so that the flag item is offered before
        // the forum opens.
        com.ibm.lotus.connections.mobile.support.settings.ServerConfig.getCurrentInstance().warmUpServices();
        TopicsActivity topics = openForum();
        ContentJobs.waitForRow(topics, "Which editor?");
        // Flagging is offered only through the topic row's context items, which is why the row is
        // waited for first.
        ContentJobs.clickContextItem(ContentJobs.row(topics, "Which editor?"), app.getString(R.string.moderation_flag_inappropiate));
        FlagTopicForm form = Screens.next(topics, FlagTopicForm.class);
        ((EditText) form.findViewById(R.id.descriptionText)).setText("Off topic");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        // The report goes to the reports feed, and its body must carry the flagged topic's uuid.
        CollaborationServer.Request post = ContentJobs.request(server, "POST", "/atom/reports");
        assertTrue(new String(post.body, StandardCharsets.UTF_8).contains(T1));
    }

    /**
     * Deletes the topic through its row menu and confirms in the alert, because nothing is sent
     * before the positive button is clicked.
     */
    @Test
    public void deleteATopicFromItsRowMenu() throws Exception {
        TopicsActivity topics = openForum();
        ContentJobs.waitForRow(topics, "Which editor?");
        ContentJobs.clickContextItem(ContentJobs.row(topics, "Which editor?"), app.getString(R.string.delete));
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The DELETE names the topic in its query, under the topic path.
        CollaborationServer.Request delete = ContentJobs.request(server, "DELETE", "/forums/atom/topic");
        assertTrue(delete.query.contains(T1));
    }

    /**
     * Accepting a reply is offered from the reply row's more-actions button. The topic was seeded
     * as a question.
     */
    @Test
    public void acceptAReplyAsTheAnswer() throws Exception {
        RepliesActivity replies = openTopic("Which editor?", "The plain one");
        // clickRow returns the row it tapped, so the row's own more-actions button can be reached
        // from it.
        View row = ContentJobs.clickRow(replies, "Re: Which editor?");
        row.findViewById(R.id.moreActionsButton).performClick();
        ContentJobs.clickDialogItem(app.getString(R.string.reply_answer_accept));
        // The acceptance goes out as a PUT of the reply. Its query names R1 and its body must
        // mention the answer.
        CollaborationServer.Request put = ContentJobs.request(server, "PUT", "/forums/atom/reply");
        assertTrue(put.query.contains(R1));
        assertTrue(new String(put.body, StandardCharsets.UTF_8).contains("answer"));
    }

    /**
     * A reply whose attachment link has two query parameters joined by an ampersand.
     */
    @Test
    public void acceptingAReplyWithAnAttachmentSendsItsLinkIntact() throws Exception {
        // The link with a raw ampersand is the value expected back from the parsed request.
        String link = server.getUrl() + "/files/notes.txt?inline=true&lang=en";
        // The ampersand is written as &amp; in the seeded XML, so the server holds a well-formed
        // entry.
        ContentJobs.post(server, "/forums/atom/replies?topicUuid=" + T1, "<entry" + NS + "><title type=\"text\">Spec sheet</title>"
                + "<author><name>Bob</name><snx:userid>u-bob</snx:userid></author>"
                + "<thr:in-reply-to ref=\"urn:lsid:ibm.com:forum:" + T1 + "\"/><content type=\"html\">The sheet</content>"
                + "<snx:field name=\"notes.txt\" fid=\"a1\" type=\"file\"><link href=\"" + link.replace("&", "&amp;") + "\""
                + " type=\"text/plain\" length=\"2048\" name=\"notes.txt\"/></snx:field>"
                + "<updated>2026-12-03T10:00:00Z</updated><published>2026-12-03T10:00:00Z</published></entry>");
        RepliesActivity replies = openTopic("Which editor?", "The sheet");
        ContentJobs.clickRow(replies, "Spec sheet").findViewById(R.id.moreActionsButton).performClick();
        ContentJobs.clickDialogItem(app.getString(R.string.reply_answer_accept));
        CollaborationServer.Request put = ContentJobs.request(server, "PUT", "/forums/atom/reply");
        // the entry is well-formed XML, and its attachment's link is the one the server gave
        org.w3c.dom.Document sent = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(put.body));
        // Parsing throws if the sent body has a raw ampersand. The DOM decodes &amp; once, so this
        // equality holds only if the link was escaped exactly once; escaped twice, the href would
        // read &amp;lang=en.
        assertEquals(link, ((org.w3c.dom.Element) sent.getElementsByTagName("link").item(0)).getAttribute("href"));
    }

    /**
     * Two new topics appear only after the list is pulled down, and a reply just posted on another
     * page can then be edited.
     */
    @Test
    public void newTopicsAreListedInTheirForumAfterRefreshAndANewReplyOffersEdit() throws Exception {
        TopicsActivity topics = openForum();
        // Each topic's POST is waited for before the next form opens, so both are on the server
        // before the refresh.
        for (String title : new String[] { "Which browser?", "Which phone?" }) {
            ContentJobs.clickFloatingItem(topics, R.string.topic_create);
            NewTopicForm form = Screens.next(topics, NewTopicForm.class);
            ((EditText) form.findViewById(R.id.nameText)).setText(title);
            ((EditText) form.findViewById(R.id.descriptionText)).setText("For the new site");
            assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
            ContentJobs.sent(server, "POST", "/forums/atom/topics", title);
        }
        // The pull-down gesture is what reloads the forum's topics.
        ContentJobs.pullDown(topics.findViewById(android.R.id.list));
        ContentJobs.waitFor(() -> Screens.titles(topics).containsAll(java.util.List.of("Which browser?", "Which phone?")));

        // openTopic goes through openForum again, opening a fresh topics page for the seeded
        // topic.
        RepliesActivity replies = openTopic("Which editor?", "The plain one");
        ContentJobs.waitFor(() -> replies.findViewById(R.id.replyButton).isShown());
        replies.findViewById(R.id.replyButton).performClick();
        NewReplyForm form = Screens.next(replies, NewReplyForm.class);
        ((EditText) form.findViewById(R.id.descriptionText)).setText("The rich one");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        ContentJobs.waitFor(() -> Screens.texts(replies).contains("The rich one"));
        // its row, tapped, offers its actions
        View row = Screens.shown(replies, "The rich one");
        // The text view found sits inside the row. The loop climbs until its parent is the
        // AdapterView, because only the list's direct child has a list position.
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        // Tapping the row as an item click selects it before its more-actions button is used.
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        row.findViewById(R.id.moreActionsButton).performClick();
        // The new reply's actions must offer Edit. Reaching that item and clicking it is the
        // check.
        ContentJobs.clickDialogItem(app.getString(R.string.edit));
    }

    /**
     * Accepts the reply, then checks the mark on the topic's page and in the answered-questions
     * list.
     */
    @Test
    public void anAcceptedAnswerMarksItsQuestionAnsweredAndListsItInAnsweredQuestions() throws Exception {
        // Accepting the answer sends a PUT, and the replies page shows the accepted mark once the
        // server has it.
        RepliesActivity replies = openTopic("Which editor?", "The plain one");
        ContentJobs.clickRow(replies, "Re: Which editor?").findViewById(R.id.moreActionsButton).performClick();
        ContentJobs.clickDialogItem(app.getString(R.string.reply_answer_accept));
        // once the server has it
        ContentJobs.waitFor(() -> Screens.texts(replies).contains(app.getString(R.string.answered_accepted)));

        // Answered Questions lists it, and its page shows it answered
        Forums answered = Screens.open(Forums.class, ForumsServiceProvider.createAnsweredQuestionsIntent(app));
        // The answered-questions list is opened through its own intent, not through the forums
        // service row.
        ContentJobs.clickRow(answered, "Which editor?");
        RepliesActivity topic = Screens.next(answered, RepliesActivity.class);
        ContentJobs.waitFor(() -> Screens.texts(topic).contains(app.getString(R.string.question_answered)));
    }

    /**
     * Ann's own reply, with the personal-edit permission, opens its edit form already filled in
     * and saves the changed text.
     */
    @Test
    public void editMyReplyOpensWithItsTitleAndTextAndSaves() throws Exception {
        // Only this reply carries edit_personal_post, so the Edit item shown below belongs to it.
        ContentJobs.post(server, "/forums/atom/replies?topicUuid=" + T1, "<entry" + NS + "><title type=\"text\">My pick</title>" + ANN
                + "<thr:in-reply-to ref=\"urn:lsid:ibm.com:forum:" + T1 + "\"/><content type=\"html\">The blue one</content>"
                + "<snx:permissions>edit_personal_post</snx:permissions>"
                + "<updated>2026-12-03T10:00:00Z</updated><published>2026-12-03T10:00:00Z</published></entry>");
        RepliesActivity replies = openTopic("Which editor?", "The plain one");
        ContentJobs.clickRow(replies, "My pick").findViewById(R.id.moreActionsButton).performClick();
        ContentJobs.clickDialogItem(app.getString(R.string.edit));
        EditReplyForm form = Screens.next(replies, EditReplyForm.class);
        // The form shows the reply's title and its text as sent by the server.
        assertEquals("My pick", ((EditText) form.findViewById(R.id.nameText)).getText().toString());
        EditText text = (EditText) form.findViewById(R.id.descriptionText);
        assertEquals("The blue one", text.getText().toString());
        text.setText("The green one");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        // The save is a PUT of the reply whose body carries the changed text.
        ContentJobs.sent(server, "PUT", "/forums/atom/reply", "The green one");
    }

    /**
     * Open-original on the topic row opens TopicActivity, and on the reply row it opens
     * ReplyActivity. Each shows its own entry.
     */
    @Test
    public void openOriginalShowsTheTopicsAndTheReplysOwnPage() throws Exception {
        RepliesActivity replies = openTopic("Which editor?", "The plain one");
        // The topic row is not tapped first, while the reply row below is; both reach their
        // more-actions button.
        ContentJobs.row(replies, "Which editor?").findViewById(R.id.moreActionsButton).performClick();
        ContentJobs.clickDialogItem(app.getString(R.string.open_original));
        assertOwnPage(Screens.next(replies, TopicActivity.class), "Which editor?", "Ann", "Which one do you use?");

        ContentJobs.clickRow(replies, "Re: Which editor?").findViewById(R.id.moreActionsButton).performClick();
        ContentJobs.clickDialogItem(app.getString(R.string.open_original));
        assertOwnPage(Screens.next(replies, ReplyActivity.class), "Re: Which editor?", "Bob", "The plain one");
    }

    /** "View attachments" on a topic opens its own page at the list of its attachments. */
    @Test
    public void viewAttachmentsOpensTheTopicsPageAtItsAttachments() throws Exception {
        attachmentsOfATopic();
    }

    /**
     * Seeds a topic with one file field, opens it and chooses View attachments. It returns the
     * topic page once the file's name shows, so the next test can tap it.
     */
    private TopicActivity attachmentsOfATopic() throws Exception {
        // The attachment's link points at this server's files path, so a fetch from it can be seen
        // in its requests.
        ContentJobs.post(server, "/forums/atom/topics?forumUuid=" + F1, "<entry" + NS + "><title type=\"text\">Meeting notes</title>" + ANN
                + "<thr:in-reply-to ref=\"urn:lsid:ibm.com:forum:" + F1 + "\"/><content type=\"html\">See the file</content>"
                + "<snx:field name=\"notes.txt\" fid=\"a1\" type=\"file\"><link href=\"" + server.getUrl() + "/files/notes.txt\""
                + " type=\"text/plain\" length=\"2048\" name=\"notes.txt\"/></snx:field>"
                + "<updated>2026-12-03T10:00:00Z</updated><published>2026-12-03T10:00:00Z</published></entry>");
        RepliesActivity replies = openTopic("Meeting notes", "See the file");
        ContentJobs.row(replies, "Meeting notes").findViewById(R.id.moreActionsButton).performClick();
        ContentJobs.clickDialogItem(app.getString(R.string.view_attachments));
        TopicActivity page = Screens.next(replies, TopicActivity.class);
        ContentJobs.waitFor(() -> Screens.texts(page).contains("notes.txt"));
        return page;
    }

    /** An attachment tapped in that list is fetched from its link. */
    @Test
    public void anAttachmentTappedOnTheTopicsPageIsFetched() throws Exception {
        TopicActivity page = attachmentsOfATopic();
        // The attachment list sits on the topic page and is separate from the page's other texts.
        android.widget.ListView attachments = (android.widget.ListView) page.findViewById(R.id.attachmentListView);
        // The file's row is clicked as item 0, the only attachment in the list.
        attachments.performItemClick(Screens.shown(page, "notes.txt"), 0, attachments.getItemIdAtPosition(0));
        // The tap must lead to a GET of the attachment's link on the server.
        ContentJobs.request(server, "GET", "/files/notes.txt");
    }

    /**
     * A new forum shows in the forums list only after the page's refresh menu item is used.
     */
    @Test
    public void aNewForumShowsInMyForumsOnRefresh() throws Exception {
        Forums page = Screens.open(Forums.class, ConnectionsServicesProvider.findService(app, "forums").createIntent());
        ContentJobs.waitForRow(page, "Team forum");
        ContentJobs.clickFloatingItem(page, R.string.forum_new);
        NewForumForm form = Screens.next(page, NewForumForm.class);
        ((EditText) form.findViewById(R.id.nameText)).setText("Garden forum");
        ((EditText) form.findViewById(R.id.descriptionText)).setText("Plants and seeds");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        ContentJobs.sent(server, "POST", "/forums/atom/forums", "Garden forum");
        // The refresh item must be handled, which the true result shows, and it must then bring in
        // the new forum's row.
        assertTrue(shadowOf(page).clickMenuItem(R.id.menu_refresh));
        ContentJobs.waitForRow(page, "Garden forum");
    }

    /**
     * Posting the community forum form with its name left empty must keep the form open and send
     * nothing.
     */
    @Test
    public void aNewCommunityForumWithNoNameStaysOpenAndSendsNothing() throws Exception {
        android.app.Activity forums = communityForums();
        ContentJobs.clickFloatingItem(forums, R.string.forum_new);
        NewCommunityForumForm form = Screens.next(forums, NewCommunityForumForm.class);

        // The post item is handled even though nothing is sent.
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        assertFalse("the form stays open", form.isFinishing());
        // no edit was started to send or store it
        for (android.content.Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            // getNextStartedService takes each started intent off the record, so the loop checks
            // every service started and not yet taken, and stops on null. None of them may be the
            // EditService that sends and stores edits.
            assertFalse(started.toString(), EditService.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    /**
     * Posts a forum from a community's forums page and checks that the community's uuid is in the
     * query and that the forum is listed after a refresh.
     */
    @Test
    public void aNewCommunityForumShowsOnTheCommunitysForumsPage() throws Exception {
        android.app.Activity forums = communityForums();
        ContentJobs.clickFloatingItem(forums, R.string.forum_new);
        NewCommunityForumForm form = Screens.next(forums, NewCommunityForumForm.class);
        ((EditText) form.findViewById(R.id.nameText)).setText("Seed swap");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        // A community forum is posted to the same forums feed as a personal one. Only the
        // communityUuid query ties it to the community.
        assertTrue(ContentJobs.sent(server, "POST", "/forums/atom/forums", "Seed swap").query.contains("communityUuid=c-1"));
        // The edit's run is finished before the refresh; the refresh is then what must bring the
        // new forum's row in.
        com.ibm.lotus.connections.mobile.pages.files.EditRuns.finish(app);
        assertTrue(shadowOf(forums).clickMenuItem(R.id.menu_refresh));
        ContentJobs.waitForRow(forums, "Seed swap");
    }

    /** The Forums page of the community Gardeners, which Ann owns, opened from the community's pages. */
    private android.app.Activity communityForums() throws Exception {
        // Ann owns the community Gardeners, whose forums are one of its pages
        String c = "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">";
        // The community entry, with Ann as author and contributor and a self link to its instance
        // on this server.
        RunningApp.put(server, "/communities/service/atom/communities/all/c-1", "application/atom+xml", c
                + "<id>urn:lsid:ibm.com:communities:community:c-1</id><title type=\"text\">Gardeners</title>"
                + "<snx:communityUuid>c-1</snx:communityUuid><category term=\"community\" scheme=\"http://www.ibm.com/xmlns/prod/sn/type\"/>"
                + ANN + "<contributor><name>Ann</name><snx:userid>u-ann</snx:userid></contributor><updated>2026-12-01T10:00:00.000Z</updated>"
                + "<link rel=\"self\" href=\"" + server.getUrl() + "/communities/service/atom/community/instance?communityUuid=c-1\"/></entry>");
        // Ann's membership with the owner role.
        RunningApp.put(server, "/communities/service/atom/community/members/m-1?communityUuid=c-1", "application/atom+xml", c
                + "<id>urn:lsid:ibm.com:communities:member:u-ann</id><title type=\"text\">Ann</title>"
                + "<contributor><name>Ann</name><snx:userid>u-ann</snx:userid></contributor><snx:role>owner</snx:role></entry>");
        // The community's only widget, the Forum one, which is what puts a Forums page among the
        // community's pages.
        RunningApp.put(server, "/communities/service/atom/community/widgets/f?communityUuid=c-1", "application/atom+xml", c
                + "<title type=\"text\">Forums</title><snx:widgetDefId>Forum</snx:widgetDefId><snx:widgetInstanceId>f</snx:widgetInstanceId></entry>");
        CommunityActivity community = Screens.open(CommunityActivity.class, CommunityIntentResolver.communityIntent(app, "c-1"));
        // its one page, Forums (the row shows the service's label, which the stand-in's configuration leaves empty)
        android.view.ViewGroup pages = (android.view.ViewGroup) community.findViewById(R.id.community_pages_container).findViewById(R.id.applications_table);
        // Exactly one page row is waited for, so that the click below lands on Forums.
        ContentJobs.waitFor(() -> pages.getChildCount() == 1);
        pages.getChildAt(0).performClick();
        return Screens.next(community, com.ibm.lotus.connections.mobile.pages.communities.ForumsActivity.class);
    }

    /** A reply's attachment preview decodes an image that already fits its size whole. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSmallPictureIsPreviewedAtItsOwnSize() throws Exception {
        // Writes a 100 by 80 PNG into the cache. NATIVE graphics mode makes the encoding and
        // decoding real.
        java.io.File picture = new java.io.File(app.getCacheDir(), "small.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(100, 80, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // With 128 requested, both sides, 100 and 80, already fit, so the picture is decoded whole
        // at width 100. Sampled down by two, the width would be 50.
        assertEquals(100, com.ibm.lotus.connections.mobile.support.MobileFileUtils
                .decodeSampledBitmap(app, android.net.Uri.fromFile(picture), 128).getWidth());
    }

    /** At the default screen, the text laid out in lines as a device lays it out. */
    @Test
    @Config(qualifiers = "h470dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editATopicWithALongTextKeepsItsTagsInReach() throws Exception {
        // Edits the topic through its row's context item, at the 470dp height and with native
        // graphics, so the text wraps into real lines.
        TopicsActivity topics = openForum();
        ContentJobs.waitForRow(topics, "Which editor?");
        ContentJobs.clickContextItem(ContentJobs.row(topics, "Which editor?"), app.getString(R.string.edit));
        EditTopicForm form = Screens.next(topics, EditTopicForm.class);
        EditText text = (EditText) form.findViewById(R.id.descriptionText);
        text.setText("Which one do you use for the notes of our meetings? I have tried three of them this month and each of"
                + " them lost some of my work. The first one could not open the files that the others wrote. The second one"
                + " was slow with the long pages of the plan. The third one worked well until it asked me to pay for it."
                + " Tell me which one you use and what you like about it, and I will try it next week. If it keeps my"
                + " work safe, we could all use it for the meetings and share the notes in the forum.");
        // The check waits until the form has no layout pending, because before that the long text
        // has not pushed the fields below it down.
        ContentJobs.waitFor(() -> !text.isLayoutRequested());
        // The tags field must still be reachable within the window after the long text.
        assertTrue(ContentJobs.scrolledIntoWindow(form.findViewById(R.id.tagsText)));
    }

    /** The entry's own page shows its title, its author, its time and its text. */
    private void assertOwnPage(android.app.Activity page, String title, String author, String text) throws Exception {
        // Waits for the title, because the page fills in only after it loads.
        ContentJobs.waitFor(() -> Screens.texts(page).contains(title));
        // The author line is the app's updated-by string with the author's name formatted in.
        assertTrue(Screens.texts(page).contains(app.getString(R.string.updated_by, author)));
        TextView time = (TextView) page.findViewById(R.id.itemTime);
        assertTrue(time.isShown());
        assertFalse(time.getText().toString().isEmpty());
        // The entry's text goes to the web view, so it is read from the last data loaded with a
        // base URL, not from the page's text views.
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains(text));
    }

    /** The forum's topic with this title, opened from its row, once its page shows this text. */
    private RepliesActivity openTopic(String title, String shown) throws Exception {
        // Opens a fresh topics page each time, then waits for the given text, because the replies
        // page loads after it opens.
        TopicsActivity topics = openForum();
        ContentJobs.clickRow(topics, title);
        RepliesActivity replies = Screens.next(topics, RepliesActivity.class);
        ContentJobs.waitFor(() -> Screens.texts(replies).contains(shown));
        return replies;
    }

    /**
     * Always starts from the forums service row and opens Team forum, the forum startApp seeds.
     */
    private TopicsActivity openForum() throws Exception {
        Forums page = Screens.open(Forums.class, ConnectionsServicesProvider.findService(app, "forums").createIntent());
        ContentJobs.clickRow(page, "Team forum");
        return Screens.next(page, TopicsActivity.class);
    }
}
