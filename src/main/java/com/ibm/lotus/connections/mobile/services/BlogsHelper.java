/*
 * Backs the blogs data service by classifying each provider URI with the blogs URI matcher. From
 * that match it picks the server path used as cache key, the empty model the Atom response is
 * parsed into, the request parameters and the paging setup. After a fetch, handleResult writes a
 * blog's own feed as a blog row, sanitizes post content and hands the results to the data service.
 * Many paths embed the blogs homepage handle kept in server preferences, which clearCaches looks
 * up from the service document when none is stored. Separately, blogs web URLs and activity-stream
 * entries are turned into intents for the matching screen.
 */
package com.ibm.lotus.connections.mobile.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.Blog;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.blogs.model.BlogTags;
import com.ibm.lotus.connections.mobile.blogs.model.BlogsServiceDoc;
import com.ibm.lotus.connections.mobile.blogs.model.Comment;
import com.ibm.lotus.connections.mobile.blogs.model.Like;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.model.adapter.EncryptedStringConverter;
import com.ibm.lotus.connections.mobile.model.adapter.UuidSuffixConverter;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamEntryWrapper;
import com.ibm.lotus.connections.mobile.pages.blogs.BlogHelper;
import com.ibm.lotus.connections.mobile.pages.blogs.BlogIntents;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.MediaFiles;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * The matcher codes in getCacheKey, createModel, getBundle and handleResult describe the same
 * feeds, so a new code needs a case in each switch; a code that createModel does not list gets a
 * null model.
 */
public class BlogsHelper extends BaseDataService {
    public static final String TAG = BlogsHelper.class.getSimpleName();

    @Override
    public String getServiceName(Uri uri) {
        return "blogs";
    }

    /**
     * Returns the server path that identifies a feed, or null for unlisted codes. Keys built by
     * buildServicePath start with the homepage handle, so with handle "home" the blogs list key is
     * "/home/api/blogs".
     */
    @Override
    public String getCacheKey(Uri uri) {
        String cacheKey = null;

        AppLogger.logFine("uri to determine feed: " + uri.toString());
        switch (BlogsProvider.getUriMatcher().match(uri)) {
            case 16:
            case 17:
            case 18:
            case 19:
                cacheKey = buildServicePath("/api/blogs");
                break;

            case 20:
            case 23:
                cacheKey = buildServicePath("/feed_form/blogs/atom");
                break;

            case 21:
                cacheKey = buildServicePath("/feed/featuredblogs/atom");
                break;

            case 32:
                // Keyed by the blog handle in the last URI segment, e.g. a URI ending in "myblog"
                // gives "/myblog/feed/entries/atom".
                cacheKey = "/" + uri.getLastPathSegment() + "/feed/entries/atom";
                break;

            case 35:
                cacheKey = buildServicePath("/feed/recommended/atom");
                break;

            case 37:
                cacheKey = buildServicePath("/feed/featured/atom");
                break;

            case 38:
            case 39:
            case 40:
            case 41:
            case 112:
                // Unlike the other keys this one has no leading slash; the homepage handle
                // replaces the placeholder.
                cacheKey = "roller-ui/rendering/feed/<arg1>/entries/atom"
                                        .replace("<arg1>", getHomepageHandle());
                break;

            case 42:
                cacheKey = "/" + uri.getLastPathSegment() + "/api/entries";
                break;

            case 64: {
                final List<String> segs = uri.getPathSegments();
                // Takes the blog handle and entry id from the last two segments, e.g. segments
                // ending "myblog", "e1" give "/myblog/api/entrycomments/e1"; with fewer than two
                // segments the index goes negative and get throws.
                cacheKey = "/<arg1>/api/entrycomments/<arg2>"
                                                .replace("<arg1>", segs.get(segs.size() - 2))
                                                .replace("<arg2>", segs.get(segs.size() - 1));
                break;
            }

            case 80: {
                final List<String> segs = uri.getPathSegments();
                cacheKey = "/<arg1>/api/recommend/entries/<arg2>"
                                                .replace("<arg1>", segs.get(segs.size() - 2))
                                                .replace("<arg2>", segs.get(segs.size() - 1));
                break;
            }

            case 96:
            case 4192:
                cacheKey = buildServicePath("/feed/tags/atom");
                break;

            case 4129: {
                final List<String> segs = uri.getPathSegments();
                // Both single-entry codes key on the handle in the second-to-last segment; the
                // last segment, an entry id or an anchor, goes into the bundle in getBundle
                // instead.
                cacheKey = "/<arg1>/feed/entry/atom".replace("<arg1>", segs.get(segs.size() - 2));
            }
                break;

            case 4130: {
                final List<String> segs = uri.getPathSegments();
                cacheKey = "/<arg1>/feed/entry/atom".replace("<arg1>", segs.get(segs.size() - 2));
            }
                break;

            // Delegates to getCommentsPath, which reads the handle three segments from the end.
            case 4160:
                cacheKey = getCommentsPath(uri);
                break;

        }
        return cacheKey;
    }

