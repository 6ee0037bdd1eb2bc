/*
 * Maps content URIs for blogs, posts, comments, likes and tags onto tables named through
 * getAccountTable, and onto the SQL that filters them, by overriding the hooks of DataProvider.
 * Every hook starts from a URI_MATCHER code: the table bits (0xF0) pick the table, the low nibble
 * picks a flag column, and the 0x1000 bit marks a single-row URI. List URIs select rows whose flag
 * column is not null. markRow adds to a row the key columns implied by its URI, and notifyChange
 * passes a write on to the list URIs that may show it. Static helpers build the URIs callers use,
 * and incrementCommentCount does a read-then-update through the resolver.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.Blog;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.blogs.model.Comment;
import com.ibm.lotus.connections.mobile.db.BlogSchemaUpgrade;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Blogs provider
 * <p>
 * URIs are in the following format: either <br>
 * <b>content://{authority}/blogs</b> (no handle to specify get all
 * resources) <br>
 * <b>content://{authority}/blogs/{handle}</b> (handle to specify get one
 * resource) <br>
 * or similar for comments, likes or posts
 * 
 */

public class BlogsProvider extends DataProvider {

	public static final String AUTHORITY = ProviderAuthorities.blogsAuthority;

	/**
	 * Root of every URI below; the path segment appended to it is the first segment URI_MATCHER
	 * matches on.
	 */
	public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
	/**
	 * With a handle appended (see getBlogUriForHandle) this matches 0x1016, one blog selected by
	 * HANDLE = ?.
	 */
	public static final Uri BLOGS_URI = Uri.withAppendedPath(BASE_URI,
			"blogs");
	public static final Uri MY_BLOGS_URI = Uri.withAppendedPath(BASE_URI,
			"myBlogs");
	public static final Uri MY_COMMUNITY_BLOGS_URI = Uri.withAppendedPath(BASE_URI,
			"myCommunityBlogs");
	public static final Uri MY_IDEATION_BLOGS_URI = Uri.withAppendedPath(BASE_URI,
			"myIdeationBlogs");
	public static final Uri MY_GENERIC_BLOGS_URI = Uri.withAppendedPath(BASE_URI,
			"myGenericBlogs");
	public static final Uri PUBLIC_BLOGS_URI = Uri.withAppendedPath(BASE_URI,
			"publicBlogs");
	public static final Uri FEATURED_BLOGS_URI = Uri.withAppendedPath(BASE_URI,
			"featuredBlogs");
	public static final Uri BLOG_TAGS_URI = Uri.withAppendedPath(BASE_URI,
			"blog_tags");
	public static final Uri COMMUNITY_IDEATION_BLOGS_URI = Uri.withAppendedPath(BASE_URI,
			"communityIdeationBlogs");
	/**
	 * blog_posts/<blogHandle> matches 0x1021; getPostsUri builds it, and incrementCommentCount
	 * reads and updates through it.
	 */
	public static final Uri BLOG_POSTS_URI = Uri.withAppendedPath(BASE_URI,
			"blog_posts");
	/**
	 * blogPosts/<blogHandle> lists a blog's non-draft default posts (0x20), and
	 * blogPosts/<blogHandle>/<id> is one post (0x1021); this path is separate from blog_posts
	 * above.
	 */
	public static final Uri BLOG_POSTS_PATH_URI = Uri.withAppendedPath(BASE_URI,
			"blogPosts");
	
	/**
	 * Matches 0x30, which queries posts joined to blogs (see getTable and getJoinProjection).
	 */
	public static final Uri MY_POSTS_URI = Uri.withAppendedPath(BASE_URI,
			"myPosts");
	public static final Uri PUBLIC_BLOG_POSTS_URI = Uri.withAppendedPath(BASE_URI,
			"publicBlogPosts");
	
	/**
	 * The recent, pinned, recommended and featured post URIs are lists filtered only by their own
	 * flag column being non-null.
	 */
	public static final Uri RECENT_POSTS_URI = Uri.withAppendedPath(BASE_URI,
			"recentPosts");
	public static final Uri RECENT_COMMUNITY_POSTS_URI = Uri.withAppendedPath(BASE_URI,
			"recentCommunityPosts");
	public static final Uri RECENT_IDEATION_POSTS_URI = Uri.withAppendedPath(BASE_URI,
			"recentIdeationPosts");
	public static final Uri RECENT_GENERIC_POSTS_URI = Uri.withAppendedPath(BASE_URI,
			"recentGenericPosts");
	
