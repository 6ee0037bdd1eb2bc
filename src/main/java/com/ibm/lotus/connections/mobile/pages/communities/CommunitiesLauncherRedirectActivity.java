/*
 * Turns a launch request into the intent that opens the right communities screen. Without an
 * active account or intent it defers to the superclass, and without a communities service it falls
 * back to the default intent. Otherwise the action extra is matched to a RedirectAction name, and
 * the UID extra picks the community. Per-community actions open CommunityActivity on a named tab
 * or the updates tab. A missing community id, an unknown action or an unhandled action ends on the
 * communities list.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.LauncherRedirectActivity;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class CommunitiesLauncherRedirectActivity extends LauncherRedirectActivity {
	/**
	 * Constant names must match the action extra exactly, since valueOf is case-sensitive; the
	 * join, leave and decline actions are recognized but only lead to an error.
	 */
	private enum RedirectAction {
		AllCommunities,
		MyCommunities,
		PostUpdate,
		UploadCommunityFile,
		ShowCommunityUpdates,
		MemberLeaveSubmit,
		MemberJoinSubmit,
		DeclineInvite,
		ShowCommunityMediaGallery,
		ShowCommunityFeeds,
		ShowCommunityEvents,
		ShowCommunityActivities,
		ShowCommunityBlog,
		ShowCommunityIdeationBlog,
		ShowCommunityBookmarks,
		ShowCommunityFiles,
		ShowCommunityForums,
		ShowCommunityWiki
	}
	
	@Override
	protected Intent resolveLaunchIntent(Context context) {
		Intent intent = null;

		// Both checks come before any extras are read, so without an account the server config is
		// never consulted.
		if (AccountManager2.getActiveAccount() == null || getIntent() == null) {
			return super.resolveLaunchIntent(context);
		}
		
		if (ServerConfig.getCurrentInstance().hasService("communities") == false) {
			intent = fallbackToDefaultIntent(context);
		} else {
			Bundle extras = getIntent().getExtras();

			String action = extras.getString("action");
			RedirectAction redirectAction;
			String communityId = extras.getString("android.intent.extra.UID");

			// An empty or missing action with a community id opens that community on its default
			// view; with neither, the list opens below.
			if (TextUtils.isEmpty(action) == false) {
				try {
					// valueOf throws IllegalArgumentException for an unknown name, for example
					// "showCommunityWiki" with a lowercase s, and that is caught below.
					redirectAction = RedirectAction.valueOf(action);
					switch (redirectAction) {
						case AllCommunities:
							intent = openCommunitiesList();
							// The list page is given the all-communities URI as its selection.
							intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", CommunitiesProvider.ALL_COMMUNITIES_URI.toString());
							break;
						case MyCommunities:
							intent = openCommunitiesList();
							intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", CommunitiesProvider.MY_COMMUNITIES_URI.toString());
							break;
						// Each tab action with an empty community id falls back to the list;
						// otherwise the tab name becomes the selection, so ShowCommunityEvents
						// with id c opens c on "Calendar".
						case ShowCommunityActivities:
							if (TextUtils.isEmpty(communityId)) {
								intent = openCommunitiesList();
							} else {
								intent = openCommunityTab(communityId, "Activities");
							}
							break;
						case ShowCommunityBlog:
							if (TextUtils.isEmpty(communityId)) {
								intent = openCommunitiesList();
							} else {
								intent = openCommunityTab(communityId, "Blog");
							}
							break;
						case ShowCommunityBookmarks:
							if (TextUtils.isEmpty(communityId)) {
								intent = openCommunitiesList();
							} else {
								intent = openCommunityTab(communityId, "Bookmarks");
							}
							break;
						case ShowCommunityEvents:
							if (TextUtils.isEmpty(communityId)) {
								intent = openCommunitiesList();
							} else {
								intent = openCommunityTab(communityId, "Calendar");
							}
							break;
						case ShowCommunityFeeds:
							if (TextUtils.isEmpty(communityId)) {
								intent = openCommunitiesList();
							} else {
								intent = openCommunityTab(communityId, "Feeds");
							}
							break;
						case ShowCommunityFiles:
							if (TextUtils.isEmpty(communityId)) {
								intent = openCommunitiesList();
							} else {
								intent = openCommunityTab(communityId, "Files");
							}
							break;
						case ShowCommunityForums:
							if (TextUtils.isEmpty(communityId)) {
								intent = openCommunitiesList();
							} else {
								intent = openCommunityTab(communityId, "Forum");
							}
							break;
						case ShowCommunityIdeationBlog:
							if (TextUtils.isEmpty(communityId)) {
								intent = openCommunitiesList();
							} else {
								intent = openCommunityTab(communityId, "IdeationBlog");
							}
							break;
						case ShowCommunityMediaGallery:
							if (TextUtils.isEmpty(communityId)) {
								intent = openCommunitiesList();
							} else {
								intent = openCommunityTab(communityId, "MediaGallery");
							}
							break;
						case ShowCommunityUpdates:
							if (TextUtils.isEmpty(communityId)) {
								intent = openCommunitiesList();
							} else {
								intent = openCommunity(communityId);
								// Updates pick the first tab by view id instead of a named
								// selection.
								intent.putExtra("selectedTab", R.id.tabOne);
							}
							break;
						case PostUpdate:
							if (TextUtils.isEmpty(communityId)) {
								intent = openCommunitiesList();
							} else {
								intent = openCommunity(communityId);
								intent.putExtra("selectedTab", R.id.tabOne);
								// PostUpdate is the updates view plus the PostUpdate flag.
								intent.putExtra("com.ibm.lotus.connections.mobile.PostUpdate", true);
							}
							break;
						case ShowCommunityWiki:
							if (TextUtils.isEmpty(communityId)) {
								intent = openCommunitiesList();
							} else {
								intent = openCommunityTab(communityId, "Wiki");
							}
							break;
						case UploadCommunityFile:
							if (TextUtils.isEmpty(communityId)) {
								intent = openCommunitiesList();
							} else {
								intent = openCommunityTab(communityId, "Files");
							}
							// The upload flag is added in both branches, so the list fallback
							// carries it too.
							intent.putExtra("com.ibm.lotus.connections.mobile.UploadCommunityFile", true);
							break;
						case MemberJoinSubmit:
						case MemberLeaveSubmit:
						case DeclineInvite:
							// These actions show an error and leave intent null, so the list opens
							// below.
							showInvalidActionError();
						default:
							break;
					}
				} catch (IllegalArgumentException e) {
					showInvalidActionError();
				}
			} else {
				if (!TextUtils.isEmpty(communityId)) {
					intent = openCommunity(communityId);
				}
			}

			// Every path that set no intent ends here, including errors, so with an account and
			// the service a screen is always returned.
			if (intent == null) {
				intent = openCommunitiesList();
			}
		}
		return intent;
	}
	
	/**
	 * The community id goes under the UID extra, the same key this activity reads from its launch
	 * intent.
	 */
	private Intent openCommunity(String communityId) {
		Intent intent = new Intent(this, CommunityActivity.class);
		intent.putExtra("android.intent.extra.UID", communityId);
		return intent;
	}

	private Intent openCommunityTab(String communityId, String tab) {
		Intent intent = openCommunity(communityId);
		// The tab name goes under the selection extra, the same key the list actions use for
		// provider URIs.
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", tab);
		return intent;
	}
	
	private Intent openCommunitiesList() {
		return new Intent(this, Communities.class);
	}
	
}