    /**
     * Reads the homepage handle from preferences on each call, so a handle saved by clearCaches
     * applies to the next key.
     */
    private String buildServicePath(String path) {
        return "/" + getHomepageHandle() + path;
    }

    /**
     * Returns a fresh empty model shaped like the expected response, or null for unlisted codes.
     * Blog lists parse into a Feed of Blog, a blog's entry feeds into BlogFeed so the feed-level
     * title, id and categories survive, and single entries or comments into one BlogPost or
     * Comment.
     */
    @Override
    public ModelObject createModel(Uri uri) {
        ModelObject root = null;

        switch (BlogsProvider.getUriMatcher().match(uri)) {

            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23: {
                root = new Feed<Blog>(Blog.class);
                break;
            }

            case 32:
            case 35:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42: {
                root = new BlogFeed();
                break;
            }

            case 64: {
                root = new Feed<Comment>(Comment.class);
                break;
            }

            case 80: {
                root = new Feed<Like>(Like.class);
                break;
            }

            case 112:
                root = new Feed<BlogPost>(BlogPost.class);
                break;

            case 4129:
            case 4130:
                root = new BlogPost();
                break;

            case 4160:
                root = new Comment();
                break;

            case 96:
            case 4192: {
                root = new BlogTags();
                break;
            }

        }
        return root;
    }

    /**
     * Adds the request parameters for a URI to the given bundle, creating one when it is null, and
     * returns it. The blog type filter, community id, user id, entry id or anchor, and draft
     * status depend on the match.
     */
    @Override
    public Bundle getBundle(Uri uri, Bundle bundle) {

        if (bundle == null)
            bundle = new Bundle();

        switch (BlogsProvider.getUriMatcher().match(uri)) {

            case 17:
                bundle.putString("blogType", "communityblog");
                break;

            case 18:
                bundle.putString("blogType", "ideationblog");
                break;

            case 19:
                bundle.putString("blogType", "blog");
                break;

            case 23:
                bundle.putString("blogType", "ideationblog");
                bundle.putString("commUuid", uri.getLastPathSegment());
                break;

            case 35:
                // The recommended feed is scoped to the active account's user id.
                bundle.putString("userid", AccountManager2.getActiveAccount().getUserId());
                break;

            case 39:
                bundle.putString("blogType", "communityblog");
                break;

            case 40:
                bundle.putString("blogType", "ideationblog");
                break;

            case 41:
                bundle.putString("blogType", "blog");
                break;

            case 42:
                bundle.putString("status", "draft");
                break;

            case 64:
                // HTML comment content is requested only when the server config reports the
                // checked capability; otherwise the server's default format applies.
                if (ServerConfig.getCurrentInstance().hasCapability(16)) {
                    bundle.putString("contentFormat", "html");
                }
                break;

            case 112:
                bundle.putString("userid", uri.getLastPathSegment());
                break;

            case 4129: {
                bundle.putString("entryid", uri.getLastPathSegment());
                break;
            }

            case 4130: {
                bundle.putString("entryanchor", uri.getLastPathSegment());
                break;
            }

        }

        // Set for every URI regardless of match, e.g. "en_US" for a US English default locale.
        bundle.putString("lang", Locale.getDefault().toString());

        return bundle;
    }

