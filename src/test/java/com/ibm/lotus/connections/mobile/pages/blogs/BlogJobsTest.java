/*
 * Checks the blog screens against a local CollaborationServer started with only the blogs service.
 * The blog and post builders make Atom entries; seedTeamBlog and openTeamIdeas put them on server
 * paths, and openBlog, openFirstPost and newPostForm walk from the blogs list to the screen under
 * test. Tests act through clicks, menu items, dialogs and the editor's JavaScript bridge, then
 * check the requests the server recorded by method, path and body text, and the texts shown. The
 * rich-text editor is driven by hand: editorOf reports it ready, and each Post is answered through
 * the callback of the last JavaScript the form evaluated.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.pages.ContentJobs;
import com.ibm.lotus.connections.mobile.pages.blogs.forms.AddBlogForm;
import com.ibm.lotus.connections.mobile.pages.blogs.forms.AddBlogPostForm;
import com.ibm.lotus.connections.mobile.pages.blogs.forms.AddIdeaForm;
import com.ibm.lotus.connections.mobile.pages.blogs.forms.EditBlogPostForm;
import com.ibm.lotus.connections.mobile.pages.wikis.Screens;
import com.ibm.lotus.connections.mobile.providers.ConnectionsServicesProvider;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import com.lorvoria.textboxio.ControlledWebView;
import com.lorvoria.textboxio.JavascriptBridge;
import com.lorvoria.textboxio.PopupActivity;
import com.lorvoria.textboxio.TextboxEditor;

import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.server.CollaborationServer;

/**
 * The blog screens as the app opens them from the blogs service row: the blogs list, a new blog from
 * My Blogs (a handle a blog holds refused), one blog's
 * posts, a post with its comments (and a new one), a new post through the rich-text editor (and a link the editor
 * opens, an image from the blog, a web address or the device), following a blog from its about page, a new idea and a vote for one.
 */
@RunWith(RobolectricTestRunner.class)
public class BlogJobsTest {

    private ConnectionsApplication app;
    private CollaborationServer server;

    @Before
    public void startApp() throws Exception {
        app = RunningApp.start();
        server = ContentJobs.start(app, "blogs");
    }

    @After
    public void stopApp() {
        server.stop();
        RunningApp.stop();
    }

    /**
     * The namespaces every entry built here opens with, so its snx: and app: elements resolve.
     */
    static final String NS = " xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\""
            + " xmlns:app=\"http://www.w3.org/2007/app\"";
    /**
     * Ann as author, with the user id u-ann.
     */
    static final String ANN = "<author><name>Ann</name><snx:userid>u-ann</snx:userid></author>";

    /**
     * The type becomes the entry's type category; the tests use "blog" and "ideationblog". The
     * blog's urn ends in blog- plus the id, and the follow test expects that id ("b1") as the
     * followed resource.
     */
    static String blog(String id, String handle, String title, String type) {
        return "<entry" + NS + "><id>urn:lsid:ibm.com:blogs:blog-" + id + "</id><title type=\"text\">" + title + "</title>"
                + "<snx:handle>" + handle + "</snx:handle>" + ANN
                + "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"" + type + "\"/>"
                + "<updated>2026-12-01T10:00:00Z</updated><published>2026-12-01T10:00:00Z</published></entry>";
    }

    /**
     * A post in a plain blog.
     */
    static String post(String id, String handle, String anchor, String title, String blogTitle, int comments) {
        return post(id, handle, anchor, title, blogTitle, comments, "blog");
    }

