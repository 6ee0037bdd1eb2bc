package com.ibm.lotus.connections.mobile.db;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.blogs.model.Blog;
import com.ibm.lotus.connections.mobile.blogs.model.BlogPost;
import com.ibm.lotus.connections.mobile.blogs.model.BlogTags;
import com.ibm.lotus.connections.mobile.blogs.model.Comment;
import com.ibm.lotus.connections.mobile.blogs.model.Like;
import com.ibm.lotus.connections.mobile.providers.DataProvider;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * Database schema definition for the per-account blogs SQLite database tables.
 *
 */
public class BlogSchemaUpgrade extends BaseSchema {
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5724-S68, " + //$NON-NLS-1$
										      "Copyright Acme Software 2015    All Rights Reserved. " + //$NON-NLS-1$
										      "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " + //$NON-NLS-1$
										      "GSA ADP Schedule Contract with Acme Software."; //$NON-NLS-1$

	@Override
	public void createTables(SQLiteDatabase db, long accountId) {
		Blog.createTable(db, DataProvider.getAccountTableName("blogs", accountId)); //$NON-NLS-1$
		BlogTags.createTable(db, DataProvider.getAccountTableName("blog_tags", accountId)); //$NON-NLS-1$
		BlogPost.createTable(db, DataProvider.getAccountTableName("blog_posts", accountId)); //$NON-NLS-1$
		Comment.createTable(db, DataProvider.getAccountTableName("blog_posts_comments", accountId)); //$NON-NLS-1$
		Like.createTable(db, DataProvider.getAccountTableName("blog_posts_likes", accountId)); //$NON-NLS-1$
	}

	/**
	 * Drops all five tables, blog_posts included.
	 */
	@Override
	public void dropTables(SQLiteDatabase db, long accountId) {
		dropBlogTables(db, accountId, false);
	}

	/**
	 * Drops the blog tables, keeping the blog posts table if keepPosts is true
	 */
	public void dropBlogTables(SQLiteDatabase db, long accountId, boolean keepPosts) {
		// Only blog_posts depends on keepPosts. Blogs, tags, comments and likes are always
		// dropped.
		dropTable(db, DataProvider.getAccountTableName("blogs", accountId)); //$NON-NLS-1$
		dropTable(db, DataProvider.getAccountTableName("blog_tags", accountId)); //$NON-NLS-1$
		if (!keepPosts) {
			dropTable(db, DataProvider.getAccountTableName("blog_posts", accountId)); //$NON-NLS-1$
		}
		dropTable(db, DataProvider.getAccountTableName("blog_posts_comments", accountId)); //$NON-NLS-1$
		dropTable(db, DataProvider.getAccountTableName("blog_posts_likes", accountId)); //$NON-NLS-1$
	}
	/**
	 * Covers the same five tables as createTables.
	 */
	@Override
	public void reencryptTables(SQLiteDatabase db, long accountId) {
		reencryptColumns(db, DataProvider.getAccountTableName("blogs", accountId), Blog.FIELDS); //$NON-NLS-1$
		reencryptColumns(db, DataProvider.getAccountTableName("blog_tags", accountId), //$NON-NLS-1$
						 BlogTags.FIELDS);
		reencryptColumns(db, DataProvider.getAccountTableName("blog_posts", accountId), //$NON-NLS-1$
						 BlogPost.FIELDS);
		reencryptColumns(db, DataProvider.getAccountTableName("blog_posts_comments", accountId), //$NON-NLS-1$
						 Comment.FIELDS);
		reencryptColumns(db, DataProvider.getAccountTableName("blog_posts_likes", accountId), //$NON-NLS-1$
				 Like.FIELDS);
	}

	/***
	 * Keeps the cached blog posts when upgrading from version 4705 or later and re-creates the other tables
	 * 
	 */
	@Override
	public void upgradeTables(SQLiteDatabase db, long accountId, int oldVersion, int newVersion) {
		// For example, from 4704 all five tables are dropped. From 4705 or later, blog_posts is
		// kept and the other four are dropped. createTables then runs for all five names,
		// including the kept blog_posts.
		boolean keepPosts = (oldVersion >= 4705);
		this.dropBlogTables(db, accountId, keepPosts);
		createTables(db, accountId);
	}
	
	/**
	 * Generates a path that specifies this provider's blogs database table.
	 *
	 * @return See method description
	 */
	public static String getBlogsPath() {
		// The plain path getters use getAccountKey with no uri. The PathFor variants derive the
		// path from the given uri through getAccountTable.
		return DataProvider.getAccountKey("blogs"); //$NON-NLS-1$
	}
	
	/***
	 * Generates a uri-specific path that specifies this provider's blogs database table.
	 *  
	 * @param uri - the base uri where we want to retrieve blogs from
	 * @return blog specific path
	 */
	public static String getBlogsPathFor(Uri uri) {
		return DataProvider.getAccountTable("blogs", uri); //$NON-NLS-1$
	}

	/**
	 * Generates a path that specifies this provider's blog_posts database table.
	 *
	 * @return See method description
	 */
	public static String getBlogPostsPath() {
		return DataProvider.getAccountKey("blog_posts"); //$NON-NLS-1$
	}
	
	/***
	 * Generates a uri-specific path that specifies this provider's blog_posts database table.
	 *  
	 * @param uri - the base uri where we want to retrieve blog posts from
	 * @return blog specific path
	 */
	public static String getBlogPostsPathFor(Uri uri) {
		return DataProvider.getAccountTable("blog_posts", uri); //$NON-NLS-1$
	}
}