    /**
     * Despite the name, this only resolves the homepage handle: when none is stored it fetches the
     * blogs service document and saves the handle found there.
     */
    @Override
    public void clearCaches() {
        if (!hasHomepageHandle()) {
            final String url = ServerConfig.getCurrentInstance().buildServiceUrl("/api", "blogs");
            String handle;

            BlogsServiceDoc doc = new BlogsServiceDoc();

            try {
                doc = AtomClient.getInstance().get(url, doc);

                // A null document or failed fetch stores an empty handle, so hasHomepageHandle
                // stays false and the next call fetches again.
                if (doc != null) {
                    handle = doc.getHomepageHandle();
                }
                else {
                    handle = "";
                }

            }
            catch (final IOException e) {
                AppLogger.logFine("Blogs service doc could not be retrieved.");
                AppLogger.logFineThrowable(e);
                handle = "";
            }

            // Saved even when empty; the check below only logs, so callers that build handle-based
            // paths carry on.
            setHomepageHandle(handle);

            if (!hasHomepageHandle()) {
                AppLogger.logFine("Blogs application homepage handle not set.  Ensure that Blogs is installed and configured with a homepage handle and that device has connectivity.");
            }
        }

    }

    /**
     * Opens a post directly when the subject URL looks like a post link; any other URL goes
     * through getIntentForUri.
     */
    @Override
    public Intent getIntentForEntry(Context context, ActivityStreamEntryWrapper entryWrapper) {
        final Uri contextUri = Uri.parse(entryWrapper.subject.getUrl());
        Intent intent = null;

        final List<String> pathSegs = contextUri.getPathSegments();
        final int len = pathSegs.size();

        // Needs at least four segments with "entry" second to last, e.g.
        // /blogs/myblog/entry/post1: the handle is the segment before "entry", and the entry id
        // comes from the subject id rather than the URL.
        if (len >= 4 && "entry".equals(pathSegs.get(len - 2))) {

            final String blogEntry = UuidSuffixConverter.INSTANCE.extractUuid(entryWrapper.subject.getId());
            intent = BlogIntents.createBlogPostIntent(context, pathSegs.get(len - 3), blogEntry);

        }
        else {
            intent = getIntentForUri(context, contextUri);
        }

        return intent;
    }