    /**
     * The alternate link carries the blog's handle and the post's anchor, and the source block
     * names the blog and its type. The comment rank is the given count. The recommendations rank
     * is always 2, which the vote test reads as the idea's votes and the refresh test expects to
     * grow to 3 after one like. The content is escaped HTML, so it reads "<p>Hello team</p>" once
     * unescaped.
     */
    static String post(String id, String handle, String anchor, String title, String blogTitle, int comments, String type) {
        return "<entry" + NS + "><id>urn:lsid:ibm.com:blogs:entry-" + id + "</id><title type=\"text\">" + title + "</title>"
                + ANN + "<link rel=\"alternate\" type=\"text/html\" href=\"http://host/blogs/" + handle + "/entry/" + anchor + "\"/>"
                + "<content type=\"html\">&lt;p&gt;Hello team&lt;/p&gt;</content><summary>Hello team</summary>"
                + "<snx:rank scheme=\"http://www.ibm.com/xmlns/prod/sn/comment\">" + comments + "</snx:rank>"
                + "<snx:rank scheme=\"http://www.ibm.com/xmlns/prod/sn/recommendations\">2</snx:rank>"
                + "<app:collection href=\"x\"><category term=\"comments\"/><app:accept>application/atom+xml;type=entry</app:accept></app:collection>"
                + "<source><title>" + blogTitle + "</title><category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"" + type + "\"/></source>"
                + "<updated>2026-12-02T10:00:00Z</updated><published>2026-12-02T10:00:00Z</published></entry>";
    }

    /** The blog "Team blog" (handle teamblog) of Ann, with one post "First post". */
    private void seedTeamBlog() throws Exception {
        RunningApp.put(server, "/blogs/api/blogs/b1", "application/atom+xml", blog("b1", "teamblog", "Team blog", "blog"));
        RunningApp.put(server, "/blogs/teamblog/feed/entries/atom/p1", "application/atom+xml",
                post("p1", "teamblog", "first_post", "First post", "Team blog", 1));
        // Bob's comment c1 on p1, linked to the post through thr:in-reply-to; this is the one
        // comment counted in p1's rank.
        RunningApp.put(server, "/blogs/teamblog/api/entrycomments/p1/c1", "application/atom+xml", "<entry" + NS
                + " xmlns:thr=\"http://purl.org/syndication/thread/1.0\"><id>urn:lsid:ibm.com:blogs:comment-c1</id>"
                + "<title type=\"text\">Re: First post</title><author><name>Bob</name><snx:userid>u-bob</snx:userid></author>"
                + "<content type=\"html\">Nice post</content><thr:in-reply-to ref=\"urn:lsid:ibm.com:blogs:entry-p1\"/>"
                + "<link rel=\"alternate\" href=\"http://host/blogs/teamblog/entry/first_post#comment-c1\"/>"
                + "<updated>2026-12-03T10:00:00Z</updated><published>2026-12-03T10:00:00Z</published></entry>");
    }

