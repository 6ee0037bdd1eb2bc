/*
 * Translates activity URIs in both directions and supplies the data-service hooks for fetching
 * activity feeds. getIntentForUri sends URIs with an icservice scheme to getIntentForAction, which
 * builds form intents or shows delete and comment dialogs directly. Other URIs are parsed from
 * their fragment or query into list, outline or entry intents. resolveUri and mapPageToFragment go
 * the other way, turning a page name into a web main-page URL whose fragment that same parser
 * reads back. getCacheKey, createModel, getBundle and createConfig each switch on the code from
 * ActivitiesProvider.matchUri, so one match decides a URI's cache path, model type, request
 * parameters and paging rules.
 */
package com.ibm.lotus.connections.mobile.services;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.Activity;
import com.ibm.lotus.connections.mobile.activities.model.ActivityEntry;
import com.ibm.lotus.connections.mobile.activities.model.ActivityMember;
import com.ibm.lotus.connections.mobile.following.model.FollowingRecord;
import com.ibm.lotus.connections.mobile.model.Category;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.pages.activities.ActivityCommentDialog;
import com.ibm.lotus.connections.mobile.pages.activities.ActivityDialogs;
import com.ibm.lotus.connections.mobile.pages.activities.ActivityEntryLoader;
import com.ibm.lotus.connections.mobile.pages.activities.ActivityViews;
import com.ibm.lotus.connections.mobile.pages.activities.Activities;
import com.ibm.lotus.connections.mobile.pages.activities.EditEntryForm;
import com.ibm.lotus.connections.mobile.pages.activities.EditSectionForm;
import com.ibm.lotus.connections.mobile.pages.activities.EditTodoForm;
import com.ibm.lotus.connections.mobile.pages.activities.NewEntryForm;
import com.ibm.lotus.connections.mobile.pages.activities.NewTodoForm;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.providers.FollowingProvider;
import com.ibm.lotus.connections.mobile.support.CategoryUtils;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.ModelObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Maps activities URIs to intents, service paths and request parameters.
 */
public class ActivitiesUriHandler extends BaseDataService {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Picks a screen for a URI by checking three things in order: an icservice scheme, then the
	 * fragment, then the activityUuid or uuid query parameters. The result can be null only on the
	 * icservice path, when getIntentForAction shows a dialog or finds no usable action.
	 */
	@Override
	public Intent getIntentForUri(Context context, Uri uri) {
		Intent intent;
		if (uri.getScheme() != null && uri.getScheme().startsWith("icservice")) {
			intent = getIntentForAction(context, uri);
		}
		else {
			// Splitting on both '=' and ',' accepts either separator. For example,
			// "dashboard,public" gives ["dashboard","public"]. A fragment such as "x,A,y,B" gives
			// four parts, and parts 1 and 3 (A and B) are then used. An empty or missing fragment
			// skips this block.
			String[] segments = TextUtils.isEmpty(uri.getFragment()) ? null : uri.getFragment().split("[=,]");
		if (segments != null) {
			if (segments.length == 2) {
				if ("dashboard".equals(segments[0])) {
					// Fragments produced by mapPageToFragment land here. Both "highpriority" and
					// "medpriority" open the prioritized list, and an unknown dashboard name opens
					// the plain Activities screen with no selection extra.
					return "public".equals(segments[1]) ? createPublicActivitiesIntent(context)
							:"myactivities".equals(segments[1]) ? createMyActivitiesIntent(context)
							: "completed".equals(segments[1]) ? createCompletedActivitiesIntent(context)
							: "trash".equals(segments[1]) ? createTrashIntent(context)
							: "highpriority".equals(segments[1]) ||	"medpriority".equals(segments[1]) ? createHighPriorityIntent(context)
							: new Intent(context, Activities.class);
				}
				// Any other two-part fragment, such as "activitypage,A", opens the outline for id
				// A.
				return ActivitiesProvider.createOutlineIntent(context, segments[1]);
			}
			else if (segments.length == 4) {
				return ActivitiesProvider.createEntryWebIntent(context, segments[1], segments[3]);
			}
		}

		if (uri.getQueryParameter("activityUuid") != null) {
			String activityUuid = uri.getQueryParameter("activityUuid");
			// The id is looked up locally first. Only a loaded record whose type is not "activity"
			// is treated as an entry. A null result or a real activity falls back to the outline
			// intent.
			Activity activity = ActivityViews.loadActivity(context, activityUuid);
			if (activity != null && !"activity".equals(activity.getType())) {
				intent = ActivitiesProvider.createEntryIntent(context, activityUuid);
			}
			else {
				intent = ActivitiesProvider.createOutlineIntent(context, uri.getQueryParameter("activityUuid"));
			}
		}
		else if (uri.getQueryParameter("uuid") != null) {
			intent = ActivitiesProvider.createEntryIntent(context, uri.getQueryParameter("uuid"));
		}
		else {
			intent = new Intent(context, Activities.class);
		}
		}
		return intent;
	}
	
