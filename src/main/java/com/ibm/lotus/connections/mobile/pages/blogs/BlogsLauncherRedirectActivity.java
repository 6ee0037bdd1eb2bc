/*
 * Maps an external launch request for blogs onto an in-app intent. resolveLaunchIntent reads the
 * action, handle and anchor extras, converts the action text to ActionType and builds the matching
 * intent with BlogIntents; any path that builds nothing ends on the blogs list. Without an active
 * account or intent the superclass decides, and a server without the blogs service gets
 * fallbackToDefaultIntent.
 */
package com.ibm.lotus.connections.mobile.pages.blogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.pages.LauncherRedirectActivity;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlogsLauncherRedirectActivity extends LauncherRedirectActivity {

	/**
	 * Actions accepted in the "action" extra.
	 */
	private enum ActionType {
		Updates,
		MyBlogs,
		AllBlogs,
		MyRecommendations,
		LatestBlogEntries,
		BlogEntries,
		ShowBlogEntry
		;
	}
	
	
	@Override
	protected Intent resolveLaunchIntent(Context context) {
		Intent launchIntent = null;
		
		if (AccountManager2.getActiveAccount() != null && getIntent() != null) {
			if (!ServerConfig.getCurrentInstance().hasService("blogs")) {
				launchIntent = fallbackToDefaultIntent(context);
			} else {
				Bundle bnd = getIntent().getExtras();
				String 
					actionString = bnd.getString("action"),
					handle = bnd.getString("handle"),
					anchor = bnd.getString("android.intent.extra.UID");
						
				if (!TextUtils.isEmpty(actionString)) {
					try {
						// valueOf needs an exact, case-sensitive constant name such as
						// ShowBlogEntry; any other text throws IllegalArgumentException, which is
						// caught below.
						ActionType action = ActionType.valueOf(actionString);

						switch(action) {
							case BlogEntries: {
								if (TextUtils.isEmpty(handle)) {
									launchIntent = BlogIntents.createBlogsListIntent(context);
								} else {
									launchIntent = BlogIntents.createBlogIntentForIds(context, handle, null, false);
								}
								break;
							}
							case ShowBlogEntry: {
								if (!TextUtils.isEmpty(handle)) {
									if (!TextUtils.isEmpty(anchor)) {
										// An anchor in UUID form, 8-4-4-4-12 hex digits, is taken
										// as the entry id and opens the post directly. Any other
										// text, such as my-first-post, is treated as an anchor:
										// servers at 4.5 or later resolve it, and older ones open
										// the whole blog instead.
										Pattern pattern = Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");
	                                    Matcher matcher = pattern.matcher(anchor);
	                                    if (matcher.matches()) {
	                                        launchIntent = BlogIntents.createBlogPostIntent(context, handle, anchor);
	                                    } else if (ServerConfig.isServerVersionAtLeast("4.5")) {
										    launchIntent = BlogIntents.createBlogPostAnchorIntent(context, handle, TextFormatUtils.urlEncode(anchor), true);
	                                    } else {
	                                        launchIntent = BlogIntents.createBlogIntentForIds(context, handle, null, false);
	                                    }
									} else {
										launchIntent = BlogIntents.createBlogIntentForIds(context, handle, null, false);
									}
								}
								break;
							}
							case MyBlogs: {
								launchIntent = BlogIntents.createMyBlogsIntent(context);
								break;
							}
							case AllBlogs: {
								launchIntent = BlogIntents.createAllBlogsIntent(context);
								break;
							}
							// Both actions open the recent blog entries list.
							case LatestBlogEntries:
							case Updates: {
								launchIntent = BlogIntents.createRecentBlogsIntent(context);
								break;
							}
							case MyRecommendations: {
								// This action has no target here, so the error is shown and
								// launchIntent stays null.
								showInvalidActionError();
								break;
							}
						}
						
					} catch (IllegalArgumentException ex) {
						// not a valid enum value
						showInvalidActionError();
					}
				}
				
				// Reached with null for an empty or unknown action, for MyRecommendations, or for
				// ShowBlogEntry without a handle.
				if (launchIntent == null) {
					launchIntent = BlogIntents.createBlogsListIntent(context);
				}
			}
		} else {
			launchIntent = super.resolveLaunchIntent(context);
		}
		
		return launchIntent;
	}
}