    @Test
    public void aMyBlogsLinkOpensTheBlogsOnTheUsersOwnBlogs() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("ibmscp://com.ibm.connections/blogs?action=MyBlogs"));
        // The link is made explicit with the activity the package manager resolves for it;
        // resolveActivity gives null when none matches, and the test then fails at activityInfo.
        link.setClassName(app, app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The link is opened and followed through the sign-in screens to the activity it lands on.
        android.app.Activity page = com.ibm.lotus.connections.mobile.SignInScreens.follow(com.ibm.lotus.connections.mobile.SignInScreens.open(link));
        assertEquals(Blogs.class, page.getClass());
        // The blogs page must be told to select My Blogs through its selection extra.
        assertEquals(com.ibm.lotus.connections.mobile.providers.BlogsProvider.MY_BLOGS_URI.toString(),
                page.getIntent().getStringExtra("com.ibm.lotus.connections.mobile.selectionExtra"));
    }

    @Test
    public void aBlogsPostShowsItsTitleOnTheFirstScreen() throws Exception {
        BlogActivity blog = openTeamBlog();
        // The title's bottom edge in window coordinates must not pass the window's height, so the
        // title is seen without scrolling.
        int bottom = ContentJobs.bottomInWindow(ContentJobs.row(blog, "First post").findViewById(R.id.itemTitle));
        assertTrue("title ends at " + bottom, bottom <= blog.getWindow().getDecorView().getHeight());
    }

    @Test
    public void blogsListOpensABlogItsPostAndItsCommentsToAddOne() throws Exception {
        BlogPostDetailActivity post = openFirstPost();
        post.findViewById(R.id.comments).performClick();
        CommentsLikesTabActivity comments = Screens.next(post, CommentsLikesTabActivity.class);
        ContentJobs.waitFor(() -> Screens.texts(comments).contains("Nice post"));
        assertTrue(Screens.titles(comments).contains("Bob"));

        // a comment of Ann's, typed into the comment box and sent
        ((EditText) comments.findViewById(R.id.commentText)).setText("Thanks Bob");
        comments.findViewById(R.id.commentSend).performClick();
        // Comments are posted under the blog's handle.
        CollaborationServer.Request sent = ContentJobs.request(server, "POST", "/blogs/teamblog/api/comments");
        String entry = new String(sent.body, StandardCharsets.UTF_8);
        assertTrue(entry, entry.contains("Thanks Bob"));
    }

    @Test
    public void aCommentWithoutAnAuthorIsListedAsUnknown() throws Exception {
        // c2 has no author element, so the comments list must name its author with the unknown
        // string.
        RunningApp.put(server, "/blogs/teamblog/api/entrycomments/p1/c2", "application/atom+xml", "<entry" + NS
                + " xmlns:thr=\"http://purl.org/syndication/thread/1.0\"><id>urn:lsid:ibm.com:blogs:comment-c2</id>"
                + "<title type=\"text\">Re: First post</title>"
                + "<content type=\"html\">Count me in</content><thr:in-reply-to ref=\"urn:lsid:ibm.com:blogs:entry-p1\"/>"
                + "<link rel=\"alternate\" href=\"http://host/blogs/teamblog/entry/first_post#comment-c2\"/>"
                + "<updated>2026-12-04T10:00:00Z</updated><published>2026-12-04T10:00:00Z</published></entry>");
        BlogPostDetailActivity post = openFirstPost();
        post.findViewById(R.id.comments).performClick();
        CommentsLikesTabActivity comments = Screens.next(post, CommentsLikesTabActivity.class);
        ContentJobs.waitFor(() -> Screens.texts(comments).contains("Count me in"));
        assertTrue(Screens.titles(comments).contains(app.getString(R.string.unknown)));
    }

    @Test
    public void newBlogFromMyBlogsIsPostedUnlessItsHandleIsTaken() throws Exception {
        Blogs page = Screens.open(Blogs.class, ConnectionsServicesProvider.findService(app, "blogs").createIntent());
        ((ViewPager) page.findViewById(R.id.pager)).setCurrentItem(0); // the My Blogs tab
        ContentJobs.clickFloatingItem(page, R.string.add_to_blogs);
        AddBlogForm form = Screens.next(page, AddBlogForm.class);
        ((EditText) form.findViewById(R.id.titleText)).setText("Race reports");
        ((EditText) form.findViewById(R.id.descriptionText)).setText("Results of the season");
        ((EditText) form.findViewById(R.id.tagsText)).setText("racing");
        EditText handle = (EditText) form.findViewById(R.id.handleText);

        // a handle that a blog on the server holds is refused
        RunningApp.put(server, "/blogs/api/blogs/b1", "application/atom+xml", blog("b1", "teamblog", "Team blog", "blog"));
        handle.setText("teamblog");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        // The handle's error is set after the server answers, so it is awaited before its text is
        // read.
        ContentJobs.waitFor(() -> handle.getError() != null);
        assertEquals(app.getString(R.string.blog_err_handle_exists), handle.getError().toString());

        handle.setText("racereports");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        // The POST is found by the new handle, so it is the second attempt; its body must carry
        // the title, description and tags.
        String sent = new String(ContentJobs.sent(server, "POST", "/api/blogs", "racereports").body, StandardCharsets.UTF_8);
        assertTrue(sent, sent.contains("Race reports") && sent.contains("Results of the season") && sent.contains("racing"));
        ContentJobs.waitForRow(page, "Race reports");
    }

    private BlogActivity openTeamBlog() throws Exception {
        seedTeamBlog();
        return openBlog("Team blog", "First post");
    }

    /** Opens the blog from the blogs list, once its first post shows. */
    private BlogActivity openBlog(String title, String post) throws Exception {
        Blogs page = Screens.open(Blogs.class, ConnectionsServicesProvider.findService(app, "blogs").createIntent());
        ContentJobs.clickRow(page, title);
        BlogActivity blog = Screens.next(page, BlogActivity.class);
        ContentJobs.waitForRow(blog, post);
        return blog;
    }

    /** The new-post form, from the team blog's floating item. */
    private AddBlogPostForm newPostForm() throws Exception {
        BlogActivity blog = openTeamBlog();
        ContentJobs.clickFloatingItem(blog, R.string.new_blog_entry);
        return Screens.next(blog, AddBlogPostForm.class);
    }

    /** The form's rich-text editor, once its page reports itself ready and Post is offered. */
    private static ShadowWebView editorOf(android.app.Activity form) throws InterruptedException {
        // The editor is a ControlledWebView whose JavaScript interface "Android" is the bridge;
        // onInitialized reports the editor page ready, and the form enables Post only after that.
        ShadowWebView page = shadowOf((ControlledWebView) form.findViewById(R.id.contentRichText));
        ((JavascriptBridge) page.getJavascriptInterface("Android")).onInitialized();
        ContentJobs.waitFor(() -> shadowOf(form).getOptionsMenu().findItem(R.id.menu_post).isEnabled());
        return page;
    }

    @Test
    public void newPostThroughTheRichEditorNeedsATitle() throws Exception {
        AddBlogPostForm form = newPostForm();
        assertTrue("the rich-text editor is on", TextboxEditor.isSupported());
        ShadowWebView page = editorOf(form);

        // an empty title is refused: nothing is asked of the editor
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        EditText title = (EditText) form.findViewById(R.id.titleText);
        assertNotNull(title.getError());
        // With an empty title no JavaScript was evaluated, so the editor was never asked for its
        // content.
        assertNull(page.getLastEvaluatedJavascript());

        title.setText("Second post");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        // Post asks the editor for its content; the reply is a JSON-quoted string, as a WebView
        // evaluation callback returns it, with the slash escaped in "<\/p>".
        assertEquals("textboxio.getActiveEditor().content.get()", page.getLastEvaluatedJavascript());
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"<p>Notes from the meeting<\\/p>\"");

        // The new post goes to the entries of the blog's handle, with both the title and the
        // editor's text.
        CollaborationServer.Request post = ContentJobs.request(server, "POST", "/blogs/teamblog/api/entries");
        String entry = new String(post.body, StandardCharsets.UTF_8);
        assertTrue(entry, entry.contains("Second post"));
        assertTrue(entry, entry.contains("Notes from the meeting"));
    }

    @Test
    public void followABlogFromItsAboutPage() throws Exception {
        BlogActivity blog = openTeamBlog();
        ContentJobs.clickFloatingItem(blog, R.string.about);
        // The about page is up once the fragment tagged mainFragmentTag is a BlogArchiveFragment.
        ContentJobs.waitFor(() -> blog.getSupportFragmentManager().findFragmentByTag("mainFragmentTag") instanceof BlogArchiveFragment);
        final ToggleButton follow = (ToggleButton) blog.findViewById(R.id.followingButton);
        // The follow button is awaited until it is both shown and enabled before it is clicked.
        ContentJobs.waitFor(() -> follow.isShown() && follow.isEnabled());
        follow.performClick();

        CollaborationServer.Request post = ContentJobs.request(server, "POST", "/follow/atom/resources");
        String entry = new String(post.body, StandardCharsets.UTF_8);
        assertTrue(entry, entry.contains("term=\"blogs\""));
        // The follow request names the blogs source and the resource id b1, the id from the blog's
        // urn.
        assertTrue(entry, entry.contains("resource-id\" term=\"b1\""));
    }

    @Test
    public void aLinkInTheEditorOpensInThePopup() throws Exception {
        AddBlogPostForm form = newPostForm();
        ControlledWebView editor = (ControlledWebView) form.findViewById(R.id.contentRichText);

        // the page opens a link in a new window: the editor hands it the hidden web view, whose
        // first page start opens the link in the popup
        WebView.WebViewTransport transport = editor.new WebViewTransport();
        // The message that onCreateWindow gets, carrying the transport in obj and aimed at the
        // main looper with an empty callback; the editor is expected to place its hidden web view
        // in the transport.
        Message opened = Message.obtain(new Handler(Looper.getMainLooper()), () -> { });
        opened.obj = transport;
        assertTrue(shadowOf(editor).getWebChromeClient().onCreateWindow(editor, false, true, opened));
        WebView hidden = transport.getWebView();
        assertEquals(R.id.hidden_webview, hidden.getId());
        // The first page start in the hidden view is what must open the popup activity with the
        // link in its URL extra.
        shadowOf(hidden).getWebViewClient().onPageStarted(hidden, "https://example.org/spec", null);

        Intent popup = shadowOf(form).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("https://example.org/spec", popup.getStringExtra("URL"));
    }

    private BlogPostDetailActivity openFirstPost() throws Exception {
        BlogActivity blog = openTeamBlog();
        ContentJobs.clickRow(blog, "First post");
        BlogPostDetailActivity post = Screens.next(blog, BlogPostDetailActivity.class);
        ContentJobs.waitFor(() -> Screens.texts(post).contains("First post"));
        return post;
    }

    @Test
    public void likeAPostFromItsPage() throws Exception {
        BlogPostDetailActivity post = openFirstPost();
        // The like is chosen through the floating item that bears the menu id blogPostmenuLike.
        ContentJobs.clickFloatingItem(post, R.id.blogPostmenuLike);
        ContentJobs.request(server, "POST", "/teamblog/api/recommend/entries/p1");
    }

    @Test
    @Config(qualifiers = "h2000dp") // all the post's comments on the screen
    public void commentsAndALikeAreCountedOnThePostAfterRefresh() throws Exception {
        BlogPostDetailActivity post = openFirstPost();
        ContentJobs.clickFloatingItem(post, R.id.blogPostmenuLike);
        ContentJobs.request(server, "POST", "/teamblog/api/recommend/entries/p1");
        post.findViewById(R.id.comments).performClick();
        CommentsLikesTabActivity comments = Screens.next(post, CommentsLikesTabActivity.class);
        ContentJobs.waitFor(() -> Screens.texts(comments).contains("Nice post"));
        // Each comment is sent and its request awaited by its text before the next is typed.
        for (String text : new String[] { "Thanks Bob", "See you all on Monday" }) {
            ((EditText) comments.findViewById(R.id.commentText)).setText(text);
            comments.findViewById(R.id.commentSend).performClick();
            ContentJobs.sent(server, "POST", "/blogs/teamblog/api/comments", text);
        }
        // meanwhile Bob answers from his own device: only the server's lists and counts hold his comment
        ContentJobs.post(server, "/blogs/teamblog/api/comments", "<entry xmlns=\"http://www.w3.org/2005/Atom\""
                + " xmlns:thr=\"http://purl.org/syndication/thread/1.0\"><thr:in-reply-to ref=\"urn:lsid:ibm.com:blogs:entry-p1\"/>"
                + "<author><name>Bob</name></author><content type=\"html\">Glad you liked it</content></entry>");

        assertTrue(shadowOf(comments).clickMenuItem(R.id.menu_refresh));
        ContentJobs.waitFor(() -> Screens.texts(comments).containsAll(
                List.of("Nice post", "Thanks Bob", "See you all on Monday", "Glad you liked it")));
        assertTrue(shadowOf(post).clickMenuItem(R.id.menu_refresh));
        // After both refreshes the post counts 4 comments (c1, the two sent here and Bob's) and 3
        // likes (the fixed rank of 2 plus Ann's).
        ContentJobs.waitFor(() -> Screens.texts(post).containsAll(List.of(EntryUtils.commentsText(app, 4), EntryUtils.likesText(app, 3))));
    }

    @Test
    public void editAPostFromItsPage() throws Exception {
        BlogPostDetailActivity post = openFirstPost();
        assertTrue(shadowOf(post).clickMenuItem(R.id.edit_menu));
        EditBlogPostForm form = Screens.next(post, EditBlogPostForm.class);
        ShadowWebView page = editorOf(form);
        EditText title = (EditText) form.findViewById(R.id.titleText);
        assertEquals("First post", title.getText().toString());
        title.setText("First post, revised");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"<p>Hello all<\\/p>\"");

        // The edit is a PUT found by its new title; its path must sit under the blog's handle and
        // its body must carry the editor's text.
        CollaborationServer.Request put = ContentJobs.sent(server, "PUT", "/p1", "First post, revised");
        assertTrue(put.path, put.path.contains("/teamblog/"));
        assertTrue(new String(put.body, StandardCharsets.UTF_8).contains("Hello all"));
    }

    @Test
    public void newAndEditedPostsAreListedAfterTheBlogsRefresh() throws Exception {
        BlogActivity blog = openTeamBlog();
        ContentJobs.clickFloatingItem(blog, R.string.new_blog_entry);
        AddBlogPostForm form = Screens.next(blog, AddBlogPostForm.class);
        ShadowWebView page = editorOf(form);
        ((EditText) form.findViewById(R.id.titleText)).setText("Second post");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"<p>Notes from the meeting<\\/p>\"");
        ContentJobs.sent(server, "POST", "/blogs/teamblog/api/entries", "Second post");

        ContentJobs.clickRow(blog, "First post");
        BlogPostDetailActivity post = Screens.next(blog, BlogPostDetailActivity.class);
        assertTrue(shadowOf(post).clickMenuItem(R.id.edit_menu));
        EditBlogPostForm edit = Screens.next(post, EditBlogPostForm.class);
        ShadowWebView editor = editorOf(edit);
        ((EditText) edit.findViewById(R.id.titleText)).setText("First post, revised");
        assertTrue(shadowOf(edit).clickMenuItem(R.id.menu_post));
        editor.getLastEvaluatedJavascriptCallback().onReceiveValue("\"<p>Hello all<\\/p>\"");
        ContentJobs.sent(server, "PUT", "/p1", "First post, revised");

        // After the blog's refresh its list must show the revised title and the new post, and no
        // longer the old title.
        assertTrue(shadowOf(blog).clickMenuItem(R.id.menu_refresh));
        ContentJobs.waitFor(() -> Screens.titles(blog).containsAll(List.of("First post, revised", "Second post"))
                && !Screens.titles(blog).contains("First post"));
    }

    @Test
    public void insertAnImageFromTheBlogsMedia() throws Exception {
        // One media item on the blog, whose content src is the image address the insert must use.
        RunningApp.put(server, "/blogs/teamblog/feed/media/atom/m1", "application/atom+xml", "<entry" + NS + ">"
                + "<id>urn:lsid:ibm.com:blogs:media-m1</id><title type=\"text\">chart.png</title>" + ANN
                + "<content type=\"image/png\" src=\"http://host/blogs/teamblog/resource/chart.png\"/>"
                + "<updated>2026-12-01T10:00:00Z</updated></entry>");
        AddBlogPostForm form = newPostForm();
        ShadowWebView page = shadowOf((ControlledWebView) form.findViewById(R.id.contentRichText));
        JavascriptBridge bridge = (JavascriptBridge) page.getJavascriptInterface("Android");
        bridge.onInitialized();
        // the editor's image button, then "from the blog"
        bridge.insertImage();
        // Choice 1 of the blog's insert-image list is taken here; the web-address test takes 2 and
        // the device test 0.
        ContentJobs.clickDialogItem(app.getResources().getStringArray(R.array.insert_image_choices_blog)[1]);
        // The choice dialog is a list, so the wait is for a showing AlertDialog without a list
        // view, the media picker built from a custom view.
        ContentJobs.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView() == null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // The media grid is the first child of the dialog's custom frame.
        android.widget.GridView grid = (android.widget.GridView) ((android.view.ViewGroup) org.robolectric.shadows.ShadowDialog
                .getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        String js = page.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("textboxio.getActiveEditor().content.insertHtmlAtCursor("));
        // In the evaluated script the tag's quotes are escaped as \" and its slashes as \/.
        assertTrue(js, js.contains("<IMG SRC=\\\"http:\\/\\/host\\/blogs\\/teamblog\\/resource\\/chart.png\\\">"));
    }

    @Test
    public void insertAnImageFromAWebAddress() throws Exception {
        // An image served with the image/png type, beside the config page that serves no image.
        RunningApp.put(server, "/pictures/logo.png", "image/png", "PNG");
        AddBlogPostForm form = newPostForm();
        ShadowWebView page = shadowOf((ControlledWebView) form.findViewById(R.id.contentRichText));
        JavascriptBridge bridge = (JavascriptBridge) page.getJavascriptInterface("Android");
        bridge.onInitialized();
        bridge.insertImage();
        ContentJobs.clickDialogItem(app.getResources().getStringArray(R.array.insert_image_choices_blog)[2]);
        ContentJobs.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.image_weblink) != null);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.Button ok = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);

        // a page that is no image: the dialog says so and inserts nothing yet
        ((EditText) dialog.findViewById(R.id.image_weblink)).setText(server.getUrl() + "/homepage/MobileConfiguration");
        ok.performClick();
        ContentJobs.waitFor(() -> app.getString(R.string.image_not_found).equals(
                ((TextView) dialog.findViewById(R.id.link_status)).getText().toString()));
        assertNull(page.getLastEvaluatedJavascript());

        String image = server.getUrl() + "/pictures/logo.png";
        ((EditText) dialog.findViewById(R.id.image_weblink)).setText(image);
        ((EditText) dialog.findViewById(R.id.alt_text)).setText("Logo");
        ok.performClick();
        ContentJobs.waitFor(() -> page.getLastEvaluatedJavascript() != null);
        String js = page.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("textboxio.getActiveEditor().content.insertHtmlAtCursor("));
        // The script carries the image address with each slash escaped, and the alt text.
        assertTrue(js, js.contains(image.replace("/", "\\/")) && js.contains("ALT=\\\"Logo\\\""));
        // The dialog closes once the image is inserted.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void aPhotoFromTheDeviceIsInsertedAndUploadedWithThePost() throws Exception {
        java.io.File photo = new java.io.File(app.getCacheDir(), "chart.png");
        // Writes an 8 by 8 PNG with the JVM's ImageIO into the app's cache, the photo that the
        // gallery later returns.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
        // the device's gallery, which the user let the app read before
        ContentJobs.deviceApp("org.example.gallery.Pick", Intent.ACTION_GET_CONTENT, "image/*");
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        AddBlogPostForm form = newPostForm();
        ShadowWebView page = shadowOf((ControlledWebView) form.findViewById(R.id.contentRichText));
        JavascriptBridge bridge = (JavascriptBridge) page.getJavascriptInterface("Android");
        bridge.onInitialized();
        bridge.insertImage();
        ContentJobs.clickDialogItem(app.getResources().getStringArray(R.array.insert_image_choices_blog)[0]);

        // the gallery (the only source here) answers the chosen photo
        org.robolectric.shadows.ShadowActivity.IntentForResult pick;
        // Started activities that name a component are skipped; the first implicit intent is the
        // gallery pick, and assertNotNull fails if none is left.
        do {
            pick = shadowOf(form).getNextStartedActivityForResult();
            assertNotNull("the gallery opens", pick);
        } while (pick.intent.getComponent() != null);
        // The gallery's result carries the photo as a file URI, which the editor inserts with a
        // file: address.
        shadowOf(form).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        ContentJobs.waitFor(() -> page.getLastEvaluatedJavascript() != null);
        String js = page.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("textboxio.getActiveEditor().content.insertHtmlAtCursor(") && js.contains("<IMG SRC=\\\"file:"));

        ((EditText) form.findViewById(R.id.titleText)).setText("Chart");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        // The editor's answer is built from the inserted script: the part from "<A" to the last
        // "A>", with backslashes removed, after "<p>See</p>", then JSON-quoted as a callback
        // value.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(org.json.JSONObject.quote(
                "<p>See</p>" + js.substring(js.indexOf("<A"), js.lastIndexOf("A>") + 2).replace("\\", "")));
        // the photo goes to the blog's media first; the post names it there
        ContentJobs.request(server, "POST", "/blogs/teamblog/api/media");
        // The photo is uploaded to the blog's media first; the post's body must then point at the
        // media address on the server and at no file: address.
        String entry = new String(ContentJobs.sent(server, "POST", "/blogs/teamblog/api/entries", "Chart").body, StandardCharsets.UTF_8);
        assertTrue(entry, entry.contains(server.getUrl() + "/blogs/teamblog/api/media/") && !entry.contains("file:"));
    }

    @Test
    public void anUploadedPhotoKeepsItsServerAddressInTheStoredEdit() {
        // the photo as the post's edit holds it once uploaded, stored with the edit and read back for a retry
        com.ibm.lotus.connections.mobile.editing.model.Attachment photo = new com.ibm.lotus.connections.mobile.editing.model.Attachment();
        photo.setUri("file:/cache/chart.png");
        photo.setServerUri(server.getUrl() + "/blogs/teamblog/api/media/chart.png");
        com.ibm.lotus.connections.mobile.editing.model.AttachmentList stored = new com.ibm.lotus.connections.mobile.editing.model.AttachmentList();
        stored.addAttachments(photo);
        com.ibm.lotus.connections.mobile.editing.model.AttachmentList read = new com.ibm.lotus.connections.mobile.editing.model.AttachmentList();
        // The list is written with toString and parsed into a new list; both the local and the
        // server address must survive the round trip.
        read.parse(stored.toString());
        assertEquals("file:/cache/chart.png", read.getAttachments().get(0).getUri());
        assertEquals(photo.getServerUri(), read.getAttachments().get(0).getServerUri());
    }

    /** Ann's ideation blog "Team ideas" with the idea "Shorter meetings". */
    private BlogActivity openTeamIdeas() throws Exception {
        // An ideation blog with handle ideas and one idea without comments.
        RunningApp.put(server, "/blogs/api/blogs/b2", "application/atom+xml", blog("b2", "ideas", "Team ideas", "ideationblog"));
        RunningApp.put(server, "/blogs/ideas/feed/entries/atom/p2", "application/atom+xml",
                post("p2", "ideas", "shorter_meetings", "Shorter meetings", "Team ideas", 0, "ideationblog"));
        return openBlog("Team ideas", "Shorter meetings");
    }

    @Test
    public void newIdeaInAnIdeationBlog() throws Exception {
        BlogActivity ideas = openTeamIdeas();
        ContentJobs.clickFloatingItem(ideas, R.string.idea_entry_new);
        AddIdeaForm form = Screens.next(ideas, AddIdeaForm.class);
        ShadowWebView page = editorOf(form);
        ((EditText) form.findViewById(R.id.titleText)).setText("Standing desks");
        assertTrue(shadowOf(form).clickMenuItem(R.id.menu_post));
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"<p>For the new office<\\/p>\"");

        // The idea is posted to the ideas blog's entries, found by its title.
        String entry = new String(ContentJobs.sent(server, "POST", "/blogs/ideas/api/entries", "Standing desks").body, StandardCharsets.UTF_8);
        assertTrue(entry, entry.contains("For the new office"));
    }

    @Test
    public void voteForAnIdeaFromItsPage() throws Exception {
        BlogActivity ideas = openTeamIdeas();
        ContentJobs.clickRow(ideas, "Shorter meetings");
        BlogPostDetailActivity idea = Screens.next(ideas, BlogPostDetailActivity.class);

        // the idea's header shows its votes and the vote button
        final View vote = idea.findViewById(R.id.support_button);
        ContentJobs.waitFor(() -> vote.isShown());
        // The votes read 2, the fixed recommendations rank of the post fixture.
        assertEquals("2", ((TextView) idea.findViewById(R.id.blog_votes)).getText().toString());
        vote.performClick();

        // A vote is sent as a recommend POST for the idea p2 under the handle ideas.
        CollaborationServer.Request post = ContentJobs.request(server, "POST", "/ideas/api/recommend/entries/p2");
        assertEquals("POST", post.method);
    }
}