	/**
	 * Needs both the action and uid query parameters, and returns null if either is empty.
	 * DeleteEntry, CreateComment and EditComment show a dialog themselves and also return null, as
	 * does any unrecognised action.
	 */
	public Intent getIntentForAction(Context context, Uri uri) {
		String action = uri.getQueryParameter("action");
		String uid = uri.getQueryParameter("uid");
		Intent intent = null;
		if (!TextUtils.isEmpty(action) && !TextUtils.isEmpty(uid)) {
			ActivityEntry entry;
			if ("EditSection".equals(action)) {
				entry = ActivityViews.loadEntry(context, uid);
				if (entry == null) {
					String activityUid = uri.getQueryParameter("activityUid");
					// When the section is not stored locally, a placeholder is built from the URI.
					// The activityUid value fills both positions where buildEntryFromUri passes
					// the activity id and the in-reply-to id.
					entry = ActivityViews.createEntry(uid, activityUid, activityUid, "section", uri.getQueryParameter("entryTitle"));

				}
				intent = new Intent(context, EditSectionForm.class);
				intent.putExtra("com.ibm.lotus.connections.mobile.modelExtra", entry);
			} 
			else if ("DeleteEntry".equals(action)) {
				entry = ActivityViews.loadEntry(context, uid);
				FragmentManager fm = null;
				try {
					// The dialogs need a support fragment manager, so context must be a
					// FragmentActivity. Otherwise the ClassCastException is logged and nothing is
					// shown.
					fm = ((FragmentActivity) context).getSupportFragmentManager();
					// The single-entry URI string is handed to the deleter dialog as its
					// selection, so the delete is aimed at exactly this entry.
					String selection = ActivitiesProvider.buildSingleEntryUri(uid).toString();
					
					String message = context.getString(R.string.item_delete_confirm);
					if (entry != null) {
						String type = entry.getType();
						if ("entry".equals(type)) {
							message = context.getString(R.string.entry_delete_confirm);
						} else if ("reply".equals(type)) {
							message = context.getString(R.string.comment_delete_confirm);
						} else if ("todo".equals(type)) {
							message = context.getString(R.string.todo_delete_confirm);
						}
					}
					boolean cancelable = ActivityViews.isReplyToActivity(entry);
					(new ConfirmDialogBuilder<>()).showDialog(fm, -1, message, true, cancelable, ActivityDialogs.ActivityEntryDeleter.class, selection, entry);
				} catch (ClassCastException e) {
					AppLogger.logWarning("ICSSERVICE_DELETE_ENTRY: Can't get fragment manager");
				}
			}
			else if ("EditEntry".equals(action)) {
				entry = ActivityViews.loadEntry(context, uid);
				if (entry == null) {
					// With no local copy, the action name and entry id go to ActivityEntryLoader
					// instead of the edit form. The same pattern is used for EditTodo below.
					intent = new Intent(context, ActivityEntryLoader.class);
					intent.putExtra("action", action);
					intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", uid);
				}
				else {
					intent = new Intent(context, EditEntryForm.class);
					intent.putExtra("com.ibm.lotus.connections.mobile.modelExtra", entry);
				}
			}
			else if ("EditTodo".equals(action)) {
				entry = ActivityViews.loadEntry(context, uid);
				if (entry == null) {
					intent = new Intent(context, ActivityEntryLoader.class);
					intent.putExtra("action", action);
					intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", uid);
				}
				else {
					intent = new Intent(context, EditTodoForm.class);
					intent.putExtra("com.ibm.lotus.connections.mobile.modelExtra", entry);
				}
			}
			else if ("CreateComment".equals(action)) {
				// The comment itself is built from URI parameters with uid as its own id. The
				// parent is then looked up by the in-reply-to id, which buildEntryFromUri defaults
				// to the activity id.
				entry = buildEntryFromUri(uri, uid, "reply");
				FragmentManager fm = null;
				try {
					ActivityEntry parent = ActivityViews.loadEntry(context, entry.getIn_reply_toAsString());
					if (parent != null) {
						// The new reply takes the parent's title only if the parent is found
						// locally; otherwise it keeps entryTitle from the URI.
						entry.setTitle(parent.getTitle());
					}
					fm = ((FragmentActivity) context).getSupportFragmentManager();
					ActivityCommentDialog.newInstance(ActivityCommentDialog.CommentType.TYPE_ADD, entry)
										.show(fm, ActivityCommentDialog.class.getSimpleName());
				}
				catch (ClassCastException e) {
					AppLogger.logWarning("ICSSERVICE_CREATE_COMMENT: Can't get fragment manager");
				}
			}
			else if ("EditComment".equals(action)) {
				entry = ActivityViews.loadEntry(context, uid);
				if (entry == null) {
					entry = buildEntryFromUri(uri, uid, "reply");
				} else {
					// For a stored comment, only privacy is taken from the URI: "on" gives
					// "private", and any other value, or none, clears it to null.
					entry.setIsPrivate("on".equals(uri.getQueryParameter("isPrivate")) ? "private" : null);
				}
				
				FragmentManager fm = null;
				try {
					fm = ((FragmentActivity) context).getSupportFragmentManager();
					ActivityCommentDialog.newInstance(ActivityCommentDialog.CommentType.TYPE_EDIT, entry)
										.show(fm, ActivityCommentDialog.class.getSimpleName());
				}
				catch (ClassCastException e) {
					AppLogger.logWarning("ICSSERVICE_CREATE_COMMENT: Can't get fragment manager");
				}
			}
			else if ("CreateEntry".equals(action)) {
				intent = new Intent(context, NewEntryForm.class);
				// The container id is the same uid parameter already checked as non-empty above.
				// inReplyTo may be null and is passed through as is.
				String containerId = uri.getQueryParameter("uid");
				String inReplyTo = uri.getQueryParameter("inReplyTo");
				
				intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", containerId);
				intent.putExtra("com.ibm.lotus.connections.mobile.inReplyToExtra", inReplyTo);
			}
			else if ("CreateTodo".equals(action)) {
				intent = new Intent(context, NewTodoForm.class);
				String containerId = uri.getQueryParameter("uid");
				String inReplyTo = uri.getQueryParameter("inReplyTo");
				String communityId = uri.getQueryParameter("communityUid");
				
				intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", containerId);
				intent.putExtra("com.ibm.lotus.connections.mobile.inReplyToExtra", inReplyTo);
				intent.putExtra("com.ibm.lotus.connections.mobile.CommunityId", communityId);
			}

		}
		return intent;
	}

