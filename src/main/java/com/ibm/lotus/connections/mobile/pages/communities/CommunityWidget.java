/*
 * Models one tool widget attached to a community and turns it into a title, a web address and an
 * Intent that opens the matching screen, all keyed by the widget's definition id string. The
 * static checks decide which ids are shown: isKnownType tests the fixed id list, isEnabled asks
 * the current ServerConfig for the backing service, and isAvailable combines them with a
 * capability check for some ids. An instance wraps a Context and a WidgetInstance. getTitle,
 * getUrl and createIntent each switch on getDefIdRef, and instances sort by their computed title.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.WidgetInstance;
import com.ibm.lotus.connections.mobile.pages.blogs.BlogIntents;
import com.ibm.lotus.connections.mobile.providers.MediaGalleryProvider;
import com.ibm.lotus.connections.mobile.providers.WikisProvider;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;
import com.ibm.lotus.connections.mobile.services.SurveysDataHandler;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.ArrayList;
import java.util.List;

public class CommunityWidget implements Comparable {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor Ltd. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.";
	
	/**
	 * Exact, case-sensitive definition ids that have a dedicated branch in createIntent; every one
	 * of the thirteen entries has its own case there, so only ids outside this list reach the web
	 * fallback.
	 */
	static final List<String> KNOWN_TYPES = new ArrayList<String>();
	
	static {
		KNOWN_TYPES.add("Activities");
		KNOWN_TYPES.add("Blog");
		KNOWN_TYPES.add("IdeationBlog");
		KNOWN_TYPES.add("Bookmarks");
		KNOWN_TYPES.add("Forum");
		KNOWN_TYPES.add("Feeds");
		KNOWN_TYPES.add("Files");
		KNOWN_TYPES.add("MediaGallery");
		KNOWN_TYPES.add("Wiki");
		KNOWN_TYPES.add("Calendar");
		KNOWN_TYPES.add("CustomLibrary");
		KNOWN_TYPES.add("Surveys");
		KNOWN_TYPES.add("Library");		
	}
	
	/**
	 * Casts the argument, so comparing against anything that is not a CommunityWidget throws
	 * ClassCastException; ordering is by the localized title from getTitle, not by id.
	 */
	@Override
	public int compareTo(Object o) {
		return compareByTitle((CommunityWidget) o);
	}

	public static boolean isKnownType(String id) {
		return KNOWN_TYPES.contains(id);
	}
	
	/**
	 * Returns true for any id without a case here, such as "Feeds", "Calendar" or "MediaGallery",
	 * so those are never hidden by a missing service. "Blog" and "IdeationBlog" share the "blogs"
	 * service, and "Bookmarks" maps to the "dogear" service key. Switching on a null string throws
	 * NullPointerException.
	 */
	public static boolean isEnabled(String id) {
		switch (id) {
		case "Activities":
			return ServerConfig.getCurrentInstance().hasService("activities");
		case "Blog":
		case "IdeationBlog":
			return ServerConfig.getCurrentInstance().hasService("blogs");
		case "Bookmarks":
			return ServerConfig.getCurrentInstance().hasService("dogear");
		case "Forum":
			return ServerConfig.getCurrentInstance().hasService("forums");
		case "Files":
			return ServerConfig.getCurrentInstance().hasService("files");
		case "Wiki":
			return ServerConfig.getCurrentInstance().hasService("wikis");
		case "Surveys":
			return ServerConfig.getCurrentInstance().hasService("surveys");
		}
		return true;
	}
	
	/**
	 * "Bookmarks", "MediaGallery", "CustomLibrary" and "Library" skip the isEnabled service test
	 * and depend only on ServerConfig capability 10. Every other id needs both list membership and
	 * isEnabled, so an id such as "Foo" is false whatever the server reports.
	 */
	public static boolean isAvailable(String id) {
		switch (id) {
		case "Bookmarks":
		case "MediaGallery":
		case "CustomLibrary":
		case "Library":
			return isKnownType(id) && 
					ServerConfig.getCurrentInstance().hasCapability(10);
		default:
			return isKnownType(id) && isEnabled(id);
		}
	}
	
	Context context;
	
	WidgetInstance widgetInstance;
	
	public CommunityWidget(Context context, WidgetInstance item) {
		this.context = context;
		this.widgetInstance = item;
	}

	/**
	 * Service-backed ids take the server's configured label, singular for blogs and wikis. Feeds,
	 * ideation blog, media gallery and calendar use app string resources, with "Calendar" shown as
	 * the events string.
	 */
	public String getTitle() {
		String title = "";
		switch (widgetInstance.getDefIdRef()) {
		case "Activities":
			title = ServerConfig.getCurrentInstance().getServiceLabel("activities");
			break;
		case "Blog":
			title = ServerConfig.getCurrentInstance().getServiceLabelSingular("blogs");
			break;
		case "Forum":
			title = ServerConfig.getCurrentInstance().getServiceLabel("forums");
			break;
		case "Bookmarks":
			title = ServerConfig.getCurrentInstance().getServiceLabel("dogear");
			break;
		case "Feeds":
			title = ServerConfig.getStringFromContext(context, R.string.feeds);
			break;
		case "Files":
			title = ServerConfig.getCurrentInstance().getServiceLabel("files");
			break;
		case "IdeationBlog":
			title = ServerConfig.getStringFromContext(context, R.string.ideation_blog);
			break;
		case "MediaGallery":
			title = ServerConfig.getStringFromContext(context, R.string.media_gallery);
			break;
		case "Wiki":
			title = ServerConfig.getCurrentInstance().getServiceLabelSingular("wikis");
			break;
		case "Calendar":
			title = ServerConfig.getStringFromContext(context, R.string.events);
			break;
		default:
			// "Surveys", "CustomLibrary", "Library" and unknown ids use the widget's own title,
			// and a null title becomes "", so compareByTitle never sees null.
			title = widgetInstance.getTitle() != null ? widgetInstance.getTitle() : "";
			break;
		}
		return title;
	}
	
	/**
	 * A null hidden flag counts as not hidden.
	 */
	public boolean isHidden() {
		return Boolean.TRUE.equals(widgetInstance.getHiddenAsBoolean());
	}
	
	public int compareByTitle(CommunityWidget other) {
		return getTitle().compareTo(other.getTitle());
	}

	/**
	 * Starts from the active account's base URL and appends path segments and query parameters for
	 * the widget type; the returned string is what the web fallback in createIntent opens.
	 */
	public String getUrl() {
		Uri.Builder b = Uri.parse(AccountManager2.getActiveAccount().getUrl()).buildUpon();
		
		switch (widgetInstance.getDefIdRef()) {
		// For community id C this yields <account URL>/blogs/BlogEntries?handle=C&communityUid=C,
		// so the community blog's handle is the community id itself.
		case "Blog":
			b.appendPath("blogs");
            b.appendPath("BlogEntries");
            b.appendQueryParameter("handle", widgetInstance.getCommunityId());
            b.appendQueryParameter("communityUid", widgetInstance.getCommunityId());
			break;
		case "Wiki":
            b.appendPath("wikis");
            b.appendPath("Page");
            b.appendQueryParameter("communityUid", widgetInstance.getCommunityId());
			break;
		case "Forum":
            b.appendPath("communities");
            b.appendPath("Forums");
            b.appendQueryParameter("uid", widgetInstance.getCommunityId());
			break;
		// Same path as "Blog", but the handle is the widget instance id, because an ideation blog
		// is addressed by its own instance rather than by the community.
		case "IdeationBlog":
			b.appendPath("blogs");
            b.appendPath("BlogEntries");
            b.appendQueryParameter("handle", widgetInstance.getInstanceId());
            b.appendQueryParameter("communityUid", widgetInstance.getCommunityId());
			break;
        // The definition id becomes a path segment, so "Calendar" with community C gives <account
        // URL>/communities/Calendar?uid=C.
        default:
            b.appendPath("communities");
            b.appendPath(widgetInstance.getDefIdRef());
            b.appendQueryParameter("uid", widgetInstance.getCommunityId());
		}
        
		return b.toString();
	}
	
	/**
	 * Picks a target screen per definition id; most branches pass the community id as the entry id
	 * extra, while wikis, blogs, libraries and surveys delegate Intent building to their own
	 * helpers.
	 */
	public Intent createIntent() {
		Intent intent = null;
		switch (widgetInstance.getDefIdRef()) {
		case "Activities":
			intent = new Intent(context, ActivitiesActivity.class);			
			intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", widgetInstance.getCommunityId());
			break;
		case "Bookmarks":
			intent = new Intent(context, BookmarksActivity.class);			
			intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", widgetInstance.getCommunityId());
			break;
		case "Wiki":
			// Wikis are opened by the widget instance id, passed as the label argument.
			intent = WikisProvider.createWikiIntentByLabel(context, widgetInstance.getInstanceId());
			break;
		case "Blog":
			intent = BlogIntents.createBlogIntentForIds(context, widgetInstance.getCommunityId(), widgetInstance.getCommunityId(), false);
			break;
		case "Forum":
			intent = new Intent(context, ForumsActivity.class);			
			intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", widgetInstance.getCommunityId());
			break;
		case "Files":
			intent = new Intent(context, FilesFoldersActivity.class);			
			intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", widgetInstance.getCommunityId());
			break;
		case "IdeationBlog":
			// Ideation blogs pass the instance id as the blog id and true as the flag; the plain
			// blog branch above passes the community id twice with false.
			intent = BlogIntents.createBlogIntentForIds(context, widgetInstance.getInstanceId(), widgetInstance.getCommunityId(), true);
			break;
		case "Feeds":
			intent = new Intent(context, FeedsActivity.class);			
			intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", widgetInstance.getCommunityId());
			break;
		case "MediaGallery":
			intent = new Intent(context, MediaGallery.class);
			// The gallery is addressed through the community's Files widget instance, not the
			// MediaGallery widget itself. With Files instance F1 and community C9 the id is
			// "co!F1!C9", appended to the media content URI with the photo and video type filters
			// as query parameters.
			String instanceId = CommunityUtils.getInstanceIdByDefId(context, widgetInstance.getCommunityId(), "Files");
			String mediaGalleryId = "co!" + instanceId + "!" + widgetInstance.getCommunityId();
			Uri.Builder b = Uri.withAppendedPath(MediaGalleryProvider.mediaContentUri, mediaGalleryId).buildUpon();
			b.appendQueryParameter("com.ibm.lotus.connections.mobile.PhotoType", widgetInstance.getPhotoType());
			b.appendQueryParameter("com.ibm.lotus.connections.mobile.VideoType", widgetInstance.getVideoType());
			intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", widgetInstance.getCommunityId());
			intent.putExtra("validPhotoExts", widgetInstance.getValidPhotoExts());
			intent.putExtra("validVideoExts", widgetInstance.getValidVideoExts());
			intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", instanceId);
			intent.setData(b.build());
			break;
		case "Calendar":
			intent = new Intent(context, Events.class);			
			intent.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", widgetInstance.getCommunityId());
			break;		
		case "CustomLibrary":
		case "Library":
			intent = DocLibraryDataService.createLibraryIntent(context, widgetInstance);
			break;
		case "Surveys":
			intent = SurveysDataHandler.createSurveysIntent(context, widgetInstance.getCommunityId());
			break;
		default:
			// Reached only by ids outside KNOWN_TYPES; opens getUrl in a web view titled by
			// getTitle and carries the community id as the container.
			intent = IntentUtils.createWebIntent(getUrl(), getTitle());
			intent.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", widgetInstance.getCommunityId());
		}
		return intent;
	}
}