	/**
	 * Registered only with one or two more segments: recentPublicPosts/<userId> lists that
	 * author's non-draft posts, and a further <id> picks one of them.
	 */
	public static final Uri RECENT_PUBLIC_POSTS_URI = Uri.withAppendedPath(BASE_URI,
			"recentPublicPosts");
	public static final Uri PINNED_POSTS_URI = Uri.withAppendedPath(BASE_URI,
			"pinnedPosts");
	public static final Uri RECOMMENDED_POSTS_URI = Uri.withAppendedPath(BASE_URI,
			"recommendedPosts");
	public static final Uri FEATURED_POSTS_URI = Uri.withAppendedPath(BASE_URI,
			"featuredPosts");
	/**
	 * Expects <blogHandle>/<anchor> appended; see getPostByAnchorUri.
	 */
	public static final Uri POST_BY_ANCHOR_URI = Uri.withAppendedPath(
			BASE_URI, "postByAnchor");

	/**
	 * Expects <blogHandle>/<postId> appended, plus a comment id for the single-comment form.
	 */
	public static final Uri BLOG_POST_COMMENTS_URI = Uri.withAppendedPath(
			BASE_URI, "blog_posts_comments");

	/**
	 * Expects <blogHandle>/<postId> appended, plus a liker id for the single-like form.
	 */
	public static final Uri BLOG_POST_LIKES_URI = Uri.withAppendedPath(
			BASE_URI, "blog_posts_likes");
	/**
	 * Expects a blog handle appended; lists the active user's drafts in that blog.
	 */
	public static final Uri DRAFT_BLOG_POSTS_URI = Uri.withAppendedPath(
			BASE_URI, "draftBlogsPosts");

	
	private static final String COPYRIGHT = ""
			+ "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

	// ALWAYS DEFINED IN THE SAME ORDER AS THE FLAG_COLUMNS is used in URI_MATCHER
	// uri matcher and flag columns
	public static final String[] BLOG_FLAG_COLUMNS = new String[] {
		"ISMYBLOG",
		"ISMYCOMMUNITYBLOG",
		"ISMYIDEATIONBLOG",
		"ISMYGENERICBLOG",
		"ISPUBLIC",
		"ISFEATURED",
		"ISENTRY",
		"ISCOMMUNITYIDEATIONBLOG"};

	// ALWAYS DEFINED IN THE SAME ORDER AS THE FLAG_COLUMNS is used in URI_MATCHER
	// uri matcher and flag columns
	public static final String[] POST_FLAG_COLUMNS = new String[] {
		"ISDEFAULT",
		"ISENTRY",
		"ISENTRY",
		"ISRECOMMENDED",
		"ISPINNED",
		"ISFEATURED",
		"ISRECENT",
		"ISRECENTCOMMUNITY",
		"ISRECENTIDEATION",
		"ISRECENTGENERIC",
		"ISDRAFT"};