	/**
	 * Builds an unsaved entry from query parameters, filling gaps with fallbacks. If only uid=U is
	 * present, activityUid becomes U and inReplyTo becomes U too.
	 */
	private ActivityEntry buildEntryFromUri(Uri uri, String uid, String entryType) {
		String activityUid = uri.getQueryParameter("activityUid");
		activityUid = activityUid == null ? uid : activityUid;
		String inReplyTo = uri.getQueryParameter("inReplyTo");
		inReplyTo = inReplyTo == null ? activityUid : inReplyTo;
		String title = uri.getQueryParameter("entryTitle");
		String tags = uri.getQueryParameter("tags");
		// The description is wrapped via EntryUtils.createEncryptedText even when the parameter is
		// absent.
		EncryptedText description = EntryUtils.createEncryptedText(uri.getQueryParameter("description"));
		boolean isPrivate = "on".equals(uri.getQueryParameter("isPrivate"));
		ActivityEntry createdEntry = ActivityViews.createEntry(uid, activityUid, inReplyTo, entryType, title);
		createdEntry.setContent(description);
		createdEntry.setIsPrivate(isPrivate ? "private" : null);
		// Tags are parsed only when non-empty, so an empty "tags=" leaves the entry's tags
		// untouched.
		if (!TextUtils.isEmpty(tags)) {
			createdEntry.setTags(CategoryUtils.parseCategories(tags));
		}
		return createdEntry;
	}
	
	/**
	 * These selection getters return provider URIs as strings. The create*Intent methods below put
	 * them in the selectionExtra so the Activities screen knows which list to show.
	 */
	public static String getMyActivitiesSelection() {
		return ActivitiesProvider.MY_ACTIVITIES_URI.toString();
	}

	public static String getPublicActivitiesSelection() {
		return ActivitiesProvider.PUBLIC_ACTIVITIES_URI.toString();
	}
	
	public static String getPublicFeedSelection() {
		return ActivitiesProvider.PUBLIC_ACTIVITIES_URI.toString();
	}

	public static String getTrashSelection() {
		return ActivitiesProvider.TRASHED_ACTIVITIES_URI.toString();
	}
	
	public static String getCompletedSelection() {
		return ActivitiesProvider.COMPLETED_ACTIVITIES_URI.toString();
	}
	