    /**
     * Maps a blogs web URL to a screen intent from the path segments after "blogs". When there are
     * none, the blogs list opens, as it does for most unrecognised shapes.
     */
    @Override
    public Intent getIntentForUri(Context context, Uri uriToDisplay) {
        final List<String> pathSegments = MediaFiles.getPathSegmentsAfter(uriToDisplay, "blogs");
        Intent intent = null;

        if (pathSegments == null) {
            intent = BlogIntents.createBlogsListIntent(context);
        }
        else {
            final int len = pathSegments.size();

            // Two or more segments are either a roller-ui listing page or a blog-relative path
            // whose second-to-last segment names the object type.
            if (len > 1) {
                // Roller-ui url
                if ("roller-ui".equals(pathSegments.get(0))) {
                    final String blogType = pathSegments.get(1);

                    // allblogs with a non-empty email parameter opens the user's own blogs;
                    // without one it opens the recent blogs.
                    if ("allblogs".equals(blogType)) {
                        final String email = uriToDisplay.getQueryParameter("email");
                        if (!TextUtils.isEmpty(email)) {
                            intent = BlogIntents.createMyBlogsIntent(context);
                        }
                        else {
                            intent = BlogIntents.createRecentBlogsIntent(context);
                        }
                    }
                    else
                        if ("myblogs".equals(blogType)) {
                            intent = BlogIntents.createMyBlogsIntent(context);
                        }
                        else
                            if ("homepage".equals(blogType)) {
                                intent = BlogIntents.createHomepageIntent(context);
                            }
                            else {
                                intent = BlogIntents.createBlogsListIntent(context);
                            }
                }
                else {
                    // A path such as myblog/resource/pic.png (three or more segments with
                    // "resource" second) opens the image viewer on the full URL.
                    final boolean shouldCreateImageViewerIntent =
                            len > 2 && "resource".equals(pathSegments.get(1));
                    if (shouldCreateImageViewerIntent) {
                        // View blog image.
                        intent = IntentUtils.createImageViewerIntent(context, uriToDisplay);
                    }
                    else {
                        // With two segments this is the first one, e.g. myblog/entries gives
                        // "entries"; myblog/entry/post1 gives "entry".
                        final String objName = pathSegments.get(pathSegments.size() - 2);
                        if ("entry".equals(objName)) {
                            final String entryId = uriToDisplay.getQueryParameter("entryid");
                            // An entry path of four or more segments needs the entryid query
                            // parameter, and the blog handle is then taken four segments from the
                            // end.
                            if (len > 3 && entryId != null)
                                // Type: entry, anchor: n/a
                                intent = BlogIntents.createBlogPostIntent(context, pathSegments.get(len - 4), entryId);
                            else
                                if (len == 3) {
                                    // Type: post, anchor: entryAnchor
                                    if (ServerConfig.isServerVersionAtLeast("4.5")) {
                                        // For handle/entry/anchor, servers from 4.5 open the post
                                        // by its URL-encoded anchor; older servers only open the
                                        // blog.
                                        intent = BlogIntents.createBlogPostAnchorIntent(context,
                                                pathSegments.get(len - 3),
                                                TextFormatUtils.urlEncode(pathSegments.get(len - 1)), false);
                                    }
                                    else {
                                        intent = BlogIntents.createBlogIntentForIds(context, pathSegments.get(len - 3),
                                                null, false);
                                    }

                                }
                            // Any other entry path yields no intent
                        }
                        else
                            if ("entries".equals(objName))
                                intent = BlogIntents.createBlogIntentForIds(context, pathSegments.get(len - 3), null,
                                        false);
                            else
                                if ("BLOGS_UPLOADED_IMAGES".equals(objName)) {
                                    // View blog image.
                                    intent = IntentUtils.createImageViewerIntent(context, uriToDisplay);
                                }
                                else
                                    if ("comment".equals(objName)) {
                                        // Comment URLs get an exception instead of an intent,
                                        // unlike the entries and uploaded-image cases above, so
                                        // callers must be ready for IllegalArgumentException.
                                        throw new IllegalArgumentException();
                                    }
                                    else {
                                        intent = BlogIntents.createBlogsListIntent(context);
                                    }
                    }
                }
            }
            else
                if (len == 1) { // Type: entry, anchor: n/a
                    // A single segment is taken as a blog handle and opens that blog.
                    intent = BlogIntents.createBlogIntentForIds(context, pathSegments.get(len - 1), null, false);
                }
                else {
                    intent = BlogIntents.createBlogsListIntent(context);
                }
        }
        return intent;
    }

    /**
     * Kept per server in the blogs preferences and read fresh on each call; returns the empty
     * default when never set.
     */
    public static String getHomepageHandle() {
        return ServerConfig.getCurrentInstance().getStringPrefByResource("blogs",
                R.string.key_blog_handle,
                "");
    }

    public static void setHomepageHandle(String handle) {
        ServerConfig.getCurrentInstance().setStringPrefByResource("blogs",
                R.string.key_blog_handle,
                handle);
    }

    /**
     * Falls back to 1048576 when no preference is stored.
     */
    public static int getMaxAttachmentSize() {
        return ServerConfig.getCurrentInstance().getIntPrefByResource("blogs",
                R.string.key_blog_max_attachment_size,
                1024 * 1024);
    }

    public boolean hasHomepageHandle() {
        return !TextUtils.isEmpty(BlogsHelper.getHomepageHandle());
    }

    /**
     * Builds the key from the third-to-last and last segments and skips the middle one, e.g.
     * segments ending "myblog", "x", "c1" give "/myblog/api/comments/c1".
     */
    public static String getCommentsPath(Uri uri) {
        final List<String> segs = uri.getPathSegments();
        return "/<arg1>/api/comments".replace("<arg1>", segs.get(segs.size() - 3)) +
                "/" +
                segs.get(segs.size() - 1);
    }