	// match codes: bit 0x1000 marks a single item, bits 0xF0 select the table
	// and bits 0x0F the index into the flag columns
	public static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		// Bare blogs shares 0x10 with myBlogs, so it too lists rows with ISMYBLOG set;
		// blogs/<handle> is 0x1016, whose low nibble 6 picks ISENTRY as its marker column.
		URI_MATCHER.addURI(AUTHORITY, "blogs", 0x10);
		URI_MATCHER.addURI(AUTHORITY, "blogs/*", 0x1016);
		URI_MATCHER.addURI(AUTHORITY, "myBlogs", 0x10);
		URI_MATCHER.addURI(AUTHORITY, "myCommunityBlogs", 0x11);
		URI_MATCHER.addURI(AUTHORITY, "myIdeationBlogs", 0x12);
		URI_MATCHER.addURI(AUTHORITY, "myGenericBlogs", 0x13);
		URI_MATCHER.addURI(AUTHORITY, "publicBlogs", 0x14);
		URI_MATCHER.addURI(AUTHORITY, "featuredBlogs", 0x15);
		// 0x17 takes a community id and uses index 7, ISCOMMUNITYIDEATIONBLOG, together with a
		// COMMUNITYID filter.
		URI_MATCHER.addURI(AUTHORITY, "communityIdeationBlogs/*", 0x17);
		// Tags have no flag columns; 0x1060 is the item bit with table bits 0x60.
		URI_MATCHER.addURI(AUTHORITY, "blog_tags/*", 0x1060);
		// blog_posts/<handle> and blogPosts/<handle>/<id> share 0x1021, so markRow tells them
		// apart by segment names; index 1 of POST_FLAG_COLUMNS is ISENTRY.
		URI_MATCHER.addURI(AUTHORITY, "blog_posts/*", 0x1021);
		URI_MATCHER.addURI(AUTHORITY, "blogPosts/*", 0x20);
		URI_MATCHER.addURI(AUTHORITY, "blogPosts/*/*", 0x1021);
		// 0x2A selects the posts table (0x20) and index 0xA, which is ISDRAFT.
		URI_MATCHER.addURI(AUTHORITY, "draftBlogsPosts/*", 0x2A);

		// Table bits 0x30 stand for the posts-to-blogs join and have no flag array, so these two
		// codes get explicit selections.
		URI_MATCHER.addURI(AUTHORITY, "myPosts", 0x30);
		URI_MATCHER.addURI(AUTHORITY, "publicBlogPosts", 0x31);

		URI_MATCHER.addURI(AUTHORITY, "recentPosts", 0x26);
		URI_MATCHER.addURI(AUTHORITY, "recentCommunityPosts", 0x27);
		URI_MATCHER.addURI(AUTHORITY, "recentIdeationPosts", 0x28);
		URI_MATCHER.addURI(AUTHORITY, "recentGenericPosts", 0x29);
		
		URI_MATCHER.addURI(AUTHORITY, "recommendedPosts", 0x23);
		URI_MATCHER.addURI(AUTHORITY, "featuredPosts", 0x25); 
		URI_MATCHER.addURI(AUTHORITY, "pinnedPosts", 0x24);

		// Index 2 of POST_FLAG_COLUMNS repeats ISENTRY, so this single-post code marks rows the
		// same way 0x1021 does.
		URI_MATCHER.addURI(AUTHORITY, "postByAnchor/*/*", 0x1022);

		// The list forms (0x40, 0x50) filter on the post id in the last segment; the item forms
		// carry one more segment.
		URI_MATCHER.addURI(AUTHORITY, "blog_posts_comments/*/*", 0x40);
		URI_MATCHER.addURI(AUTHORITY, "blog_posts_comments/*/*/*", 0x1040);

		URI_MATCHER.addURI(AUTHORITY, "blog_posts_likes/*/*", 0x50);
		URI_MATCHER.addURI(AUTHORITY, "blog_posts_likes/*/*/*", 0x1050);