	public static String getHighPrioritySelection() {
		return ActivitiesProvider.PRIORITIZED_ACTIVITIES_URI.toString();
	}

	public static String getFollowingSelection() {
		return FollowingProvider.activitiesUri.toString();
	}

	/**
	 * Each create*Intent method differs only in the selection string it attaches to the same
	 * Activities screen.
	 */
	public Intent createMyActivitiesIntent(Context context) {
		Intent intent = new Intent(context, Activities.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getMyActivitiesSelection());
		return intent;
	}
	
	public Intent createPublicActivitiesIntent(Context context) {
		Intent intent = new Intent(context, Activities.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getPublicActivitiesSelection());
		return intent;
	}
	
	public Intent createCompletedActivitiesIntent(Context context) {
		Intent intent = new Intent(context, Activities.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getCompletedSelection());
		return intent;
	}
	
	public Intent createTrashIntent(Context context) {
		Intent intent = new Intent(context, Activities.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getTrashSelection());
		return intent;
	}
	
	public Intent createHighPriorityIntent(Context context) {
		Intent intent = new Intent(context, Activities.class);
		intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getHighPrioritySelection());
	  return intent;
	}

	/**
	 * Match code 4112 opens the outline for the URI's last path segment; every other URI uses the
	 * base class behaviour.
	 */
	@Override
	public Intent createIntent(Context context, Uri uri) {
		Intent intent;
		switch (ActivitiesProvider.matchUri(uri)) {
		case 4112:
			intent = ActivitiesProvider.createOutlineIntent(context, uri.getLastPathSegment());
			break;
		default:
			intent = super.createIntent(context, uri);
		}

		return intent;
	}

	@Override
	public String getServiceName(Uri uri) {
		return "activities";
	}

	/**
	 * Several match codes share one service path, for example 16, 17, 20 and 22 all use the
	 * activities feed. Codes not listed return null.
	 */
	@Override
	public String getCacheKey(Uri uri) {
		String key;
		switch (ActivitiesProvider.matchUri(uri)) {
		case 16:
		case 17:
		case 20:
		case 22:
			key = "/service/atom2/activities";
			break;
		case 18:
			key = "/service/atom2/public";
			break;
		case 19:
			key = "/service/atom2/completed";
			break;
		case 21:
			key = "/service/atom2/trash";
			break;
		case 32:
			key = "/service/atom2/activity";
			break;
		case 34:
		case 36:
			key = "/service/atom2/descendants";
			break;
		case 35:
			key = "/service/atom2/threaded";
			break;
		case 37:
			key = "/service/atom2/todos";
			break;
		case 48:
			key = "/service/atom2/acl";
			break;
		case 4112:
		case 4129:
			key = "/service/atom2/activitynode";
			break;
		default:
			key = null;
		}
		return key;
	}

	@Override
	public ModelObject createModel(Uri uri) {
		ModelObject model;
		switch (ActivitiesProvider.matchUri(uri)) {
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
			model = new Feed<>(Activity.class);
			break;
		case 32:
		case 34:
		case 35:
		case 36:
			model = new Feed<>(ActivityEntry.class);
			break;
		case 48:
			model = new Feed<>(ActivityMember.class);
			break;
		case 4112:
			model = new Activity();
			break;
		case 4129:
			model = new ActivityEntry();
			break;
		default:
			model = null;
			if (!"content".equals(uri.getScheme())) {;
			}
		}

		return model;
	}

	@Override
	public Bundle getBundle(Uri uri, Bundle parameters) {
		// Starts from the base parameters and adds query values per match code. Codes 16 to 19 and
		// unmatched ones add nothing. Most ids come from the URI's last path segment.
		Bundle bundle = super.getBundle(uri, parameters);
		switch (ActivitiesProvider.matchUri(uri)) {
		case 16:
		case 17:
		case 18:
		case 19:
		default:
			break;
		case 20:
			// For code 20, the last path segment is sent as commUuid, along with fixed flags for
			// related, tuned-out, public and member items.
			bundle.putString("includeRelated", "yes");
			bundle.putString("tunedout", "yes");
			bundle.putString("public", "yes");
			bundle.putString("isMember", "true");
			bundle.putString("commUuid", uri.getLastPathSegment());
			break;
		case 21:
			bundle.putString("includeActivities", "only");
			break;
		case 22:
			bundle.putString("priority", "mediumOrHigh");
			break;
		case 32:
			bundle.putString("activityUuid", uri.getLastPathSegment());
			break;
		case 34:
			bundle.putString("nodeUuid", uri.getLastPathSegment());
			break;
		case 35:
			bundle.putString("activityUuid", uri.getLastPathSegment());
			bundle.putString("nodetype", "section");
			break;
		case 36:
			bundle.putString("nodeUuid", uri.getLastPathSegment());
			bundle.putString("nodetype", "activities/task");
			break;
		case 48:
			bundle.putString("activityUuid", uri.getLastPathSegment());
			break;
		case 4112:
		case 4129:
			bundle.putString("activityNodeUuid", uri.getLastPathSegment());
		}
		return bundle;
	}

	@Override
	public PagingSyncHelper createConfig(Uri uri, Bundle parameters) {
		SinceDateQuery config;
		switch (ActivitiesProvider.matchUri(uri)) {
		case 32:
		case 34:
		case 35:
		case 36:
			// The entry feeds (codes 32 and 34 to 36) are paged by "since", compared with
			// PositionComparator, and requested sorted by position ascending. Every other URI uses
			// the shorter constructor.
			config = new SinceDateQuery("since", null, false, null, null, null, PositionComparator.INSTANCE, true, null, null, null, null, "sortBy", "position", "sortOrder", "asc");
			break;
		default:
			config = new SinceDateQuery(null, false, null, null, null);
		}
		return config;
	}

	@Override
	protected void handleResult(DataService service, int id, Uri uri, Bundle parameters, ModelObject model, List<?> data) throws IOException {
		switch (ActivitiesProvider.matchUri(uri)) {
		case 4112:
			syncFollowingRecord(service, id, uri, parameters, data);
			break;
		default:
		}

		super.handleResult(service, id, uri, parameters, model, data);
		markAccessed(service, uri);
	}

	/**
	 * Does nothing when no results came back. Otherwise the first result is cast to Activity, and
	 * its following category decides whether the local record for the URI's last path segment is
	 * upserted or deleted.
	 */
	private void syncFollowingRecord(DataService service, int id, Uri uri, Bundle parameters, List<?> data) {
		if (data.size() != 0) {
			boolean followed = hasFollowingCategory((Activity) data.get(0));
			Uri uriToUpdate = Uri.withAppendedPath(FollowingProvider.activitiesUri, uri.getLastPathSegment());
			if (followed) {
				FollowingRecord record = new FollowingRecord();
				record.setId(uri.getLastPathSegment());
				// The provider client is released in the finally block even when the upsert
				// throws. A RemoteException is logged, not rethrown.
				ContentProviderClient cpClient = service.getContentResolver().acquireContentProviderClient(FollowingProvider.activitiesUri);
				try {
					upsert(uriToUpdate, record.getContentValues(), cpClient);
				}
				catch (RemoteException e) {
					AppLogger.logException(e);
				}
				finally {
					cpClient.release();
				}
			}
			else {
				service.getContentResolver().delete(uriToUpdate, null, null);
			}
		}
	}

	/**
	 * Returns true as soon as any category has the term "following". Null categories or no match
	 * give false.
	 */
	private boolean hasFollowingCategory(Activity activity) {
		if (activity.getCategories() != null) {
			Iterator<Category> iter = activity.getCategories().iterator();
			while (iter.hasNext()) {
				Category category = iter.next();
				if ("following".equals(category.getTerm())) {
					return true;
				}
			}
		}
		return false;
	}
	

	@Override
	public String resolveUri(Context context, Intent intent, Uri uri) {
		// Builds a web URL from the page name. For example, a last segment of
		// "completedActivities" gives base + "/service/html/mainpage#dashboard,completed", and
		// getIntentForUri parses that fragment back into the completed list.
		String uiPageName = uri.getLastPathSegment();
		String base = IntentUtils.buildServiceUrl(uri, intent.getData());
		return base + "/service/html/mainpage#" + mapPageToFragment(uiPageName);
	}

	/**
	 * Maps a page name to the fragment used by the web UI's main page.
	 */
	private String mapPageToFragment(String uiPageName) {
		// The dashboard names here match those handled in getIntentForUri. Any other name becomes
		// "activitypage,<name>", which that parser turns into an outline intent for <name>.
		String fragmentId;
		if (uiPageName.equals("prioritizedActivities")) {
			fragmentId = "dashboard,highpriority";
		} else if (uiPageName.equals("myActivities") || uiPageName.contains("followingActivities")) {

			fragmentId = "dashboard,myactivities";
		} else if (uiPageName.equals("publicActivities")) {
			fragmentId = "dashboard,public";
		} else if (uiPageName.equals("completedActivities")) {
			fragmentId = "dashboard,completed";
		} else if (uiPageName.equals("trashedActivities")) {
			fragmentId = "dashboard,trash";
		} else {
			fragmentId = "activitypage," + uiPageName;
		}
		return fragmentId;
	}
	
}