    /**
     * Post feed that also keeps feed-level Atom elements, which insertFeed needs to build the blog
     * row. Each setter is bound by XmlBind to the element or category term named in its
     * annotation.
     */
    public static class BlogFeed extends Feed<BlogPost> {

        public BlogFeed() {
            super(BlogPost.class);
        }

        private String title;
        @XmlBind(paths = "title")
        public void setTitle(String title) {
            this.title = title;
        }
        public String getTitle() {
            return title;
        }

        private String id;
        @XmlBind(paths = "id")
        public void setId(String id) {
            this.id = id;
        }
        public String getId() {
            return id;
        }

        private Date updated;
        @XmlBind(paths = "updated")
        public void setUpdated(String updated) {
            // Parsed into a Date when set; getUpdated formats it back as ISO with milliseconds, so
            // the string read back may differ in form from the one received.
            this.updated = DateConverter.INSTANCE.parse(updated);
        }
        public String getUpdated() {
            return DateConverter.INSTANCE.formatIsoMillis(updated);
        }
        public Date getUpdatedAsDate() {
            return updated;
        }

        private String subtitle;
        @XmlBind(paths = "subtitle")
        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }
        public String getSubtitle() {
            return subtitle;
        }

        /**
         * Flags and type come from the term attribute of the category whose scheme matches.
         */
        private String flags;
        @XmlBind(paths = "category[@scheme='http://www.ibm.com/xmlns/prod/sn/flags']/@term")
        public void setFlags(String flags) {
            this.flags = flags;
        }
        public String getFlags() {
            return flags;
        }