		// 0x70 has no flag array, so its selection and id arguments come only from the explicit
		// cases below.
		URI_MATCHER.addURI(AUTHORITY, "recentPublicPosts/*", 0x70);
		URI_MATCHER.addURI(AUTHORITY, "recentPublicPosts/*/*", 0x1070);
	}
	
	/**
	 * Exposes the shared static matcher so other code can classify URIs with the same codes.
	 */
	public static UriMatcher getUriMatcher() {
		return URI_MATCHER;
	}

	/**
	 * Picks the table from the table bits only, so list and item codes of one family share a
	 * table; NO_MATCH (-1) masks to 0xF0 and throws.
	 */
	@Override
	protected String getTable(Uri uri) {
		String tableName;
		switch (URI_MATCHER.match(uri) & 0xF0) {
		case 0x10:
			tableName = getAccountTable("blogs", uri);
			break;
			
		case 0x20: 
			tableName = getAccountTable("blog_posts", uri);
			break;
			
		case 0x30: 
			// Posts are left-joined to their blog on BLOGHANDLE = HANDLE, so the selections for
			// 0x30 and 0x31 can test blog flags such as ISMYBLOG and ISPUBLIC.
			tableName = BlogSchemaUpgrade.getBlogPostsPathFor(uri) + " LEFT OUTER JOIN " + BlogSchemaUpgrade.getBlogsPathFor(uri) + " ON " + BlogSchemaUpgrade.getBlogPostsPathFor(uri)+".BLOGHANDLE=" + BlogSchemaUpgrade.getBlogsPathFor(uri)+ ".HANDLE"; 
			break;
			
		case 0x40:
			tableName = getAccountTable("blog_posts_comments", uri);
			break;
			
		case 0x50:
			tableName = getAccountTable("blog_posts_likes", uri);
			break;
			
		case 0x60:
			tableName = getAccountTable("blog_tags", uri);
			break;

		case 0x70:
			tableName = getAccountTable("blog_posts", uri);
			break;

		case 0x2A:
			tableName = getAccountTable("blog_posts", uri);
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return tableName;
	}
	
	/**
	 * Builds the WHERE clause for a URI: explicit cases cover filters that need URI segments or
	 * the active account, and the rest fall back to the flag-column rule in the default branch.
	 */
	@Override
	protected String getIdSelection(Uri uri) {
		int match = URI_MATCHER.match(uri); 
		String selection;
		switch (match) {
		case 0x17:
			// The ? is bound to the community id, the last path segment, by getIdArgs.
			selection = new StringBuilder(getAccountTable("blogs", uri)).append(".").append("ISCOMMUNITYIDEATIONBLOG").append(" NOT NULL ").append(" and ").append(getAccountTable("blogs", uri)).append(".").append("COMMUNITYID").append(" =? ").toString();
			break;	
		case 0x1016:
			selection = "HANDLE = ?";
			break;
		case 0x20: { // /blogPosts/*
			final StringBuilder builder = new StringBuilder(
					getAccountTable("blog_posts", uri));
			builder.append(".");
			builder.append("BLOGHANDLE");
			builder.append(" = ");
			// The handle is inlined as an escaped SQL literal rather than bound, e.g.
			// blogPosts/abc gives <posts table>.BLOGHANDLE = 'abc' AND ISDEFAULT NOT NULL AND
			// ISDRAFT IS NULL.
			DatabaseUtils.appendEscapedSQLString(builder, uri
					.getLastPathSegment());
			builder.append(" AND ").append("ISDEFAULT").append(" NOT NULL AND ").append("ISDRAFT").append(" IS NULL ");
			selection = builder.toString();
			break;
		}
		case 0x2A: { // /draftBlogsPosts/*
			final StringBuilder builder = new StringBuilder(
					getAccountTable("blog_posts", uri));
			builder.append(".");
			builder.append("BLOGHANDLE");
			builder.append(" = ");
			DatabaseUtils.appendEscapedSQLString(builder, uri
					.getLastPathSegment());
			// Drafts are limited to those whose author is the active account's user, with that id
			// also inlined as an escaped literal.
			builder.append(" AND ").append("ISDRAFT").append(" IS NOT NULL AND ").append(getAccountTable("blog_posts", uri)).append(".").append("AUTHOR_").append("USERID").append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(AccountManager2.getActiveAccount().getUserId())));
			selection = builder.toString();
			break;
		}
		case 0x30: // /myPosts
			// Keeps joined rows whose blog is flagged ISMYBLOG and whose author is the active
			// user.
			selection = new StringBuilder(getAccountTable("blogs", uri)).append(".").append("ISMYBLOG").append(" NOT NULL").append(" AND ").append(getAccountTable("blog_posts", uri)).append(".").append("AUTHOR_").append("USERID").append(" = ").append(DatabaseUtils.sqlEscapeString(String.valueOf(AccountManager2.getActiveAccount().getUserId()))).toString();
			break;		
		case 0x31: // /publicBlogPosts
			// Keeps any post whose joined blog is public, with no author filter.
			selection = new StringBuilder(getAccountTable("blogs", uri)).append(".").append("ISPUBLIC").append(" NOT NULL").toString();
			break;		
		case 0x40: { // /blog_posts_comments/*/*
			final StringBuilder builder = new StringBuilder(
					getAccountTable("blog_posts_comments", uri));
			builder.append(".");
			builder.append("POSTID");
			builder.append(" = ");
			// Only the post id in the last segment is filtered; the blog handle segment is not
			// used here.
			DatabaseUtils.appendEscapedSQLString(builder, uri
					.getLastPathSegment());
			selection = builder.toString();
			break;
		}
		case 0x50: { // blog_posts_likes/*/*
			final StringBuilder builder = new StringBuilder(
					getAccountTable("blog_posts_likes", uri));
			builder.append(".");
			builder.append("POSTID");
			builder.append(" = ");
			// As for comments, only the post id in the last segment is filtered.
			DatabaseUtils.appendEscapedSQLString(builder, uri
					.getLastPathSegment());
			selection = builder.toString();
			break;
		}
		case 0x70: // /recentPublicPosts/*
			// The one ? is bound by getIdArgs to the user id taken from the last segment.
			selection = "AUTHOR_USERID=? AND ISDRAFT IS NULL";
			break;
		case 0x1022: // /postByAnchor/*/*
			// Both ? are bound by getIdArgs to the last two segments, handle then anchor.
			selection = new StringBuilder(getAccountTable("blog_posts", uri)).append(".").append("BLOGHANDLE").append("=? ").append(" and ").append(getAccountTable("blog_posts", uri)).append(".").append("BLOGENTRYANCHOR").append("=? ").toString();
			break;
		case 0x1050: // /blog_posts_likes/*/*/*
			// Bound to the post id and liker id, the last two of the four segments.
			selection = new StringBuilder(getAccountTable("blog_posts_likes", uri)).append(".").append("POSTID").append("=? ").append(" and ").append(getAccountTable("blog_posts_likes", uri)).append(".").append("LIKERID").append("=? ").toString();
			break;
		case 0x1060: // SPECIFIC TAG entries
			selection = new StringBuilder(getAccountTable("blog_tags", uri)).append(".").append("HOMEPAGEHANDLE").append(" = ").append("?").toString();
			break; 
		default: {
			// List codes left for this branch all belong to the blog or post families, so a flag
			// column exists: recentPosts (0x26) gives ISRECENT NOT NULL and featuredBlogs (0x15)
			// gives ISFEATURED NOT NULL.
			if ((match & 0x1000) == 0) {
				selection = getFlagColumn(match) + " NOT NULL";
			} else {
				// Item codes without a case, such as 0x1021 and 0x1040, use the base selection.
				selection = super.getIdSelection(uri);
			}
		}

		}
		return selection;
	} 

	/**
	 * Only recentPublicPosts/<userId>/<id> (0x1070) is narrowed here, to ID=? with the id supplied
	 * by getIdArgs; all other codes use the base rule.
	 */
	@Override
	protected String getSelection(Uri uri) {
		String selection;
		switch (URI_MATCHER.match(uri)) {
		case 0x1070: { // /recentPublicPosts/*/*
			selection = "ID=?";
			break;
		}
		
		default:
			selection = super.getSelection(uri);
			break;
		}
		return selection;
	}
	
	/**
	 * The joined URIs get column names qualified by table so each column names its side of the
	 * join; other codes return null.
	 */
	@Override
	protected String[] getProjection(Uri uri) {
		String[] projection;
		switch (URI_MATCHER.match(uri)) {

		case 0x30: // /myPosts
			projection = getJoinProjection();
			break;
			
		case 0x31: // /publicBlogPosts
			projection = getJoinProjection();
			break;
			
		default:
			projection = null;
			break;
		}
		return projection;
	}

	/**
	 * Lists the post and blog columns exposed for the join, each passed through qualify with its
	 * table path.
	 */
	protected String[] getJoinProjection() {
		ArrayList<String> projections = new ArrayList<String>();
		String blogsTable = BlogSchemaUpgrade.getBlogsPath();
		String postsTable = BlogSchemaUpgrade.getBlogPostsPath();
		projections.add(qualify(postsTable, "ID"));
		projections.add(qualify(postsTable, "TITLE_TEXT"));
		projections.add(qualify(postsTable, "AUTHOR_USERID"));
		projections.add(qualify(postsTable, "AUTHOR_EMAIL"));
		projections.add(qualify(postsTable, "BLOGHANDLE"));
		projections.add(qualify(blogsTable, "HANDLE"));
		projections.add(qualify(blogsTable, "ISMYBLOG"));
		projections.add(qualify(blogsTable, "ISPUBLIC"));
		

		final String[] projection = projections.toArray(new String[projections
				.size()]); 
		return projection;
	}

	/**
	 * After the base notification for the written URI, blog writes also notify every blog list and
	 * post writes notify every post list and path, so observers of filtered lists refresh when a
	 * row they may show changes.
	 */
	@Override
	protected void notifyChange(Uri uri, ContentValues cv) {
		super.notifyChange(uri, cv);
		switch (URI_MATCHER.match(uri)) {
		case 0x10:
		case 0x1016:
			super.notifyChange(MY_COMMUNITY_BLOGS_URI, (ContentValues) null);
			super.notifyChange(MY_IDEATION_BLOGS_URI, (ContentValues) null);
			super.notifyChange(MY_GENERIC_BLOGS_URI, (ContentValues) null);
			super.notifyChange(MY_BLOGS_URI, (ContentValues) null);
			super.notifyChange(PUBLIC_BLOGS_URI, (ContentValues) null);
			super.notifyChange(FEATURED_BLOGS_URI, (ContentValues) null);
			break;
		case 0x20:
		case 0x1021:
			super.notifyChange(RECOMMENDED_POSTS_URI, (ContentValues) null);
			super.notifyChange(RECENT_POSTS_URI, (ContentValues) null);
			super.notifyChange(RECENT_COMMUNITY_POSTS_URI, (ContentValues) null);
			super.notifyChange(RECENT_IDEATION_POSTS_URI, (ContentValues) null);
			super.notifyChange(RECENT_GENERIC_POSTS_URI, (ContentValues) null);
			super.notifyChange(RECENT_PUBLIC_POSTS_URI, (ContentValues) null);
			super.notifyChange(FEATURED_POSTS_URI, (ContentValues) null);
			super.notifyChange(PINNED_POSTS_URI, (ContentValues) null);
			super.notifyChange(BLOG_POSTS_URI, (ContentValues) null);
			super.notifyChange(BLOG_POSTS_PATH_URI, (ContentValues) null);
			super.notifyChange(DRAFT_BLOG_POSTS_URI, (ContentValues) null);
			break;
		}
	}

	/**
	 * Decided by the 0x1000 bit alone, e.g. 0x1021 is an item and 0x20 is a list.
	 */
	@Override
	protected boolean isItemUri(Uri uri) {
		return (URI_MATCHER.match(uri) & 0x1000) != 0;

	}

	/**
	 * Turns a list URI plus the written values into the URI of that one row, so the result matches
	 * the family's item code.
	 */
	@Override
	public Uri getItemUri(Uri uri, ContentValues cv) {
		int match = URI_MATCHER.match(uri);
		// Anchor URIs are rebuilt from the values, so the returned URI reflects the handle and
		// anchor actually stored.
		if (match == 0x1022) {
			return getPostByAnchorUri(cv
					.getAsString("BLOGHANDLE"), cv
					.getAsString("BLOGENTRYANCHOR"));
		} else if ((match & 0x1000) != 0) {
			return uri;
		}

		// E.g. a post written via recentPosts (0x26) with BLOGHANDLE h and ID 9 returns
		// blogPosts/h/9, which matches 0x1021.
		switch (match & 0xF0) {
		case 0x10:
			return getBlogUriForHandle(cv
					.getAsString("HANDLE"));
		case 0x20:
		case 0x2A:
			return getBlogPostUriForIds(cv.getAsString("BLOGHANDLE"), cv
					.getAsString("ID"));
		case 0x50:
			// Appending LIKERID to blog_posts_likes/<h>/<p> gives the four-segment 0x1050 form.
			return uri.withAppendedPath(uri, cv.getAsString("LIKERID"));
		case 0x60: 
			return uri.withAppendedPath(uri, cv.getAsString("HOMEPAGEHANDLE"));
		case 0x70:
			// Gives recentPublicPosts/<userId>/<ID>, which matches 0x1070.
			return uri.withAppendedPath(uri, cv.getAsString("ID"));
		default: {
			uri = super.getItemUri(uri, cv);
		}
		}
		return uri;
	}

	// Convenience methods
	//
	public static String getBlogHandle() { 
		// Reads the blog handle kept in the blogs settings of the current server configuration.
		return ServerConfig.getCurrentInstance().getStringPrefByResource("blogs", R.string.key_blog_handle, "");
	}

	public static Uri getBlogUri(Blog blog) {
		return getBlogUriForHandle(blog.getHandle());
	}

	public static Uri getBlogUriForHandle(String handle) {
		return Uri.withAppendedPath(BLOGS_URI, handle);
	}

	public static Uri getBlogPostsPathUri(String handle) {
		return Uri.withAppendedPath(BLOG_POSTS_PATH_URI, handle);
	}
	
	//GET THE DRAFTS FOR HANDLE 
	public static Uri getDraftPostsUri(String handle) {
		return Uri.withAppendedPath(DRAFT_BLOG_POSTS_URI, handle);
	}


	public static Uri getBlogPostUri(BlogPost post) { 
		return getBlogPostUriForIds(post.getBlogHandleAsString(), post.getIdAsString());
	}

	/**
	 * Builds blogPosts/<handle>/<id>, the same URI getItemUri returns for a written post.
	 */
	public static Uri getBlogPostUriForIds(String blogHandle, String id) {
		return Uri.withAppendedPath(BLOG_POSTS_PATH_URI, blogHandle + "/" + id);
	}
	
	public static Uri getPostsUri(String handle) {
		return Uri.withAppendedPath(BLOG_POSTS_URI, handle);
	}

	public static Uri getPostByAnchorUri(String blogId, String anchor) {
		// blogId fills the handle segment, which markRow stores as BLOGHANDLE.
		return Uri.withAppendedPath(POST_BY_ANCHOR_URI, blogId + "/" + anchor);
	}

	public static Uri getPostCommentsUri(String blogHandle, String postId) {
		return Uri.withAppendedPath(BLOG_POST_COMMENTS_URI, blogHandle + "/" + postId);
	}

	public static Uri getCommentUri(Comment comment) {
		final Uri commentsUri = getPostCommentsUri(
				comment.getBlogHandleAsString(), comment.getPostIdAsString());
		// Appends the comment id to give the three-segment 0x1040 item form.
		return Uri.withAppendedPath(commentsUri, comment.getId());
	}

	public static Uri getPostLikesUri(String blogHandle, String postId) {
		return Uri.withAppendedPath(BLOG_POST_LIKES_URI, blogHandle + "/" + postId);
	}

	/**
	 * Supplies the values for the ? placeholders in the selections above; codes whose filter is
	 * inlined or flag-based fall through to the base.
	 */
	@Override
	protected String[] getIdArgs(Uri uri) {
		String[] idArgs;
		switch (URI_MATCHER.match(uri)) {
		case 0x17: 
		case 0x70: 
		case 0x1070: { 
			// One argument: the community id (0x17), the author id (0x70) or the post id (0x1070).
			idArgs = new String[] { uri.getLastPathSegment() };
			break;
		}
		case 0x1022:
		case 0x1050: {
			final List<String> segments = uri.getPathSegments();
			// E.g. postByAnchor/h/a gives {h, a} and blog_posts_likes/h/p/l gives {p, l}.
			idArgs = new String[] { segments.get(segments.size() - 2),
					segments.get(segments.size() - 1) };
			break;
		}
		default:
			idArgs = super.getIdArgs(uri);
		}
		return idArgs;
	}

	/**
	 * Blog-family codes get BLOG_FLAG_COLUMNS and post-family codes, drafts and single posts
	 * included, get POST_FLAG_COLUMNS; comments, likes, tags, joins and recent public posts get
	 * null.
	 */
	@Override
	protected String[] getNullColumns(Uri uri) {
		final int match = URI_MATCHER.match(uri); 
		int flag = match & 0xF0;

		return flag == 0x10 ? BLOG_FLAG_COLUMNS : flag == 0x20 ? POST_FLAG_COLUMNS: null;
	}

	/**
	 * Same flag column the list selection tests, e.g. 0x24 gives ISPINNED; null outside the blog
	 * and post families.
	 */
	@Override
	protected String getMarkerColumn(Uri uri) {
		return getFlagColumn(URI_MATCHER.match(uri));
	}

	// the table bits pick the blog or post flags, the low bits the column
	protected String getFlagColumn(int match) {
		// The low nibble must stay below the array length (8 for blogs, 11 for posts) or indexing
		// throws; e.g. 0x2A gives POST_FLAG_COLUMNS[10], ISDRAFT.
		int flag = match & 0xF0;
		int bit = match & 0x0F;
		return flag == 0x10 ? BLOG_FLAG_COLUMNS[bit]
		          : flag == 0x20 ? POST_FLAG_COLUMNS[bit]
		          : null;
	}


	/**
	 * After the base marking, copies keys encoded in the URI into the row, so a row written
	 * through a filtered URI carries the values that URI's selection later tests.
	 */
	@Override
	protected void markRow(Uri uri, ContentValues base) {
		super.markRow(uri, base);
		final int match = URI_MATCHER.match(uri);
		switch (match) {
		case 0x17: // communityIdeationBlogs/<communityId>
			// Stored so that the COMMUNITYID = ? filter of 0x17 finds the row again.
			base.put("COMMUNITYID", uri.getLastPathSegment());
			break;
		case 0x2A: // draftBlogsPosts/<blogHandle>
			base.put("BLOGHANDLE", uri.getLastPathSegment());
			break;
		case 0x40: // blog_posts_comments/<blogHandle>/<postId>
			// Stored so that the POSTID filter of 0x40 lists this comment under its post.
			base.put("POSTID", uri.getLastPathSegment());
			break;
		case 0x50: // blog_posts_likes/<blogHandle>/<postId>
			base.put("POSTID", uri.getLastPathSegment());
			break;
		case 0x1021: { // blog_posts/<blogHandle> or blogPosts/<blogHandle>/<entry>
			// now let's make sure all the required columns are there
			List<String> segments = uri.getPathSegments();
			// For blogPosts/<h>/<e>, with segments [blogPosts, h, e], the handle is h, and e is
			// kept as BLOGENTRYANCHOR only when it differs from the row's ID.
			if (segments.size() >= 3
					&& "blogPosts".equalsIgnoreCase(segments.get(segments.size() - 3))) {
				base.put("BLOGHANDLE", segments.get(segments.size() - 2));
				String entryAnchor = segments.get(segments.size() - 1);
				if (!entryAnchor.equals(base.getAsString("ID"))) {
					base.put("BLOGENTRYANCHOR", entryAnchor);
				}
			} else if (segments.size() >= 2
					&& "blog_posts".equalsIgnoreCase(segments.get(segments.size() - 2))) {
				// blog_posts/<h> carries only the handle.
				base.put("BLOGHANDLE", segments.get(segments.size() - 1));
			}
			break;
		}

		case 0x1022: { // get by anchor
			List<String> segments = uri.getPathSegments();
			// postByAnchor/<h>/<a> stores both keys so the BLOGHANDLE and BLOGENTRYANCHOR filter
			// matches.
			base.put("BLOGHANDLE", segments.get(segments.size() - 2));
			base.put("BLOGENTRYANCHOR", segments.get(segments.size() - 1));
			break;
		}
		case 0x1060: 
			base.put("HOMEPAGEHANDLE", uri.getLastPathSegment());
			break;
		}

	}

	/**
	 * Reads COMMENTS from the first row under blog_posts/<blogHandle> and writes current + count
	 * back through the same URI, e.g. 4 with count 1 stores 5; with no row nothing is updated, and
	 * the finally block closes the cursor whenever one was returned.
	 */
	public static void incrementCommentCount(final Context context,
			String blogHandle, final int count) {
		final Uri uri = getPostsUri(blogHandle);
		Cursor c = null;
		try {
			ContentResolver cr = context.getContentResolver();
			c = cr.query(uri, new String[] { "COMMENTS" },
					null, null, null);
			if (c.moveToFirst()) {
				final int current = c.getInt(0);
				final ContentValues values = new ContentValues(1);
				values.put("COMMENTS", Integer.valueOf(current
						+ count));
				cr.update(uri, values, null, null);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

}
