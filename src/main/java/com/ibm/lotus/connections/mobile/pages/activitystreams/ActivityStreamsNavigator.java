/*
 * Maps home-screen link requests onto the activity stream screens. It builds provider URIs for a
 * person's or community's stream and turns deep-link URIs into intents that open ActivityStreams
 * with a stream selection extra. It also composes a status-update entry for sharing and wraps it
 * in an edit transaction. All callers share one lazily created instance from getInstance. Which
 * feature is enabled depends on the services reported by the current ServerConfig. For a share,
 * getEditorClass picks the editor from the file's local media path and its author.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamEntry;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.model.LinkedText;
import com.ibm.lotus.connections.mobile.model.Person;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.pages.activitystreams.actions2.ActivityStreamPost;
import com.ibm.lotus.connections.mobile.pages.activitystreams.actions2.FileDocumentPost;
import com.ibm.lotus.connections.mobile.pages.activitystreams.actions2.FileTransferPost;
import com.ibm.lotus.connections.mobile.pages.homescreen.HomeScreenLinkFactory;
import com.ibm.lotus.connections.mobile.pages.news.UpdatesLauncherRedirectActivity;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.ActivityStreamProvider;
import com.ibm.lotus.connections.mobile.providers.FilesDocumentProvider;
import com.ibm.lotus.connections.mobile.providers.ProviderAuthorities;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.Date;
import java.util.UUID;

public class ActivityStreamsNavigator implements HomeScreenLinkFactory {

	private static ActivityStreamsNavigator instance;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ActivityStreamsNavigator getInstance() {
		if (instance == null) {
			instance = new ActivityStreamsNavigator();
		}
		
		return instance;
	}
	
	private ActivityStreamsNavigator() {
		
	}
	
	@Override
	public Class<? extends Activity> getActivityClass() {
		return ActivityStreams.class;
	}

	@Override
	public Uri buildUri(String id) {
		return ActivityStreamProvider.buildActivityUri(
				ActivityStreamUrns.toLsid(ProfileHelper.extractLastSegment(id)),
				"@involved", "@all");
	}

	@Override
	public Uri buildPageUri(String id) {
		return ActivityStreamProvider.buildActivityUri(ActivityStreamUrns.COMMUNITY_PREFIX + id, "@all", "@all");
	}

	@Override
	public BaseListFragment findPage(String pageArg) {
		return ActivityStreamsFeedFactory.createFragment(buildUri(pageArg), isHomepageEnabled());
	}
	
	/**
	 * Builds a public-stream fragment with indexName as the third URI argument, titled with the
	 * updates string resource.
	 */
	@Override
	public BaseListFragment createPage(Context context, String indexName) {
		return ActivityStreamFragment.create(ActivityStreamProvider.buildActivityUri("@public", "@all", indexName),
				context.getString(R.string.updates), null, 0);
	}

	@Override
	public Intent createPageIntent(Context context, String indexName) {
		// A bare id such as "abc" becomes "urn:lsid:lconn.ibm.com:profiles.note:abc". Values that
		// already carry the lsid prefix, like those from createLaunchIntent and createNewIntent,
		// pass through unchanged, and null is passed on as is.
		if (indexName != null && !indexName.startsWith("urn:lsid:lconn.ibm.com:")) {
			indexName = "urn:lsid:lconn.ibm.com:profiles.note:" + indexName;
		}
		return new Intent(Intent.ACTION_VIEW, ActivityStreamProvider.getObjectCommentsUri(indexName), context,
				ActivityStreamsActivity.class);
	}

	@Override
	public Intent buildViewIntent(Context context, Uri data) {
		// There are two deep-link forms: the updates URI names its stream in the "action" query
		// parameter, and any other URI names it in its fragment.
		if (data.toString().startsWith("ibmscp://com.ibm.connections/updates")) {
			String action = data.getQueryParameter("action");
			if (!TextUtils.isEmpty(action)) {
				try {
					// Enum valueOf is case-sensitive and throws IllegalArgumentException for an
					// unknown name. The catch below swallows it, so an unknown action opens the
					// plain ActivityStreams intent.
					UpdatesLauncherRedirectActivity.UpdatesFilter filter = UpdatesLauncherRedirectActivity.UpdatesFilter.valueOf(action);
					switch (filter) {
					case Discover:
						return getDiscoverIntent(context);
					case MyNotifications:
						return getMyNotificationsIntent(context);
					case ActionRequired:
						return getActionRequiredIntent(context);
					case Mentions:
						return getMentionsIntent(context);
					case Following:
						return getFollowingIntent(context);
					case StatusUpdates:
						return getStatusUpdatesIntent(context);
					case Important:
						return getImportantIntent(context);
					case Responses:
						return getResponsesIntent(context);
					case Top:
						return getTopIntent(context);
					case Latest:
						return getLatestIntent(context);
					default:
						break;
					}
				} catch (IllegalArgumentException ex) {
						//ignore - invalid filter requested - so fall through to return default intent
				}
			}
		} else {
			String fragment = data.getFragment();
			if (!TextUtils.isEmpty(fragment)) {
				// Uri.getFragment returns the text after '#' without the '#'. A '#' is put back so
				// the prefixes below match; for example "myStream/discover/all" becomes
				// "#myStream/discover/all" and opens the discover stream.
				if (!fragment.startsWith("#")) {
					fragment = "#" + fragment;
				}
				// Matching is by prefix, so extra trailing path still matches. Saved is reachable
				// only through a fragment, while Top, Latest, Important and Responses are
				// reachable only through the action parameter.
				if (fragment.startsWith("#myStream/statusUpdates/all")) {
					return getStatusUpdatesIntent(context);
				} else if (fragment.startsWith("#myStream/imFollowing/all")) {
					return getFollowingIntent(context);
				} else if (fragment.startsWith("#myNotifications/forme/all")) {
					return getMyNotificationsIntent(context);
				} else if (fragment.startsWith("#atMentions/atMentions")) {
					return getMentionsIntent(context);
				} else if (fragment.startsWith("#actionRequired/actionRequired/all")) {
					return getActionRequiredIntent(context);
				} else if (fragment.startsWith("#myStream/discover/all")) {
					return getDiscoverIntent(context);
				} else if (fragment.startsWith("#saved/saved/all")) {
					return getSavedIntent(context);
				}
			}	
		}
		// Fallback for every unmatched case: the stream screen with no selection extra.
		return new Intent(context, ActivityStreams.class);
	}
	
	/**
	 * Each selection helper returns the string form of one provider stream URI; these strings are
	 * the values put in the selection extra.
	 */
	public static String getStatusUpdatesSelection() {
		return ActivityStreamProvider.STATUS_UPDATES_STREAM.toString();
	}
	
	public static String getTopSelection() {
		return ActivityStreamProvider.TOP_STREAM.toString();
	}
	
	public static String getLatestSelection() {
		// Latest and Following both resolve to FOLLOWING_STREAM, so their intents carry the same
		// selection.
		return ActivityStreamProvider.FOLLOWING_STREAM.toString();
	}
	
	public static String getImportantSelection() {
		return ActivityStreamProvider.IMPORTANT_STREAM.toString();
	}
	
	public static String getResponsesSelection() {
		return ActivityStreamProvider.RESPONSES_STREAM.toString();
	}
	
	public static String getFollowingSelection() {
		return ActivityStreamProvider.FOLLOWING_STREAM.toString();
	}
	
	public static String getMyNotificationsSelection() {
		return ActivityStreamProvider.MY_NOTIFICATIONS_STREAM.toString();
	}
	
	public static String getMentionsSelection() {
		return ActivityStreamProvider.MENTIONS_STREAM.toString();
	}
	
	public static String getActionRequiredSelection() {
		return ActivityStreamProvider.ACTION_REQUIRED_STREAM.toString();
	}
	
	public static String getDiscoverSelection() {
		return ActivityStreamProvider.DISCOVER_STREAM.toString();
	}
	
	public static String getSavedSelection() {
		return ActivityStreamProvider.SAVED_STREAM.toString();
	}
	
	/**
	 * Every get*Intent method below targets ActivityStreams and differs only in the selection
	 * string stored under the same extra key.
	 */
	public Intent getStatusUpdatesIntent(Context context) {
		Intent intent = new Intent(context, ActivityStreams.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getStatusUpdatesSelection());
		return intent;
	}
	
	public Intent getTopIntent(Context context) {
		Intent intent = new Intent(context, ActivityStreams.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getTopSelection());
		return intent;
	}
	
	public Intent getLatestIntent(Context context) {
		Intent intent = new Intent(context, ActivityStreams.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getLatestSelection());
		return intent;
	}
	
	public Intent getImportantIntent(Context context) {
		Intent intent = new Intent(context, ActivityStreams.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getImportantSelection());
		return intent;
	}
	
	public Intent getResponsesIntent(Context context) {
		Intent intent = new Intent(context, ActivityStreams.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getResponsesSelection());
		return intent;
	}
	
	public Intent getFollowingIntent(Context context) {
		Intent intent = new Intent(context, ActivityStreams.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getFollowingSelection());
		return intent;
	}
	
	public Intent getMyNotificationsIntent(Context context) {
		Intent intent = new Intent(context, ActivityStreams.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getMyNotificationsSelection());
		return intent;
	}
	
	public Intent getMentionsIntent(Context context) {
		Intent intent = new Intent(context, ActivityStreams.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getMentionsSelection());
		return intent;
	}
	
	public Intent getActionRequiredIntent(Context context) {
		Intent intent = new Intent(context, ActivityStreams.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getActionRequiredSelection());
		return intent;
	}
	
	public Intent getDiscoverIntent(Context context) {
		Intent intent = new Intent(context, ActivityStreams.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getDiscoverSelection());
		return intent;
	}
	
	public Intent getSavedIntent(Context context) {
		Intent intent = new Intent(context, ActivityStreams.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getSavedSelection());
		return intent;
	}
	
	/**
	 * The username gets the profiles note prefix, so createPageIntent leaves it unchanged.
	 */
	@Override
	public Intent createLaunchIntent(Context context, String username) {
		return createPageIntent(context, "urn:lsid:lconn.ibm.com:profiles.note:" + username);
	}

	/**
	 * The communities note prefix makes createPageIntent skip its own profiles prefixing.
	 */
	@Override
	public Intent createNewIntent(Context context, String communityId) {
		return createPageIntent(context, "urn:lsid:lconn.ibm.com:communities.note:" + communityId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.lotus.connections.mobile.pages.homescreen.HomeScreenLinkFactory
	 * #buildShareIntent(android.content.Context, android.net.Uri,
	 * java.lang.CharSequence,
	 * com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer)
	 */
	@Override
	public Intent buildShareIntent(Context context, Uri targetContainerUri, CharSequence commentText, FileTransfer file) {
		// A missing target, or one the provider does not classify as type 2, falls back to the
		// user's own status container under BASE_URI.
		if (targetContainerUri == null || ActivityStreamProvider.getUriType(targetContainerUri) != 2) {
			targetContainerUri = Uri.withAppendedPath(ActivityStreamProvider.BASE_URI,
					"@me/@all/@status");
		}

		ActivityStreamEntry activity = new ActivityStreamEntry();
		
		Person currentUser = AccountManager2.getActivePerson();
		String actorId = ActivityStreamUrns.toLsid(currentUser.getUserId());
		String actorName = currentUser.getName();
		// A fresh random rollup id, also used as the object id, keeps this post from grouping with
		// any other entry.
		String rollupId = UUID.randomUUID().toString(); // put it in its own bucket
		String id = UUID.randomUUID().toString();
		// The second path segment is taken as the container id. A URI with fewer than two segments
		// makes get(1) throw IndexOutOfBoundsException.
		String targetContainerId = targetContainerUri.getPathSegments().get(1);
		LinkedText linkedText = new LinkedText();
		// The content is converted by MentionSupport.toHtml, whereas the title below only
		// HTML-encodes the raw text.
		linkedText.setText(MentionSupport.toHtml(commentText));

		// use the local user when targeting the user's own or the public stream
		if ("@me".equals(targetContainerId) || "@public".equals(targetContainerId)) {
			targetContainerId = actorId;
		}
		
		activity.setActorId(actorId);
		activity.setActorName(actorName);
		activity.setContainerName(actorName);
		activity.setGeneratorId("profiles");
		activity.setIdAsString(id);
		activity.setObjectId(rollupId);
		activity.setRollupId(rollupId);
		activity.setPublishedAsDate(new Date(System.currentTimeMillis()));
		activity.setTargetId(targetContainerId);
		activity.setContent(linkedText);
		activity.setVerb("post");
		// The link stays empty when the server offers neither service, so the title's anchor then
		// has an empty href.
		String actorLink = "";
		// The profiles service is preferred; people is used only when profiles is absent.
		if (ServerConfig.getCurrentInstance().hasService("profiles")) {
			String profilePath = "/html/profileView.do?userid=" + currentUser.getUserId();
			actorLink = ServerConfig.getCurrentInstance().buildServiceUrl(profilePath,"profiles");
		} else if (ServerConfig.getCurrentInstance().hasService("people")) {
			String profilePath = "contacts/profiles/view/" + currentUser.getUserId();
			actorLink = ServerConfig.getCurrentInstance().buildServiceUrl(profilePath,"people");
		}
		// The title is HTML: the actor name links to the profile, followed by commentText, both
		// HTML-encoded. Unlike the content above, mentions are not resolved here.
		activity.setTitle(LinkedText.create("<a href=\"" + actorLink + "\">" + TextUtils.htmlEncode(String.valueOf(actorName)) +"</a><span> " + TextUtils.htmlEncode(String.valueOf(commentText)) + "</span>"));
		
		// The entry URI is the target container plus the new entry id. The editor class depends on
		// whether a file is attached and who wrote it.
		return EditTransaction.builder(context, this.getEditorClass(context, file))
				.withEntryUri(Uri.withAppendedPath(targetContainerUri, id)).withModel(activity).toIntent();
	}
	


	/**
	 * Get the appropriate edit class to handle the sharing based on the file
	 * and its attributes.
	 * 
	 * @param file
	 * @return ActivityStreamPost.class if file is null; FileDocumentPost.class
	 *         if file is not null and has a Local Content Uri and is Authored
	 *         by current user; FileTransferPost.class if file is not null and
	 *         has Local Content Uri but is not authored by current user;
	 *         otherwise FileTransferPost.class
	 */
	Class<? extends EditTransaction> getEditorClass(Context context, FileTransfer file) {
		Class<? extends EditTransaction> editorClass;
		
		if (file == null) {
			editorClass = ActivityStreamPost.class;
		}
		else {
			// Only content URIs from the documents authority count as local; any other path goes
			// to FileTransferPost.
			if (this.isLocalContentUri(Uri.parse(file.getLocalMediaPath()))) {
				// resolveFile returns null when lookup fails, and isAuthoredByCurrentUser then
				// returns false, so the file is treated as someone else's.
				if (this.isAuthoredByCurrentUser(this.resolveFile(context, file))) {
					editorClass = FileDocumentPost.class;
				} else {
					// The toast is shown only on this branch, as a side effect of choosing the
					// editor.
					Toast.makeText(context, R.string.files_copied_before_sharing_confirmation, Toast.LENGTH_LONG).show();
					editorClass = FileTransferPost.class;
				}
			} else {
				editorClass = FileTransferPost.class;
			}
		}
		
		return editorClass;
	}
	
	public boolean isLocalContentUri(Uri toTest) {
		// False for null, for a non-"content" scheme, or for any other authority.
		return (toTest != null && "content".equals(toTest.getScheme()) && ProviderAuthorities.documentsAuthority
				.equals(toTest.getAuthority()));
	}
	
	public boolean isAuthoredByCurrentUser(File file) {
		// Stays false when the file is null or either user id is empty; otherwise it is true only
		// when both ids are equal.
		boolean authoredByCurrentUser = false;
		if (file != null) {
			String authorId = file.getAuthor().getUserId();
			String activeUserId = AccountManager2.getActiveAccount().getUserId();
			if (!TextUtils.isEmpty(authorId) && !TextUtils.isEmpty(activeUserId)) {
				authoredByCurrentUser = authorId.equals(activeUserId);
			}
		}
		return authoredByCurrentUser;
	}
	
	private File resolveFile(Context context, FileTransfer file) {
		File resolvedFile = null;
		if (file != null) {
			// Every exception from the lookup is swallowed and leaves the result null.
			try {
				resolvedFile = FilesDocumentProvider.getFileForUri(context, Uri.parse(file.getLocalMediaPath()));
			} catch (Exception e) {
			}
		}

		return resolvedFile;
	}

	@Override
	public boolean isHomepageEnabled() {
		// Needs both a visitor-unrestricted server and the microblogging service.
		return !ServerConfig.getCurrentInstance().isVisitorRestricted() 
				&& ServerConfig.getCurrentInstance().hasService("microblogging");
	}

	@Override
	public boolean isFilesEnabled() {
		// Needs both the microblogging and communities services.
		return ServerConfig.getCurrentInstance().hasService("microblogging") && ServerConfig.getCurrentInstance().hasService("communities");
	}

	@Override
	public boolean isBlogsEnabled() {
		return true;
	}
}
