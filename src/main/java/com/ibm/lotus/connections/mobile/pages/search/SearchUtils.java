/*
 * Lists the search apps a server offers, works out which app a search result came from, fills
 * search and type-ahead list rows with text and an icon, and opens a chosen legacy result by
 * routing on its scope and kind. It also builds and parses the JSON query carried in search URIs,
 * and records viewed pages into the local type-ahead history through SearchProvider. Row binding
 * flows from bindSearchResult or bindTypeAheadResult into an icon chooser that ends in
 * bindAppIcon, bindIconResource or an image loader, all writing the view's itemIcon. History flows
 * addToHistory → recordViewedItem → saveTypeAheadResult, which updates the row matching ID and
 * ITEMTYPE or inserts one. The two enums at the bottom map stored source and item-type names to
 * app names, labels and icon keys.
 */
package com.ibm.lotus.connections.mobile.pages.search;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.model.Category;
import com.ibm.lotus.connections.mobile.pages.FavoritableFragment;
import com.ibm.lotus.connections.mobile.pages.activities.ActivityViews;
import com.ibm.lotus.connections.mobile.pages.blogs.BlogFragment;
import com.ibm.lotus.connections.mobile.pages.blogs.BlogIntents;
import com.ibm.lotus.connections.mobile.pages.bookmarks.BookmarkViewHelper;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.pages.files.FileDetails;
import com.ibm.lotus.connections.mobile.pages.forums.TopicsActivity;
import com.ibm.lotus.connections.mobile.pages.homescreen.HomeScreenLinkFactory;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.pages.search.legacy.OpenFileTask;
import com.ibm.lotus.connections.mobile.pages.wikis.WikiPageFragment;
import com.ibm.lotus.connections.mobile.pages.wikis.WikisActivity;
import com.ibm.lotus.connections.mobile.providers.FileTypeIcons;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;
import com.ibm.lotus.connections.mobile.providers.SearchProvider;
import com.ibm.lotus.connections.mobile.providers.WikisProvider;
import com.ibm.lotus.connections.mobile.search.model.SearchFacet;
import com.ibm.lotus.connections.mobile.search.model.SearchResult;
import com.ibm.lotus.connections.mobile.search.model.TypeAheadResult;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.ViewTinter;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ImageDisplayListener;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.TaskExecutor;
import com.pelrara.android.common.logging.AppLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUtils {

	/**
	 * The order here sets the order of getEnabledSearchApps' result, and these names are the ones
	 * getAppFromCategories recognises when scanning category terms.
	 */
	private static final String[] SEARCH_APPS = { "activities", "blogs", "dogear", "communities", "files", "forums", "profiles", "status_updates", "wikis",
			"ideationblog" };

	/**
	 * Returns names in SEARCH_APPS order for services the config offers whose scope is available,
	 * never the ALL scope. Example: with only communities and files available and the environment
	 * flag set, the result is ["communities", "communities:bookmark", "files"].
	 */
	public static List<String> getEnabledSearchApps(final ServerConfig config) {
		final List<String> apps = new ArrayList<String>();

		for (final String searchApp : SEARCH_APPS) {
			boolean enabled = config.hasService(searchApp);

			// For status updates the service check is replaced, not combined: only the
			// "opensocial" service decides whether it is listed.
			if (searchApp == "status_updates") {
				enabled = config.hasService("opensocial");
			}

			// Skip services that are not configured, and never list the ALL scope.
			if (enabled) {
				// parseScope turns the app name into the SearchScope used both for the ALL
				// exclusion and for isScopeAvailable.
				final SearchScope scope = SearchScope.parseScope(searchApp);
				if ((scope != SearchScope.ALL) && config.isScopeAvailable(scope)) {
					apps.add(searchApp);

					// Community bookmarks are listed as a separate service on LotusLive.
					if ((scope == SearchScope.COMMUNITIES) && config.isLotusLiveEnvironment()) {
						// The extra entry goes directly after "communities", so it keeps that
						// position in the returned list.
						apps.add("communities:bookmark");
					}
				}
			}
		}

		return apps;
	}

	// Maps legacy component names to their app names.
	private static String normalizeLegacyAppName(String term) {
		String app = null;
		if (!TextUtils.isEmpty(term)) {
			term = term.toLowerCase();
			switch (term) {
			case "bookmark":
				app = "dogear";
				break;
			case "ecm_files":
				app = "files";
				break;
			case "calendar":
				app = "calendar";
				break;
			}
		}

		return app;
	}

	/**
	 * For each category term split on ":", tries in order: a legacy name in the second element, a
	 * legacy name in the first, then a case-insensitive match of any element against SEARCH_APPS.
	 * A legacy match ends the search at once. Example "dogear:bookmark" breaks with "dogear";
	 * "files:file" sets "files" at index 0 and goes on; "x:blogs" returns "blogs" at once. app is
	 * reassigned from the first element of every category, so with several categories the value
	 * left comes from the later ones.
	 */
	public static String getAppFromCategories(List<Category> components) {
		String app = null;
		if (components != null && !components.isEmpty()) {
			for (final Category component : components) {
				final String term = component.getTermAsString();
				final String[] elements = term.split(":");
				if ((elements.length > 1)) {
					// apply mapping to the 2nd element first to catch legacy
					// names (e.g. calendar)
					app = normalizeLegacyAppName(elements[1]);
					if (!TextUtils.isEmpty(app)) {
						break;
					}
				}
				// so that App:YYYYY is interpreted properly
				app = normalizeLegacyAppName(elements[0]);
				if (!TextUtils.isEmpty(app)) {
					break;
				}
				for (int i = 0; i < elements.length; i++) {
					// this should capture elements[0] if it's only one word,or either
					// the first or the last word if it's a two-word string.
					// first check our list of apps
					for (final String testApp : SEARCH_APPS) {
						if (testApp.equalsIgnoreCase(elements[i])) {
							// An app found in the last element of a multi-element term wins
							// immediately unless the term involves communities. Example
							// "communities:forums": index 0 sets "communities", index 1 then
							// overwrites it with "forums", and the loop continues.
							if ((i == elements.length - 1) && (i != 0) && !("communities".equals(testApp))
									&& !("communities".equals(elements[0]))) {
								return testApp;
							} else {
								app = testApp;
							}
						}
					}

				}
			}
		}
		return app;
	}

	/**
	 * Returns null when the result has no components, since getAppFromCategories treats null and
	 * empty alike.
	 */
	public static String getAppFromResult(final SearchResult result) {
		final List<Category> components = result.getComponents();
		return getAppFromCategories(components);
	}

	/**
	 * Prefers the alternate (web) link and falls back to the API source when the alternate is null
	 * or empty; a null result gives null.
	 */
	public static String getResultSource(final SearchResult result) {
		String source = null;
		if (result != null) {
			if (TextUtils.isEmpty(result.getAlternate())) {
				source = result.getApiSource();
			} else {
				source = result.getAlternate();
			}
		}

		return source;
	}

	/**
	 * Fills the title, content and optional top-time views of a full search row, then its icon.
	 * The title starts as the HTML-decoded result title. Content text is written only when the
	 * result has an author, so with no author itemContent keeps whatever text it already holds.
	 * getTitle, getUpdatedAsDate and the author name must be non-null on the paths that read them.
	 */
	@SuppressWarnings("deprecation")
	static void bindSearchResult(final Context context, final SearchResult result, final View view) {
		final TextView itemTitle = (TextView) view.findViewById(R.id.itemTitle);
		final TextView itemContent = (TextView) view.findViewById(R.id.itemContent);
		final TextView itemTop = (TextView) view.findViewById(R.id.itemTimeTop);
		CharSequence itemTitleText = android.text.Html.fromHtml(result.getTitle().getText());
		String itemContentText = null;
		String itemTopText = null;

		if (result.getAuthor() != null) {
			// The plural label of the result's app, such as for files, goes into the "updated in
			// …" sentence; when there is no label the sentence without a service name is used.
			final String pluralName = ServerConfig.getPluralLabel(getAppFromResult(result));
			if (!TextUtils.isEmpty(pluralName)) {
				itemContentText = context.getResources().getString(R.string.updated_content_search, pluralName,
						ConnectionsApplication.getUiConfig().formatName(result.getAuthor().getName()),
						TextFormatUtils.formatSmartDate(context, result.getUpdatedAsDate().getTime()));
			} else {
				itemContentText = context.getResources().getString(R.string.updated_content_search_no_service,
						ConnectionsApplication.getUiConfig().formatName(result.getAuthor().getName()),
						TextFormatUtils.formatSmartDate(context, result.getUpdatedAsDate().getTime()));
			}
			// For statusupdates, show status update text, and moved time info to top and left. Also,
			// made content easier to read with max lines of 3 and ellipse being END at content TextView.
			if ("status_updates".equalsIgnoreCase(getAppFromResult(result))) {
				// For status updates the author becomes the title, the decoded post text becomes
				// the content, and the relative time moves to the top view.
				itemTitleText = ConnectionsApplication.getUiConfig().formatName(result.getAuthor().getName());
				itemContentText = android.text.Html.fromHtml(result.getTitle().getText()).toString();
				itemTopText = TextFormatUtils.formatTimeAgo(context, result.getUpdatedAsDate().getTime());
				itemContent.setMaxLines(3);
				itemContent.setEllipsize(TextUtils.TruncateAt.END);
			}
		}

		if (result.getAlternate() != null) {
			if (result.getAlternate().contains("/files/")) {
				// Any alternate link containing "/files/" gets the UI config's file title
				// formatting, applied after the status-update swap, so it acts on whichever title
				// was chosen.
				itemTitleText = ConnectionsApplication.getUiConfig().formatTitle(itemTitleText.toString(), "file");
			}
		}

		itemTitle.setText(itemTitleText);

		if (itemContentText != null) {
			itemContent.setText(itemContentText);
		}
		// Visibility is set on every bind, hiding the top view when no time was chosen, and the
		// title is only set to END ellipsizing when the top line is shown.
		itemTop.setVisibility(itemTopText == null ? View.GONE : View.VISIBLE);
		if (itemTopText != null) {
			itemTitle.setEllipsize(TextUtils.TruncateAt.END);
			itemTop.setText(itemTopText);

		}
		// Icon binding comes last and only touches itemIcon, so it does not disturb the text set
		// above.
		bindResultIcon(result, view);
	}

	/**
	 * Picks an icon key for a full search result and dispatches on it. An explicit icon field
	 * wins, trimmed; otherwise a result type of "profile" or "wiki" maps to its app, and anything
	 * else falls back to the app from the categories. Profiles, status updates and communities
	 * load an image instead of a drawable; files try a MIME-based icon first.
	 */
	private static void bindResultIcon(final SearchResult result, final View view) {
		// test specific result types
		String source;

		final String type = result.getIcon();
		if (TextUtils.isEmpty(type)) {
			// no known type so infer from source
			String inferredIcon = result.getType();

			if (TextUtils.isEmpty(inferredIcon)) {
				inferredIcon = "";
			}

			// Lower-casing makes "Profile" and "profile" both map to "profiles".
			switch (inferredIcon.toLowerCase()) {
			case "profile":
				source = "profiles";
				break;
			case "wiki":
				source = "wikis";
				break;

			default:
				source = getAppFromResult(result);
				break;
			}

			// An empty key is kept rather than null, so the string switch below never sees null.
			if (TextUtils.isEmpty(source)) {
				source = "";
			}
		} else {
			source = type.trim();
		}

		switch (source) {
		case "activities":
			boolean isTodo = false;
			if (result.getComponents() != null) {
				for (final Category category : result.getComponents()) {
					if ("activities:task".equalsIgnoreCase(category.getTermAsString())) {
						isTodo = true;
						break;
					}
				}
			}

			bindAppIcon(isTodo ? "todo" : source, view);
			break;

		case "status_updates":
		case "profiles":
			// display profile photos
			if (result.getAuthor() != null) {
				// The photo is keyed by the author's user id; with no author nothing is loaded and
				// the icon view is left as it was.
				final String userId = result.getAuthor().getUserId();
				final ImageView image = (ImageView) view.findViewById(R.id.itemIcon);
				ProfileHelper.loadProfilePhoto(image, userId, new ImageDisplayListener(), true);
			}
			break;

		case "files":
			String fileName = null;
			if (result.getTitle() != null) {
				fileName = result.getTitle().getText();
			}
			if (fileName != null) {
				// The MIME type is derived from the title used as a file name, for example a title
				// ending in ".pdf"; a zero icon id means no specific icon and falls through to the
				// app icon.
				final String mimeType = LotusUtils.getMimeTypeOrDefault(fileName);
				if (mimeType != null) {
					final int resId = FileTypeIcons.getIcon(mimeType);
					if (resId != 0) {
						bindIconResource(resId, view);
						// This break leaves the whole switch, so the app icon call below is
						// skipped once a file-type icon is bound.
						break;
					}
				}
			}

			// otherwise use the app icon
			bindAppIcon(source, view);
			break;

		case "communities":
			// The community image is loaded by the result's community id into the same itemIcon
			// view.
			CommunityUtils.loadImage((ImageView) view.findViewById(R.id.itemIcon), result.getCommunityId(), null, true);
			break;

		// fall through to default app processing

		case "bookmarks":
		case "bookmark":

		case "dogear":
		case "blogs":
		case "forums":
		case "wikis":

		case "calendar":

		case "folders":
		case "todo":

		case "ideationblog":
		default:
			bindAppIcon(source, view);
			break;
		}
	}

	/**
	 * Fills a type-ahead or history row. Profile-sourced rows show the result type as subtitle and
	 * the person's photo by result id. Other rows show a "viewed/updated/created … ago" line,
	 * naming the item kind when an item type is set, and then bind an icon through
	 * bindTypeAheadIcon.
	 */
	static void bindTypeAheadResult(final Context context, final TypeAheadResult result, final View view) {
		// Title
		final TextView itemTitle = (TextView) view.findViewById(R.id.itemTitle);
		// fromResult never returns null, falling back to UNKNOWN, so the equals calls here are
		// null-free.
		final SearchItemType itemType = SearchItemType.fromResult(result);
		String resultTitle = Html.fromHtml(result.getTitle()).toString();
		if (itemType.equals(SearchItemType.FILES_FILESUMMARY) || itemType.equals(SearchItemType.FILES_FILE)) {
			resultTitle = ConnectionsApplication.getUiConfig().formatTitle(resultTitle, "file");
		}
		itemTitle.setText(resultTitle);

		// Content
		final TextView contentTop = (TextView) view.findViewById(R.id.itemContent);

		// profile if source is Profile
		if (SearchSource.PROFILE.equals(SearchSource.fromResultSource(result))) {
			final ImageView image = (ImageView) view.findViewById(R.id.itemIcon);
			contentTop.setText(result.getType());
			// display profile photos
			final String userId = result.getId();
			ProfileHelper.loadProfilePhoto(image, userId, false);

		} else {

			// choose the history message by action: 2 = created, 1 = updated, 0 = viewed
			int method = 0;
			if ("create".equalsIgnoreCase(result.getType())) {
				method = 2;
			} else if ("update".equalsIgnoreCase(result.getType())) {
				method = 1;
			} else {
				method = 0;
			}

			// The time is formatted relative to now, so getDateAsDate must be non-null for every
			// non-profile row.
			final String dateHappenedString = TextFormatUtils.formatTimeAgoAt(context, System.currentTimeMillis(), result.getDateAsDate().getTime(), false);

			String contentText;
			// With an empty item type the generic messages are used. Any other value picks the
			// label from the matched enum, and a value no constant matches resolves to UNKNOWN,
			// whose label is R.string.unknown.
			if (TextUtils.isEmpty(result.getItemType())) {
				switch (method) {
				case 1:
					contentText = context.getString(R.string.history_updated_date, dateHappenedString);
					break;
				case 2:
					contentText = context.getString(R.string.history_created_date, dateHappenedString);
					break;
				default:
					contentText = context.getString(R.string.history_viewed_date, dateHappenedString);
					break;
				}
			} else {
				switch (method) {
				case 1:
					contentText = context.getString(R.string.history_updated_item_date, context.getString(itemType.titleResId), dateHappenedString);
					break;
				case 2:
					contentText = context.getString(R.string.history_created_item_date, context.getString(itemType.titleResId), dateHappenedString);
					break;
				default:
					contentText = context.getString(R.string.history_viewed_item_date, context.getString(itemType.titleResId), dateHappenedString);
					break;
				}
			}
			contentTop.setText(contentText);

			bindTypeAheadIcon(result, view);

		}
	}

	/**
	 * Chooses a type-ahead icon. Unknown and file-related item types are decided by the result's
	 * source: an unknown source leaves the icon untouched, files get a folder icon or a MIME-based
	 * icon, and other sources use their app name. All remaining item types use their icon key. A
	 * "communities" source always loads the community image instead.
	 */
	private static void bindTypeAheadIcon(final TypeAheadResult result, final View view) {
		boolean isFile = false;
		String resourceName = "";
		final SearchItemType itemType = SearchItemType.fromResult(result);

		switch (itemType) {
		case UNKNOWN:
		case FILES_FILESUMMARY:
		case FILES_FILE:
		case FILES_FOLDER:
			final SearchSource resultSourceType = SearchSource.fromResultSource(result);
			if (SearchSource.UNKNOWN.equals(resultSourceType)) {
				// unknown source: no icon
				return;
			}
			if (SearchSource.FILES.equals(resultSourceType)) {
				// Folder item types are never files; for file types and UNKNOWN this starts as
				// true.
				isFile = !SearchItemType.FILES_FOLDER.equals(itemType);

				// if it's an unknown item, then use the url to verify.
				if (isFile && SearchItemType.UNKNOWN.equals(itemType)) {
					// An UNKNOWN item type from the files source is treated as a folder when its
					// URL contains "folder".
					isFile = !((result.getUrl() != null) && result.getUrl().contains("folder"));
				}

				if (!isFile) {
					// FILES_FOLDER has no icon key of its own, so this resolves to FOLDERS' app
					// name "folders", which bindAppIcon maps to the folder drawable.
					resourceName = SearchItemType.FILES_FOLDER.getIconKey();
					break;
				}
				final String fileName = result.getTitle();
				if (fileName != null) {
					final String mimeType = LotusUtils.getMimeTypeOrDefault(fileName);
					if (mimeType != null) {
						final int resId = FileTypeIcons.getIcon(mimeType);
						if (resId != 0) {
							bindIconResource(resId, view);
							// Returning here skips the communities check and the app icon, since a
							// specific file-type icon was found.
							return;
						}
					}
				}
			}
			// Reached for files with no MIME icon and for non-files sources; for example a BLOGS
			// source gives "blogs".
			resourceName = resultSourceType.appName;
			break;

		default:
			resourceName = itemType.getIconKey();
			break;
		}

		// Checked by the raw source string, case-insensitively, so it overrides the key chosen
		// above.
		if ("communities".equalsIgnoreCase(result.getSource())) {
			final ImageView image = (ImageView) view.findViewById(R.id.itemIcon);
			CommunityUtils.loadImage(image, result.getId(), null, true);
		} else {
			bindAppIcon(resourceName, view);
		}

	}

	/**
	 * Maps a lower-cased app or extension name to a drawable; office and text extensions share the
	 * files drawable. Any other name, including empty or null, gets the bookmark drawable, so a
	 * non-zero id always reaches bindIconResource.
	 */
	private static void bindAppIcon(final String inferredIcon, final View view) {
		final String source = (!TextUtils.isEmpty(inferredIcon)) ? inferredIcon.toLowerCase() : "";
		int resId = 0;
		switch (source) {
		case "activities":
			resId = R.drawable.apps_activities_dark;
			break;
		case "blogs":
			resId = R.drawable.apps_blogs_dark;
			break;
		case "dogear":
			resId = R.drawable.apps_bookmarks_dark;
			break;
		case "communities":
			resId = R.drawable.apps_communities_dark_lg;
			break;
		case "calendar":
			resId = R.drawable.apps_communityevents_dark_lg;
			break;
		case "files":
			resId = R.drawable.apps_files_dark;
			break;
		case "forums":
			resId = R.drawable.apps_forums_dark_lg;
			break;
		case "profiles":
			resId = R.drawable.apps_profiles_dark;
			break;
		case "wikis":
			resId = R.drawable.apps_wikis_dark_lg;
			break;
		case "rtf":
		case "txt":
		case "xls":
		case "xlsx":
		case "ppt":
		case "pptx":
		case "doc":
		case "docx":
			resId = R.drawable.apps_files_dark;
			break;
		case "ideationblog":
			resId = R.drawable.apps_ideation_dark;
			break;
		case "folders":
			resId = R.drawable.folder;
			break;
		case "todo":
			resId = R.drawable.todo;
			break;
		default:
			// File MIME types should be handled before this;
			// anything else gets the bookmark icon.
			resId = R.drawable.bookmarks;
			break;
		}
		bindIconResource(resId, view);
	}

	/**
	 * A zero id means "no icon" and leaves the image view unchanged; otherwise the view's itemIcon
	 * is set directly.
	 */
	private static void bindIconResource(final int resId, final View view) {
		if (resId != 0) {
			if (view == null) {
				AppLogger.logFiner("Cound not bind to null view.");
			}
			final ImageView image = (ImageView) view.findViewById(R.id.itemIcon);
			image.setImageResource(resId);
		}
	}

	/**
	 * Opens a legacy search result. A result without a bundle does nothing. A bundle with a
	 * library id opens FileDetails, using the result title as both the entry id and the last
	 * segment of the files URI; anything else goes to navigateToResult.
	 */
	public static void openSearchResult(final Fragment fragment, final com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult result) {
		final Bundle bundle = result.getBundle();
		if (bundle != null) {
			final String libraryId = bundle.getString("libraryId");

			if (!TextUtils.isEmpty(libraryId)) {
				final Intent intent = new Intent(fragment.getActivity(), FileDetails.class);
				final Uri uri = Uri.withAppendedPath(FilesProvider.filesUri, result.getTitle());
				intent.setData(uri);
				intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", libraryId);
				intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", result.getTitle());

				fragment.startActivity(intent);
			} else {
				navigateToResult(fragment, result);
			}

		}
	}

	/**
	 * Routes a legacy result to its screen by scope and kind. The scope is the bundle's
	 * componentType; when that is present the result's extra becomes the kind, and otherwise the
	 * extra is the scope and kind stays null. A scope or kind not handled below opens nothing.
	 * Most branches use the result title as the item id.
	 */
	public static void navigateToResult(final Fragment fragment, final com.ibm.lotus.connections.mobile.pages.search.legacy.SearchResult result) {
		String scope = result.getExtra();
		String kind = null;

		String activityId = null;
		String activityLink = null;

		String wikiLink = null;

		String link = null;

		final Bundle bundle = result.getBundle();
		if (bundle != null) {
			scope = bundle.getString("componentType");
			if (scope == null) {
				scope = result.getExtra();
			} else {
				kind = result.getExtra();
			}
		}

		if ("status_updates".equals(scope)) {
			final HomeScreenLinkFactory feed = ServerConfig.getCurrentInstance().getHomescreenFeed();
			if (feed != null) {
				Intent statusUpdateIntent;

				// With no community id the feed's launch intent is used, otherwise its new-item
				// intent; a null intent from the feed opens nothing.
				if (TextUtils.isEmpty(bundle.getString("communityId"))) {
					statusUpdateIntent = feed.createLaunchIntent(fragment.getContext(), result.getTitle());
				} else {
					statusUpdateIntent = feed.createNewIntent(fragment.getContext(), result.getTitle());
				}

				if (statusUpdateIntent != null) {
					fragment.startActivity(statusUpdateIntent);
				}
			}
		} else if ("files".equals(scope)) {
			// The title is passed to OpenFileTask as the file's id.
			new OpenFileTask(fragment.getActivity()).execute(result.getTitle());
		} else if ("profiles".equals(scope)) {
			ProfileHelper.openProfile(fragment.getActivity(), result.getTitle());

		} else if ("communities".equals(scope)) {
			// A community bookmark opens its link when there is one, otherwise falls back to
			// opening the owning community; a bookmark with neither opens nothing.
			if ("bookmark".equals(kind)) {
				if (bundle != null) {
					link = bundle.getString("link");
					if (!TextUtils.isEmpty(link)) {
						BookmarkViewHelper.openBookmarkUrl(fragment.getActivity(), link, bundle.getString("com.ibm.lotus.connections.mobile.titleExtra"),
								bundle.getString("com.ibm.lotus.connections.mobile.bookmarkIdExtra"));
					} else {
						final String communityId = bundle.getString("communityId");
						if (!TextUtils.isEmpty(communityId)) {
							CommunityUtils.openCommunity(fragment.getActivity(), communityId);
						}
					}
				}

			} else {
				CommunityUtils.openCommunity(fragment.getActivity(), result.getTitle());
			}
		} else if ("dogear".equals(scope)) {
			if (bundle != null) {
				// The target URL is the text after "url=" in globalDogearLink; a link without that
				// parameter is used whole.
				link = extractUrlParam(bundle.getString("globalDogearLink"));
				if (!TextUtils.isEmpty(link)) {
					BookmarkViewHelper.openBookmarkUrl(fragment.getActivity(), link, bundle.getString("com.ibm.lotus.connections.mobile.titleExtra"),
							bundle.getString("com.ibm.lotus.connections.mobile.entryIdExtra"));
				}
			}
		} else if ("forums".equals(scope)) {
			// No kind, or a kind equal to the scope, means the forum itself, whose topic list
			// opens from the title.
			if (TextUtils.isEmpty(kind) || scope.equals(kind)) {
				final Uri uri = Uri.withAppendedPath(ForumsProvider.topicsUri, result.getTitle());
				fragment.startActivity(new Intent(Intent.ACTION_VIEW, uri, fragment.getActivity(), TopicsActivity.class));
			} else if ("topic".equals(kind)) {
				if (bundle != null) {
					final String forumLink = bundle.getString("forumLink");
					String forumID = bundle.getString("forumID");
					if (TextUtils.isEmpty(forumID) && !TextUtils.isEmpty(forumLink)) {
						// The forum id falls back to the "id=" query value of the forum link, for
						// example "?id=abc&page=2" gives "abc".
						forumID = extractIdParam(forumLink);
					}
					if (!TextUtils.isEmpty(forumID)) {
						fragment.startActivity(ForumsProvider.getRepliesIntent(fragment.getActivity(), result.getTitle(), forumID));
					}
				}
			}
		} else if ("blogs".equals(scope)) {
			if (TextUtils.isEmpty(kind) || scope.equals(kind)) {
				if (bundle != null) {
					final String alternateLink = bundle.getString("alternateLink");
					final String communityId = bundle.getString("communityId");
					final String blogType = bundle.getString("blogType");
					// The blog key is the path part after "/blogs/"; an ideation blog is flagged
					// to the intent by its blogType.
					String blogKey = alternateLink == null ? "" : extractBlogKey(alternateLink);
					fragment.startActivity(BlogIntents.createBlogIntentForIds(fragment.getActivity(), blogKey, communityId, "ideationblog".equals(blogType)));
				}
			} else {
				if ("entry".equals(kind) || "idea".equals(kind)) {
					if (bundle != null) {
						final String blogLink = bundle.getString("blogLink");
						String blogId = bundle.getString("blogID");
						if (!TextUtils.isEmpty(blogLink)) {
							if (TextUtils.isEmpty(blogId)) {
								// The blog id falls back to the last path segment of blogLink, but
								// a post opens only when blogLink is present, even if blogID was
								// given.
								blogId = Uri.parse(blogLink).getLastPathSegment();
							}
							fragment.startActivity(BlogIntents.createBlogPostIntent(fragment.getActivity(), blogId, result.getTitle()));
						}
					}
				}
			}
		} else if ("activities".equals(scope)) {
			if (bundle != null) {
				activityLink = bundle.getString("activityLink");
				activityId = bundle.getString("activityID");
			}
			// The activity itself opens from the title; entries, emails, tasks and sections open
			// as items, keyed by activityID or else by the text after "#activitypage," in
			// activityLink.
			if (TextUtils.isEmpty(kind) || scope.equals(kind)) {
				ActivityViews.openActivity(fragment.getActivity(), result.getTitle());
			} else if ("entry".equals(kind) || "email".equals(kind)) {
				if (!TextUtils.isEmpty(activityLink) || !TextUtils.isEmpty(activityId)) {
					ActivityViews.openActivityItem(fragment, TextUtils.isEmpty(activityId) ? extractActivityId(activityLink) : activityId, result.getTitle(), result.getExtra());
				}
			} else if ("task".equals(kind)) {
				if (!TextUtils.isEmpty(activityLink) || !TextUtils.isEmpty(activityId)) {
					ActivityViews.openActivityItem(fragment, TextUtils.isEmpty(activityId) ? extractActivityId(activityLink) : activityId, result.getTitle(), result.getExtra());
				}
			} else if ("section".equals(kind)) {
				if (!TextUtils.isEmpty(activityLink) || !TextUtils.isEmpty(activityId)) {
					ActivityViews.openActivityItem(fragment, TextUtils.isEmpty(activityId) ? extractActivityId(activityLink) : activityId, result.getTitle(), result.getExtra());
				}
			}
		} else if ("wikis".equals(scope)) {
			if (bundle != null) {
				wikiLink = bundle.getString("wikiLink");
				link = bundle.getString("link");
			}
			// The wiki opens by the last path segment of link, or of alternateLink when link is
			// empty.
			if (TextUtils.isEmpty(kind) || scope.equals(kind)) {
				if (!TextUtils.isEmpty(link)) {
					final Intent intent = new Intent(fragment.getActivity(), WikisActivity.class);
					intent.setData(Uri.withAppendedPath(WikisProvider.WIKI_URI, Uri.parse(link).getLastPathSegment()));
					fragment.startActivity(intent);
				} else {
					final String alternateLink = bundle.getString("alternateLink");
					if (!TextUtils.isEmpty(alternateLink)) {
						final Intent intent = new Intent(fragment.getActivity(), WikisActivity.class);
						intent.setData(Uri.withAppendedPath(WikisProvider.WIKI_URI, Uri.parse(alternateLink).getLastPathSegment()));
						fragment.startActivity(intent);
					}
				}
			} else if ("page".equals(kind)) {
				String pageId = null;
				String wikiId = null;

				// Both ids come from the last segments of link and wikiLink; otherwise
				// alternateLink must end in <wiki>/page/<page>, so segments [..., "w1", "page",
				// "p1"] give wiki "w1" and page "p1".
				if (!TextUtils.isEmpty(wikiLink) && !TextUtils.isEmpty(link)) {
					pageId = Uri.parse(link).getLastPathSegment();
					wikiId = Uri.parse(wikiLink).getLastPathSegment();
				} else {
					final String alternateLink = bundle.getString("alternateLink");
					if (!TextUtils.isEmpty(alternateLink)) {
						final List<String> pathSegments = Uri.parse(alternateLink).getPathSegments();
						if (pathSegments.size() >= 3 && "page".equals(pathSegments.get(pathSegments.size() - 2))) {
							pageId = pathSegments.get(pathSegments.size() - 1);
							wikiId = pathSegments.get(pathSegments.size() - 3);
						}
					}
				}

				if (!TextUtils.isEmpty(pageId) && !TextUtils.isEmpty(wikiId)) {
					final Intent intent = WikisProvider.createPageIntentByLabel(fragment.getActivity(), wikiId, pageId);
					// Pass the sub-title as the title extra
					intent.putExtra(Intent.EXTRA_TITLE, result.getSubtitle());
					fragment.startActivity(intent);
				}

			} else if ("file".equals(kind)) {
				final String alternateLink = bundle.getString("alternateLink");
				if (!TextUtils.isEmpty(alternateLink)) {
					final List<String> pathSegments = Uri.parse(alternateLink).getPathSegments();
					if ((pathSegments.size() >= 4) && "page".equals(pathSegments.get(pathSegments.size() - 3))) {
						if (ServerConfig.isServerVersionAtLeast("3.5")) {
							fragment.startActivity(WikisProvider.createAttachmentIntent(fragment.getActivity(), pathSegments.get(pathSegments.size() - 4), pathSegments.get(pathSegments.size() - 2)));
						} else {
							fragment.startActivity(WikisProvider.createPageIntentByLabel(fragment.getActivity(), pathSegments.get(pathSegments.size() - 4),
									pathSegments.get(pathSegments.size() - 2)));
						}
					}
				} else if (!TextUtils.isEmpty(link)) {
					final List<String> pathSegments = Uri.parse(link).getPathSegments();
					if ((pathSegments.size() >= 4) && "page".equals(pathSegments.get(pathSegments.size() - 3))) {
						if (ServerConfig.isServerVersionAtLeast("3.5")) {
							fragment.startActivity(WikisProvider.createAttachmentIntent(fragment.getActivity(), pathSegments.get(pathSegments.size() - 4), pathSegments.get(pathSegments.size() - 2)));
						} else {
							fragment.startActivity(WikisProvider.createPageIntentByLabel(fragment.getActivity(), pathSegments.get(pathSegments.size() - 4),
									pathSegments.get(pathSegments.size() - 2)));
						}
					}
				}

			}
		}
	}

	/**
	 * Returns the path part right after the first "/blogs/", cut at the next "/"; for
	 * ".../blogs/team/entry/x" that is "team". A link without "/blogs/" gives "", and
	 * alternateLink must be non-null.
	 */
	public static String extractBlogKey(String alternateLink) {
		String blogKey = "";
		final String BLOGS = "/blogs/";
		int startIndex = alternateLink.indexOf(BLOGS);
		if (startIndex >= 0) {
			blogKey = alternateLink.substring(startIndex + BLOGS.length());
			startIndex = blogKey.indexOf("/");
			if (startIndex >= 0) {
				blogKey = blogKey.substring(0, startIndex);
			}
		}
		return blogKey;
	}

	/**
	 * Returns the text after the first "id=", cut at the next "&", or "" when "id=" is absent.
	 */
	protected static String extractIdParam(final String forumLink) {
		String forumID = "";
		final String ID = "id=";
		int startIndex = forumLink.indexOf(ID);
		if (startIndex >= 0) {
			forumID = forumLink.substring(startIndex + ID.length());
			startIndex = forumID.indexOf("&");
			if (startIndex >= 0) {
				forumID = forumID.substring(0, startIndex);
			}
		}
		return forumID;
	}

	/**
	 * Returns everything after the first "url=", not decoded and not cut at "&"; a null or empty
	 * link, or one without "url=", comes back unchanged.
	 */
	public static String extractUrlParam(String link) {
		if (!TextUtils.isEmpty(link)) {
			final String MATCH = "url=";
			final int startIndex = link.indexOf(MATCH);
			if (startIndex >= 0) {
				link = link.substring(startIndex + MATCH.length());
			}
		}
		return link;
	}

	/**
	 * Returns everything after "#activitypage,", or "" when the marker is absent.
	 */
	protected static String extractActivityId(final String activityLink) {
		String activityID = "";
		String MATCH = "#activitypage,";
		int startIndex = activityLink.indexOf(MATCH);
		if (startIndex >= 0) {
			activityID = activityLink.substring(startIndex + MATCH.length());
		}
		return activityID;
	}

	/**
	 * Turns a plain query into a prefix search. The query is trimmed; any character other than
	 * letters, digits, "*" and, when allowed, space characters returns the trimmed query
	 * untouched, as does a query already ending in "*". Without allowSpaces "foo" becomes "foo*".
	 * With allowSpaces, "foo" becomes "(foo OR foo*)" and "foo bar baz" becomes "foo (bar OR baz
	 * OR baz*)". Null stays null and blank input gives "".
	 */
	public static String toPrefixQuery(String rawQuery, boolean allowSpaces) {
		if (rawQuery != null) {
			rawQuery = rawQuery.trim();
			if (!TextUtils.isEmpty(rawQuery)) {
				// disallow certain characters
				boolean containsSpaces = false;
				for (int i = 0; i < rawQuery.length(); i++) {
					final Character c = rawQuery.charAt(i);

					if (!(Character.isLetterOrDigit(c) || ('*' == c))) {
						// isSpaceChar is false for tabs, so a tab returns the query as typed even
						// when spaces are allowed.
						if ((Character.isSpaceChar(c)) && allowSpaces) {
							containsSpaces = true;
						} else {
							return rawQuery;
						}
					}
				}
				if (!rawQuery.endsWith("*")) {
					if (allowSpaces) {
						if (containsSpaces) {
							String split[] = rawQuery.split("\\s+");
							if (split.length > 1) {
								String wildCardSearch = split[0] + " (";
								for (int i = 1; i < split.length; i++) {
									wildCardSearch = wildCardSearch + split[i] + " OR ";
								}
								wildCardSearch = wildCardSearch + split[split.length - 1] + "*)";
								return wildCardSearch;
							} else {
								// Reached when a space character such as a no-break space, which
								// "\\s+" does not split on, leaves a single piece.
								return "(" + rawQuery + " OR " + rawQuery + "*)";
							}
						} else
							return "(" + rawQuery + " OR " + rawQuery + "*)";
					} else {
						return rawQuery + "*";
					}
				}
			}
		}
		return rawQuery;
	}

	/**
	 * Same as toPrefixQuery with spaces allowed.
	 */
	public static String toWildcardQuery(final String rawQuery) {
		return toPrefixQuery(rawQuery, true);
	}

	/**
	 * Escapes a string for use as an SQL literal.
	 */
	public static String escapeSql(final String s) {
		// The result already includes the surrounding single quotes, so it goes into SQL as-is,
		// not inside further quotes.
		return DatabaseUtils.sqlEscapeString(s);
	}

	/**
	 * Returns 0 when the pair has no dedicated icon; a "bookmark" type wins whatever the source.
	 */
	public static int getIconForType(final String source, final String type) {
		if ("bookmark".equals(type)) {
			return R.drawable.bookmarks;
		} else if ("forums".equals(source) && "topic".equals(type)) {
			return R.drawable.topic;
		}

		return 0;
	}

	public static int getIconOrDefault(final String source, final String type) {
		final int icon = getIconForType(source, type);
		// Falls back to the source's app icon, which can itself be 0 for an unlisted source.
		return (icon > 0) ? icon : getAppIcon(source);
	}

	/**
	 * Resolution order: blogType (ideation blogs get the vote icon, community blogs the blogs
	 * icon), then leafType combined with the scope, then the scope's app icon. May still return 0
	 * for an unlisted scope.
	 */
	public static int getIconFromBundle(final String scope, final Bundle bundle) {
		int iconRes = 0;
		if (bundle != null) {
			final String blogType = bundle.getString("blogType");
			if (!TextUtils.isEmpty(blogType)) {
				if ("ideationblog".equals(blogType)) {
					iconRes = R.drawable.vote;
				} else if ("communityblog".equals(blogType)) {
					iconRes = R.drawable.blogs;
				}
			}
			if (iconRes == 0) {
				final String leafType = bundle.getString("leafType");
				if (!TextUtils.isEmpty(leafType)) {
					iconRes = getIconOrDefault(scope, leafType);
				}
			}
		}

		if (iconRes == 0) {
			iconRes = getAppIcon(scope);
		}

		return iconRes;
	}

	/**
	 * Unlisted scopes, including null, give 0; "topic" is accepted here as a scope.
	 */
	public static int getAppIcon(final String scope) {
		int iconRes = 0;
		if ("activities".equals(scope)) {
			iconRes = R.drawable.activities;
		} else if ("blogs".equals(scope)) {
			iconRes = R.drawable.blogs;
		} else if ("dogear".equals(scope)) {
			iconRes = R.drawable.bookmarks;
		} else if ("files".equals(scope)) {
			iconRes = R.drawable.files;
		} else if ("forums".equals(scope)) {
			iconRes = R.drawable.forums;
		} else if ("topic".equals(scope)) {
			iconRes = R.drawable.topic;
		} else if ("communities".equals(scope)) {
			iconRes = R.drawable.communities;
		} else if ("profiles".equals(scope)) {
			iconRes = R.drawable.no_photo_person_32;
		} else if ("wikis".equals(scope)) {
			iconRes = R.drawable.wiki;
		} else if ("status_updates".equals(scope)) {
			iconRes = R.drawable.statusupdates32;
		}
		return iconRes;
	}

	public static String normalizeItemType(String type) {
		if ("todo".equals(type)) {
			type = "task";
		} else if ("message".equals(type)) {
			type = "email";
		} else if ("section".equals(type)) {
			type = "section";
		} else if ("entry".equals(type)) {
			type = "entry";
		} else if ("reply".equals(type)) {
			type = "entry";
		}

		return type;
	}

	/**
	 * Null when the menu is null or has no search item.
	 */
	public static MenuItem findSearchMenuItem(final Menu menu) {
		if (menu != null) {
			return menu.findItem(R.id.menu_search);
		} else {
			return null;
		}
	}

	public static MenuItem findPickerSearchMenuItem(final Menu menu) {
		if (menu != null) {
			return menu.findItem(R.id.menu_picker_search);
		} else {
			return null;
		}
	}

	/**
	 * Takes the SearchView from the menu item's action view, tints it, turns every TextView inside
	 * it white and blocks the text-selection toolbar on its input field. A null menu item gives a
	 * null view, which the two local helpers ignore.
	 */
	public static SearchView setupSearchView(final Context context, final MenuItem searchMenuItem) {
		SearchView searchView = null;
		if (searchMenuItem != null) {
			searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
		}

		ViewTinter.tintSearchView(context, searchView);

		// Apply white text
		applyWhiteText(searchView);
		disableSelectionActionMode(searchView);

		return searchView;
	}

	/**
	 * Walks the view tree depth-first; TextViews, including the EditText inside a SearchView, are
	 * recoloured and tinted, and other non-group views are skipped.
	 */
	private static void applyWhiteText(final View v) {
		if (v != null) {
			if (v instanceof TextView) {
				((TextView) v).setTextColor(Color.WHITE);
				ViewTinter.tintTextView((TextView) v);
			} else if (v instanceof ViewGroup) {
				final ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					final View child = vg.getChildAt(i);
					applyWhiteText(child);
				}
			}
		}
	}

	/**
	 * onCreateActionMode returning false stops the selection action mode from starting, so the
	 * query field shows no cut/copy/paste bar.
	 */
	private static void disableSelectionActionMode(final SearchView searchView) {
		if (searchView != null) {
			final View searchEdit = searchView.findViewById(R.id.search_src_text);
			if ((searchEdit != null) && (searchEdit instanceof EditText)) {
				final EditText editText = (EditText) searchEdit;
				editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

					@Override
					public boolean onCreateActionMode(ActionMode mode, Menu menu) {
						return false;
					}

					@Override
					public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
						return false;
					}

					@Override
					public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
						return false;
					}

					@Override
					public void onDestroyActionMode(ActionMode mode) {

					}
				});
			}
		}
	}

	/**
	 * Whether the facet is a tag facet.
	 */
	public static boolean isTagFacet(final SearchFacet facet) {
		// Compared case-insensitively, so "tag" and "TAG" also count.
		return "Tag".equalsIgnoreCase(facet.getType());
	}

	/**
	 * Bad input is only logged; "#" is still prepended, so "#news" becomes "##news".
	 */
	public static String toHashTag(final String tag) {
		final boolean wellFormed = !TextUtils.isEmpty(tag);

		// a null tag or one already starting with "#" is a logical error
		if (!wellFormed || tag.startsWith("#")) {
			AppLogger.logFiner("Invalid tag name '%s'.", wellFormed ? tag : "<NULL>");
		}

		final StringBuilder sb = new StringBuilder(tag);
		sb.insert(0, "#"); // always prepend #

		return sb.toString();
	}

	/**
	 * Records the page a fragment shows as a "Viewed" history row. Skips when there is no server
	 * config, when content search is enabled, or when the page has no web URL. The id must be a
	 * GUID from the page URI (or the blog entry id or wiki page URI), or else a wiki-style id from
	 * the URI joined with the URL's last segment. The source is the authority's last dot-part, for
	 * example ".files" gives FILES. Runs synchronized on the class.
	 */
	public static synchronized void addToHistory(FavoritableFragment pageFragment, String resultId) {
		ServerConfig serverConfig = ServerConfig.getCurrentInstance();
		if (serverConfig == null || serverConfig.isContentSearchEnabled()) {
			return;
		}
		Uri pageUri = pageFragment.getPageUri();
		Uri intentUri = null;
		String id = getItemIdFromPath(pageUri);
		String intentUrl = IntentUtils.resolveContentUrl(pageFragment.getActivity(), pageFragment.getPageIntent(), pageFragment.getPageUri());
		if (!TextUtils.isEmpty(intentUrl)) {
			intentUri = Uri.parse(intentUrl);
		}
		// A page without a web URL is not recorded: a history row without a URL opens as a person.
		if (intentUri == null) {
			return;
		}

		if (id == null) {
			if (pageFragment instanceof BlogFragment) {
				id = ((BlogFragment) pageFragment).getEntryId();
			} else if (pageFragment instanceof WikiPageFragment) {
				// The wiki id is taken from the page URI the fragment builds on an empty base.
				id = getItemIdFromPath(((WikiPageFragment) pageFragment).buildPageUri(Uri.parse("")));
			}
		}
		if (!isGuid(id)) {
			final String suffix = getTrailingIdFromUri(pageUri);
			if (!isWikiGuid(suffix)) {
				return;
			} else {
				// The wiki-style id and the URL's last path segment are concatenated with no
				// separator.
				id = suffix + intentUri.getLastPathSegment();
			}
		}

		int indexDelim = pageUri.getAuthority().lastIndexOf(".");
		String sourceId = pageUri.getAuthority().substring(indexDelim + 1);
		SearchSource origin = SearchSource.fromSourceName(sourceId);
		if (origin == null) {
			origin = SearchSource.UNKNOWN;
		}

		// The first enum constant with this source is chosen, so FILES gives FILES_FILE and WIKIS
		// gives WIKIS_LIBRARY. PROFILE and UNKNOWN have no item type, so their pages are not
		// recorded.
		SearchItemType itemType = SearchItemType.UNKNOWN;
		for (SearchItemType testType : SearchItemType.values()) {
			if (origin.equals(testType.getSourceType())) {
				itemType = testType;
				break;
			}
		}
		if (itemType == SearchItemType.UNKNOWN) {
			AppLogger.logFiner("Tried to add unknown history item to the local history.");
			return;
		}

		final String itemId;
		// A wiki URL ending in page/<x> is stored as WIKIS_PAGE, and <x> is used instead of
		// resultId.
		if(origin.equals(SearchSource.WIKIS) && intentUri.getPathSegments().size() >= 2 && intentUri.getPathSegments().get((intentUri.getPathSegments().size() -2)).equalsIgnoreCase("page")){
			itemId = intentUri.getPathSegments().get((intentUri.getPathSegments().size() - 1));
			itemType = SearchItemType.WIKIS_PAGE;
		} else {
			itemId = resultId;
		}

		if (!TextUtils.isEmpty(itemId)) {
			// itemId fills the title argument, so the history row's title is resultId or the wiki
			// page segment.
			recordViewedItem(id, "Viewed", itemType.itemTypeName, intentUri.toString(), itemId, origin.getSourceName(), new Date());
		}
	}

	/**
	 * Saves on TaskExecutor, so the caller returns before the row is written.
	 */
	public static void recordViewedItem(final String id, final String type, final String itemType, final String url, final String title, final String source, final Object dateObj) {
		saveTypeAheadResult(id, type, itemType, url, title, source, dateObj, false);
	}

	/**
	 * Builds a TypeAheadResult and writes it into SearchProvider's type-ahead table, updating the
	 * row whose ID and ITEMTYPE match or inserting a new one. A String date is stored as given, a
	 * Date through setDateAsDate, and any other date object leaves the date unset. When
	 * synchronous is true the write runs on the calling thread.
	 */
	public static void saveTypeAheadResult(final String id, final String type, final String itemType, final String url, final String title, final String source,
			final Object dateObj, final boolean synchronous) {
		final Runnable saveRunnable = new Runnable() {
			@Override
			public void run() {
				final TypeAheadResult result = new TypeAheadResult();
				result.setTitle(title);
				result.setUrl(url);
				result.setType(type);
				result.setItemType(itemType);
				result.setSource(source);

				if (dateObj instanceof String) {
					result.setDate((String) dateObj);
				} else if (dateObj instanceof Date) {
					result.setDateAsDate((Date) dateObj);
				}
				result.setId(id);

				// First, see if the type-ahead result exists in local db
				final ContentResolver cr = ConnectionsApplication.getAppContext().getContentResolver();
				final Uri uri = SearchProvider.typeaheadUri;
				final String selection = "ID = ? AND ITEMTYPE = ?";
				final String[] selectionArgs = new String[] { id, itemType };
				Cursor checkCursor = null;
				try {
					checkCursor = cr.query(uri, null, selection, selectionArgs, null);

					// A cursor with at least one row means the pair already exists, so the update
					// rewrites every matching row with the new values.
					if (checkCursor != null && checkCursor.moveToFirst()) {
						// item exists in the db, so just update
						cr.update(uri, result.getContentValues(), selection, selectionArgs);
					} else {
						// item does not exist in db, so insert
						cr.insert(uri, result.getContentValues());
					}
				} finally {
					// Closed in finally so the cursor is released even when update or insert
					// throws.
					if (checkCursor != null) {
						checkCursor.close();
					}
				}
			}
		};

		if (synchronous) {
			saveRunnable.run();
		} else {
			TaskExecutor.execute(saveRunnable);
		}
	}

	/**
	 * True only when the whole string is a hyphenated 8-4-4-4-12 hex GUID; null and empty give
	 * false.
	 */
	public static boolean isGuid(String s) {
		if (!TextUtils.isEmpty(s) && (s.matches("[a-fA-F0-9]{8}\\-[a-fA-F0-9]{4}\\-[a-fA-F0-9]{4}\\-[a-fA-F0-9]{4}\\-[a-fA-F0-9]{12}"))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the GUID from the last path segment that contains one, or null when none does.
	 * Splitting a segment on the GUID pattern shows where it sits: "abc<G>" splits to ["abc"] and
	 * is cut to <G>; "<G>abc" or "abc<G>def" splits to two parts and keeps the 36 characters after
	 * the first; a bare "<G>" splits to nothing and is kept whole. A segment without a GUID splits
	 * to one full-length part and takes the previous value.
	 */
	public static String getItemIdFromPath(Uri uri) {
		String toMatch = null;
		if (uri != null) {
			List<String> path = uri.getPathSegments();
			// For a wiki sitemap the first segment is returned,
			// otherwise the last one.
			boolean isWiki = (uri.getAuthority() != null && uri.getAuthority().endsWith(".wikis"));
			boolean wikiSitemap = (isWiki && path.contains("sitemap") && !path.contains("@root"));
			for (String pathSegment : path) {
				String[] guids = pathSegment.split("[a-fA-F0-9]{8}\\-[a-fA-F0-9]{4}\\-[a-fA-F0-9]{4}\\-[a-fA-F0-9]{4}\\-[a-fA-F0-9]{12}");
				if (guids != null && guids.length != 0) {
					// text around a single guid: cut the text away
					if (guids.length == 1 && guids[0].length() != pathSegment.length()) {
						int indexGuid = pathSegment.indexOf(guids[0]);
						if (indexGuid == 0) {
							pathSegment = pathSegment.substring(guids[0].length());
						} else {
							pathSegment = pathSegment.substring(0, indexGuid);
						}
					} else if (guids.length == 2) {
						// take the 36-character guid after the leading part
						pathSegment = pathSegment.substring(guids[0].length(), guids[0].length() + 36);
					} else {
						pathSegment = toMatch;
					}
				}
				// On a wiki sitemap this returns the first GUID found rather than the last.
				if (pathSegment != null && wikiSitemap) {
					return pathSegment;
				}
				toMatch = pathSegment;
			}
		}

		return toMatch;
	}

	/**
	 * True only for the whole-string form "W" + 12 hex, then "_" + 4 hex, "_" + 4 hex and "_" + 12
	 * hex.
	 */
	public static boolean isWikiGuid(String s) {
		if (TextUtils.isEmpty(s)) {
			return false;
		} else if (s.matches("[W]{1}[a-fA-F0-9]{12}\\_[a-fA-F0-9]{4}\\_[a-fA-F0-9]{4}\\_[a-fA-F0-9]{12}")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Searches the full URI text for one wiki-style id and returns it whether it sits at the end,
	 * the start or between two parts. No match, or more than one, gives null.
	 */
	public static String getTrailingIdFromUri(Uri uri) {
		String toMatch = null;
		if (uri != null) {
			String sUri = uri.toString();
			String[] guids = sUri.split("[W]{1}[a-fA-F0-9]{12}\\_[a-fA-F0-9]{4}\\_[a-fA-F0-9]{4}\\_[a-fA-F0-9]{12}");
			if (guids.length == 1 && guids[0].length() != sUri.length()) {
				// guid at the end, chop front.
				toMatch = sUri.substring(guids[0].length());
			} else if (guids.length == 2) {
				// guid between two parts
				toMatch = sUri.substring(guids[0].length(), sUri.indexOf(guids[1], guids[0].length()));
			}
		}

		return toMatch;
	}

	/**
	 * Builds {"searchQuery": …, "searchConstraints": […]}, where each facet becomes a category
	 * constraint holding its id and is added as a JSON string, not a nested object.
	 * getConstraintValues reparses those strings later. Returns null if JSON building fails.
	 */
	public static String buildSearchJson(String queryString, List<SearchFacet> facets) {
		JSONObject json = new JSONObject();
		try {
			json.put("searchQuery", queryString);
			JSONArray array = new JSONArray();
			if (facets != null && !facets.isEmpty()) {
				JSONObject category;
				JSONArray values;
				for (SearchFacet f : facets) {
					category = new JSONObject();
					category.put("type", "category");
					values = new JSONArray();
					values.put(f.getId());
					category.put("values", values);
					array.put(category.toString());
				}
			}
			json.put("searchConstraints", array);
		} catch (JSONException e) {
			AppLogger.logFineThrowable(e);
			return null;
		}

		return json.toString();
	}

	/**
	 * Reads scope and query from a search URI: normally the last segment is the JSON query and the
	 * one before it the scope. When SearchProvider matches the URI as 291, both sit one segment
	 * further back. A URI with no segments gives an empty bundle; unparseable JSON leaves only
	 * searchScope set.
	 */
	public static Bundle parseSearchUri(final Uri uri) {
		final Bundle bundle = new Bundle();
		Bundle searchBundle = null;
		final List<String> segments = uri.getPathSegments();

		if (!segments.isEmpty()) {
			// start from the second-to-last segment
			int i = segments.size() - 2;

			switch (SearchProvider.matchUri(uri)) {
			case 291:
				// one more segment back for this match
				i--;
				break;

			default:
				break;
			}

			searchBundle = parseSearchJson(segments.get(i + 1));
			bundle.putString("searchScope", segments.get(i));
		}

		if (searchBundle != null) {
			bundle.putString("searchQuery", searchBundle.getString("searchQuery"));
			bundle.putStringArrayList("searchConstraints", searchBundle.getStringArrayList("searchConstraints"));
		}

		return bundle;
	}

	/**
	 * Returns null, after logging, when the text is not a JSON object or lacks searchQuery or
	 * searchConstraints; constraints come back as their raw JSON strings.
	 */
	public static Bundle parseSearchJson(final String rawQuery) {
		Bundle bundle = null;

		try {
			final JSONObject object = new JSONObject(rawQuery);
			bundle = new Bundle();
			bundle.putString("searchQuery", object.getString("searchQuery"));
			final JSONArray constraints = object.getJSONArray("searchConstraints");
			final ArrayList<String> strings = new ArrayList<>();
			for (int i = 0; i < constraints.length(); i++) {
				strings.add(constraints.getString(i));
			}
			bundle.putStringArrayList("searchConstraints", strings);
		} catch (final JSONException e) {
			AppLogger.logFineThrowable(e);
			bundle = null;
		}

		return bundle;
	}

	/**
	 * Flattens the "values" arrays of every constraint in the URI's query into one list, in order,
	 * so facets A and B built by buildSearchJson give [idA, idB]. A malformed constraint is logged
	 * and skipped without dropping the others.
	 */
	public static List<String> getConstraintValues(final Uri uri) {
		final Bundle bundle = parseSearchUri(uri);
		final ArrayList<String> constraints = bundle.getStringArrayList("searchConstraints");
		final List<String> values = new ArrayList<String>();

		if (constraints != null) {
			for (final String strValues : constraints) {
				try {
					final JSONObject json = new JSONObject(strValues);
					final JSONArray constraintValues = json.getJSONArray("values");
					for (int i = 0; i < constraintValues.length(); i++) {
						final String val = constraintValues.getString(i);
						values.add(val);
					}
				} catch (final JSONException e) {
					AppLogger.logFineThrowable(e);
				}
			}
		}
		return values;
	}

	/**
	 * Changes the given object in place and returns it: clears URL and item type, turns a null
	 * type into "", marks the source as PROFILES and dates it now. The profile source sends it
	 * down bindTypeAheadResult's profile branch, which shows the type as subtitle and the photo by
	 * id.
	 */
	public static TypeAheadResult prepareHistoryResult(final TypeAheadResult taResult) {
		taResult.setUrl("");
		String type = taResult.getType();
		if (type == null) {
			type = "";
		}
		taResult.setType(type);
		taResult.setSource(SearchSource.PROFILE.getSourceName());
		taResult.setItemType("");
		final Date genesis = new Date();
		taResult.setDateAsDate(genesis);

		return taResult;
	}

	/**
	 * Pairs the source name stored with type-ahead rows, matched case-insensitively, with the app
	 * name used for icons. UNKNOWN has an empty name and no app name, and first match in
	 * declaration order wins.
	 */
	public enum SearchSource {
		COMMUNITIES("COMMUNITIES", "communities"), FILES("FILES", "files"), FOLDERS("FOLDERS", "folders"), ECM("ECM", "ecm_files"), BLOGS("BLOGS", "blogs"), WIKIS(
				"WIKIS", "wikis"), ACTIVITIES("ACTIVITIES", "activities"), FORUMS("FORUMS", "forums"), CALENDAR("CALENDAR", "calendar"), IDEATIONBLOG(
				"IDEATIONBLOG", "ideationblog"), BOOKMARKS("BOOKMARKS", "dogear"), PROFILE("PROFILES", "profiles"), UNKNOWN;

		private String sourceName;
		private String appName;

		SearchSource() {
			this("");
		}

		SearchSource(final String name) {
			this(name, null);
		}

		SearchSource(final String name, final String app) {
			this.sourceName = name;
			this.appName = app;
		}

		public static SearchSource fromResultSource(final TypeAheadResult taResult) {
			for (final SearchSource testSource : SearchSource.values()) {
				// A null source never matches, so it resolves to UNKNOWN.
				if (testSource.sourceName.equalsIgnoreCase(taResult.getSource())) {
					return testSource;
				}
			}
			return UNKNOWN;
		}

		public static SearchSource fromSourceName(final String sourceName) {
			for (final SearchSource testSource : SearchSource.values()) {
				if (testSource.sourceName.equalsIgnoreCase(sourceName)) {
					return testSource;
				}
			}
			return UNKNOWN;
		}

		public String getSourceName() {
			return sourceName;
		}

		public String getAppName() {
			return appName;
		}
	}

	/**
	 * Each constant joins a source, the ITEMTYPE name stored with history rows, the label used in
	 * history messages and an optional icon key. Declaration order matters: addToHistory takes the
	 * first constant for a source.
	 */
	public enum SearchItemType {
		COMMUNITIES_COMMUNITY(SearchSource.COMMUNITIES, "COMMUNITIES_COMMUNITY", R.string.community), FILES_FILE(SearchSource.FILES, "FILES_FILE", R.string.file), FILES_FILESUMMARY(
				SearchSource.FILES, "FILES_FILESUMMARY", R.string.file), FILES_FOLDER(SearchSource.FOLDERS, "FILES_FOLDER", R.string.files_folder), ECM_LIBRARY(SearchSource.ECM,
				"ECM_LIBRARY", R.string.doc_library), ECM_FILESUMMARY(SearchSource.ECM, "ECM_FILESUMMARY", R.string.file), BLOGS_BLOG(SearchSource.BLOGS, "BLOGS_BLOG",
				R.string.blog), BLOGS_ENTRY(SearchSource.BLOGS, "BLOGS_ENTRY", R.string.blog_post), WIKIS_LIBRARY(SearchSource.WIKIS, "WIKIS_LIBRARY", R.string.wikis), WIKIS_PAGE(
				SearchSource.WIKIS, "WIKIS_PAGE", R.string.wiki), ACTIVITIES_SECTION(SearchSource.ACTIVITIES, "ACTIVITIES_SECTION", R.string.activity), ACTIVITIES_ACTIVITY(
				SearchSource.ACTIVITIES, "ACTIVITIES_ACTIVITY", R.string.activity), ACTIVITIES_ENTRY(SearchSource.ACTIVITIES, "ACTIVITIES_ENTRY", R.string.activity), ACTIVITIES_TODO(
				SearchSource.ACTIVITIES, "ACTIVITIES_TODO", R.string.activity, "todo"), FORUMS_FORUM(SearchSource.FORUMS, "FORUMS_FORUM", R.string.forum), FORUMS_TOPIC(
				SearchSource.FORUMS, "FORUMS_TOPIC", R.string.topic), CALENDAR_ENTRY(SearchSource.CALENDAR, "CALENDAR_ENTRY", R.string.events), IDEATIONBLOG_IDEATIONBLOG(
				SearchSource.IDEATIONBLOG, "IDEATIONBLOG_IDEATIONBLOG", R.string.ideation_blog), IDEATIONBLOG_IDEA(SearchSource.IDEATIONBLOG, "IDEATIONBLOG_IDEA",
				R.string.ideation_blog), BOOKMARKS_BOOKMARK(SearchSource.BOOKMARKS, "BOOKMARKS_BOOKMARK", R.string.bookmark), UNKNOWN(null, "", R.string.unknown);

		private SearchSource sourceType;
		private String itemTypeName;
		private int titleResId;
		private String iconKey;

		private SearchItemType(final SearchSource sourceType, final String typeName, final @StringRes int titleResId) {
			this(sourceType, typeName, titleResId, null);
		}

		private SearchItemType(final SearchSource sourceType, final String typeName, final @StringRes int titleResId, final String key) {
			this.sourceType = sourceType;
			this.itemTypeName = typeName;
			this.titleResId = titleResId;
			this.iconKey = key;
		}

		public SearchSource getSourceType() {
			return sourceType;
		}

		public String getIconKey() {
			// UNKNOWN has no source, so this is only meant for the other constants.
			return iconKey == null ? getSourceType().getAppName() : iconKey;
		}

		public String getItemTypeName() {
			return itemTypeName;
		}

		/**
		 * Compared case-insensitively; a null item type matches nothing and gives UNKNOWN, and an
		 * empty one matches UNKNOWN's empty name.
		 */
		public static SearchItemType fromResult(final TypeAheadResult taResult) {
			for (final SearchItemType testType : SearchItemType.values()) {
				if (testType.itemTypeName.equalsIgnoreCase(taResult.getItemType())) {
					return testType;
				}
			}
			return UNKNOWN;
		}
	}
}