        private String type;
        @XmlBind(paths = "category[@scheme='http://www.ibm.com/xmlns/prod/sn/type']/@term")
        public void setType(String type) {
            this.type = type;
        }
        public String getType() {
            return type;
        }

    }

    /**
     * Runs after a fetch for the request URI and ends in ds.updateEntries, unless insertFeed
     * throws or the draft check below returns early.
     */
    @Override
    protected void handleResult(final DataService ds, final int action,
            final Uri requestUri, final Bundle data,
            final ModelObject result,
            final List<?> values) throws IOException {

        BlogPost post;

        //
        // Blog feeds are stored as a blog row; posts are sanitized before they are stored.
        // For drafts whose first post is not a draft, the entries are updated without values.
        //
        switch (BlogsProvider.getUriMatcher().match(requestUri)) {
            // No return here: after the blog row is written, control falls through so the posts
            // are also sanitized and stored.
            case 32:
                insertFeed(ds, action, result, requestUri.getLastPathSegment());
                break;

            case 42:
                if (values != null && !values.isEmpty()) {
                    post = (BlogPost) values.get(0);
                    // The early return skips both the sanitizing loop and the update with values
                    // below.
                    if (EntryUtils.orDefault(!post.getIsDraftAsBoolean(), true)) {
                        ds.updateEntries(action, requestUri, result, null);
                        return;
                    }
                }
                break;
        }

        // Sanitizing runs only for a BlogFeed or BlogPost root, since every value is cast to
        // BlogPost. A plain Feed of BlogPost is not a BlogFeed, so its posts are stored
        // unsanitized.
        if (values != null) {
            if (result instanceof BlogFeed || result instanceof BlogPost) {
                for (final Object obj : values) {
                    post = (BlogPost) obj;
                    BlogHelper.sanitizePostContent(post);
                }
            }
        }


    	ds.updateEntries(action, requestUri, result, values);
    }

    /**
     * Writes one blog row for the handle from a BlogFeed. The feed id must start with the entries
     * lsid prefix, and the rest becomes the blog id; any other id throws IOException, which
     * reaches the caller of handleResult.
     */
    private void insertFeed(final DataService ds, final int action,
            ModelObject result, String handle) throws IOException {
        ContentValues values = null;
        Uri uri = BlogsProvider.getBlogUriForHandle(handle);
        String entryId;

        BlogFeed blogFeed = (BlogFeed) result;

        String lsid = blogFeed.getId();
        if (lsid != null && lsid.startsWith("urn:lsid:ibm.com:blogs:entries-"))
            entryId = lsid.substring("urn:lsid:ibm.com:blogs:entries-".length());
        else {
            throw new IOException();
        }

        // For action 3 only, the full blog document is fetched to supply the row, with the
        // authIgnore attribute set in the request's HTTP context; an IOException here is
        // swallowed.
        if (action == 3) {
            String subPath = "/" + handle + "/api/blogs/" + entryId;
            String url = ServerConfig.getCurrentInstance().buildServiceUrl(subPath, "blogs");
            url = MobileFileUtils.appendLangParam(url);
            try {
                HttpContext httpContext = new BasicHttpContext();
                httpContext.setAttribute("authIgnore", Boolean.TRUE);
                Blog blog = AtomClient.getInstance().get(url, new Blog(), httpContext);
                if (blog != null) {
                    values = blog.getContentValues();
                }
            }
            catch (IOException ex) {
                // Fall back to the values from the feed
            }
        }

        // Used when the fetch was skipped, failed or returned null: the row is built from the
        // feed, with the updated time as PUBLISHED in milliseconds and the subtitle written
        // encrypted as SUMMARY.
        if (values == null) {
            String type = blogFeed.getType();

            values = new ContentValues();
        	values.put("ID", entryId);
        	values.put("HANDLE", handle);
            values.put("TITLE_", 1);
            values.put("TITLE_TEXT", blogFeed.getTitle());
            values.put("BLOGACTIVESTATUS", blogFeed.getFlags());
            values.put("PUBLISHED", blogFeed.getUpdatedAsDate().getTime());
            EncryptedStringConverter.INSTANCE.writeEncrypted(blogFeed.getSubtitle(), "SUMMARY", values,
                    null);

            if (type != null) {
                values.put("BLOGTYPE", type);
            }
        }

        // The single row goes in as a one-element bulk insert on the blog URI for the handle.
        ds.getContentResolver().bulkInsert(uri, new ContentValues[] { values });
    }

    /**
     * Joins the service URL built from the URI and the intent data with a path suffix that depends
     * on the match.
     */
    @Override
    public String resolveUri(Context ctx, Intent intent, Uri uri) {
        return IntentUtils.buildServiceUrl(uri, intent.getData()) + "/" +
                                        getEntryKeySuffix(ctx, uri);
    }

    /**
     * Gives the web path for listing pages, blogs and posts; unlisted codes get an empty suffix.
     * For a post it reads the stored post to build handle/entry/anchor.
     */
    private String getEntryKeySuffix(Context ctx, Uri uri) {
        final List<String> pathSegs = uri.getPathSegments();
        String entryKeySufBlog = "";
        switch (BlogsProvider.getUriMatcher().match(uri)) {
            case 16:
                entryKeySufBlog = "roller-ui/myblogs";
                break;

            case 20:
                entryKeySufBlog = "roller-ui/allblogs";
                break;

            case 32:
            case 4118:
                entryKeySufBlog = pathSegs.get(pathSegs.size() - 1);
                break;

            case 38:
                entryKeySufBlog = "roller-ui/homepage";
                break;

            case 4129:
                BlogPost post = BlogHelper.readBlogPost(ctx, uri);
                entryKeySufBlog = pathSegs.get(pathSegs.size() - 2) +
                                "/entry/" +
                                post.getBlogEntryAnchor();
                break;
        }
        return entryKeySufBlog;
    }

    /**
     * Every feed pages with an ISO-date since query; the listed blog and homepage entry feeds
     * always pass true as the second argument, the others only on servers older than 4.0.
     */
    @Override
    public PagingSyncHelper createConfig(Uri uri, Bundle bundle) {
        boolean compatMode = false;
        switch (BlogsProvider.getUriMatcher().match(uri)) {
            case 32:
            case 38:
            case 39:
            case 40:
            case 41:
                return new SinceDateQuery(SinceDateQuery.isoDateFormat, true, null, null, null);
            default:
                if (!ServerConfig.isServerVersionAtLeast("4.0"))
                    compatMode = true;
                return new SinceDateQuery(SinceDateQuery.isoDateFormat, compatMode, null, null, null);
        }
    }

}
