/*
 * Reports user actions to server-side event trackers by putting the event details into a URL's
 * query and handing that URL to EditService as an UpdateNonceRequest, which posts it. The public
 * trackEvent overloads form a chain in which each fills one more optional field with null and
 * calls the next, ending in trackEventAndSearch. That method posts to the metrics tracker under
 * its own conditions and, when asked, also calls trackSearchEvent, which targets the search
 * service's tracker under different conditions. Both URLs are built from ServerConfig's current
 * instance at call time.
 */
package com.ibm.lotus.connections.mobile.pages.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.search.SearchUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

/**
 * Utility class to track events such as clicks on links and navigation.
 */
@SuppressLint("DefaultLocale")
public class EventTracker {

    /**
     * Names in upper case, such as "PROFILES"; MEDIA_GALLERY also drops the underscore, giving
     * "MEDIAGALLERY".
     */
    public static final String PROFILES = "profiles".toUpperCase();
    public static final String WIKIS = "wikis".toUpperCase();
    public static final String ACTIVITIES = "activities".toUpperCase();
    public static final String BLOGS = "blogs".toUpperCase();
    public static final String COMMUNITIES = "communities".toUpperCase();
    public static final String FILES = "files".toUpperCase();
    public static final String HOMEPAGE = "homepage".toUpperCase();
    public static final String SEARCH = "search".toUpperCase();
    public static final String NEWS = "news".toUpperCase();
    public static final String METRICS = "metrics".toUpperCase();
    public static final String FORUMS = "forums".toUpperCase();
    public static final String MEDIA_GALLERY = "media_gallery".toUpperCase().replace("_", "");
    public static final String COMMUNITY = "community".toUpperCase();

    /**
     * The base comes from buildServiceUrl with "/service/eventTracker" on the "metrics" service.
     * source, itemType and contentId are appended unconditionally; every other field only when
     * TextUtils.isEmpty is false, and the fixed client pairs always come last. For example, source
     * "FILES", itemType "file", contentId "42" and an empty eventType append
     * source=FILES&itemType=file&contentId=42&clientCategory=MOBILE&clientType=Android.
     */
    private static String buildEventUrl(String source, String itemType, String eventType,
            String contentId, String contentTitle, String contentLink, String contentContainerTitle, String contentContainerId,
            String contentCreatorId, String contentCreateTs, String community) {
        Uri.Builder uriBuilder = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl("/service/eventTracker", "metrics")).buildUpon();
        uriBuilder.appendQueryParameter("source", source);
        uriBuilder.appendQueryParameter("itemType", itemType);
        if (!TextUtils.isEmpty(eventType)) {
            uriBuilder.appendQueryParameter("eventType", eventType);
        }
        uriBuilder.appendQueryParameter("contentId", contentId);
        if (!TextUtils.isEmpty(contentTitle)) {
            uriBuilder.appendQueryParameter("contentTitle", contentTitle);
        }
        if (!TextUtils.isEmpty(contentLink)) {
            uriBuilder.appendQueryParameter("contentLink", contentLink);
        }
        if (!TextUtils.isEmpty(contentContainerTitle)) {
            uriBuilder.appendQueryParameter("contentContainerTitle", contentContainerTitle);
        }
        if (!TextUtils.isEmpty(contentContainerId)) {
            uriBuilder.appendQueryParameter("contentContainerId", contentContainerId);
        }
        if (!TextUtils.isEmpty(contentCreatorId)) {
            uriBuilder.appendQueryParameter("contentCreatorId", contentCreatorId);
        }
        if (!TextUtils.isEmpty(contentCreateTs)) {
            uriBuilder.appendQueryParameter("contentCreateTs", contentCreateTs);
        }
        if (!TextUtils.isEmpty(community)) {
            uriBuilder.appendQueryParameter("community", community);
        }
        uriBuilder.appendQueryParameter("clientCategory", "MOBILE");
        uriBuilder.appendQueryParameter("clientType", "Android");
        return uriBuilder.build().toString();
    }

    /**
     * Same scheme as buildEventUrl but on the "search" service at "/eventTracker", with no
     * eventType and no clientCategory or clientType pairs.
     */
    private static String buildSearchUrl(String source, String itemType,
            String contentId, String contentTitle, String contentLink, String contentContainerTitle, String contentContainerId,
            String contentCreatorId, String contentCreateTs, String community) {
        Uri.Builder uriBuilder = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl("/eventTracker", "search")).buildUpon();
        uriBuilder.appendQueryParameter("source", source);
        uriBuilder.appendQueryParameter("itemType", itemType);
        uriBuilder.appendQueryParameter("contentId", contentId);
        if (!TextUtils.isEmpty(contentTitle)) {
            uriBuilder.appendQueryParameter("contentTitle", contentTitle);
        }
        if (!TextUtils.isEmpty(contentLink)) {
            uriBuilder.appendQueryParameter("contentLink", contentLink);
        }
        if (!TextUtils.isEmpty(contentContainerTitle)) {
            uriBuilder.appendQueryParameter("contentContainerTitle", contentContainerTitle);
        }
        if (!TextUtils.isEmpty(contentContainerId)) {
            uriBuilder.appendQueryParameter("contentContainerId", contentContainerId);
        }
        if (!TextUtils.isEmpty(contentCreatorId)) {
            uriBuilder.appendQueryParameter("contentCreatorId", contentCreatorId);
        }
        if (!TextUtils.isEmpty(contentCreateTs)) {
            uriBuilder.appendQueryParameter("contentCreateTs", contentCreateTs);
        }
        if (!TextUtils.isEmpty(community)) {
            uriBuilder.appendQueryParameter("community", community);
        }
        return uriBuilder.build().toString();
    }

    /**
     * Tracks an event by sending it to the metrics event tracker.
     * 
     * @param context The calling Context
     * @param source the source of the event
     * @param itemType the type of the item being tracked
     * @param eventType the type of event generated
     * @param contentId the id of the content associated with this event
     */
    public static void trackEvent(Context context, String source, String itemType, String eventType,
            String contentId) {
        // Each overload below passes null for the next optional field; those nulls are then left
        // out of the URL by the isEmpty checks.
        trackEventWithLink(context, source, itemType, eventType, contentId, null, null);
    }

    public static void trackEventWithLink(Context context, String source, String itemType, String eventType,
            String contentId, String contentTitle, String contentLink) {
        trackEventWithContainer(context, source, itemType, eventType, contentId, contentTitle, contentLink, null);
    }

    public static void trackEventWithContainer(Context context, String source, String itemType, String eventType,
            String contentId, String contentTitle, String contentLink, String contentContainerTitle) {
        trackEventWithCreator(context, source, itemType, eventType, contentId, contentTitle, contentLink, contentContainerTitle, null);
    }

    public static void trackEventWithCreator(Context context, String source, String itemType, String eventType,
            String contentId, String contentTitle, String contentLink, String contentContainerTitle, String contentContainerId) {
        // The last parameter is passed on as contentContainerId, with creator id and creation
        // timestamp both null.
        trackEventWithTimestamp(context, source, itemType, eventType, contentId, contentTitle, contentLink, contentContainerTitle,
                contentContainerId, null, null);
    }

    public static void trackEventWithTimestamp(Context context, String source, String itemType, String eventType,
            String contentId, String contentTitle, String contentLink, String contentContainerTitle, String contentContainerId,
            String contentCreatorId, String contentCreateTs) {
        trackEventWithCommunity(context, source, itemType, eventType, contentId, contentTitle, contentLink, contentContainerTitle,
                contentContainerId, contentCreatorId, contentCreateTs, null);
    }

    public static void trackEventWithCommunity(Context context, String source, String itemType,
            String eventType, String contentId, String contentTitle, String contentLink, String contentContainerTitle,
            String contentContainerId, String contentCreatorId, String contentCreateTs, String community) {
        // search is false here, so every call through this chain reaches at most the metrics
        // tracker.
        trackEventAndSearch(context, source, itemType, eventType, contentId, contentTitle, contentLink, contentContainerTitle,
                contentContainerId, contentCreatorId, contentCreateTs, community, false);
    }

    /**
     * Metrics posting needs a non-null context, a "metrics" service on the server and
     * isLotusLiveEnvironment() returning false. The search branch does not depend on that outcome,
     * so a call with search true can reach both trackers, one, or neither.
     */
    public static void trackEventAndSearch(Context context, String source, String itemType,
            String eventType, String contentId, String contentTitle, String contentLink, String contentContainerTitle,
            String contentContainerId, String contentCreatorId, String contentCreateTs, String community, boolean search) {
        // This is where the event tracker URL or the search is created, and updateNonce is called
        if (context != null
                && (ServerConfig.getCurrentInstance().hasService("metrics"))
                && !ServerConfig.getCurrentInstance().isLotusLiveEnvironment()) {
            // send the complete Event to the server
            String url = buildEventUrl(source, itemType, eventType, contentId, contentTitle, contentLink, contentContainerTitle,
                    contentContainerId, contentCreatorId, contentCreateTs, community);

            // The request class is created with null extra arguments; the URL travels in the
            // "extra_uri" extra instead.
            Intent updateNonceIntent = EditService.createIntent(context, UpdateNonceRequest.class, (String) null, null);
            updateNonceIntent.putExtra("extra_uri", url);

            // The POST itself is carried out by the started service, not on this call.
            context.startService(updateNonceIntent);
        }
        if (search) {
            trackSearchEvent(context, source, itemType, contentId, contentTitle, contentLink, contentContainerTitle,
                    contentContainerId, contentCreatorId, contentCreateTs, community);
        }
    }

    public static void trackSearchEvent(Context context, String source, String itemType,
            String contentId, String contentTitle, String contentLink, String contentContainerTitle, String contentContainerId,
            String contentCreatorId, String contentCreateTs, String community) {
        // Runs for a non-null context when isLotusLiveEnvironment() is true, or when content
        // search is enabled and contentId passes SearchUtils.isGuid. Because && binds tighter than
        // ||, the GUID test applies only to the content-search alternative. The method is public,
        // so it can also be called directly.
        if (context != null
                && (ServerConfig.getCurrentInstance().isLotusLiveEnvironment() ||
                    ServerConfig.getCurrentInstance().isContentSearchEnabled() && SearchUtils.isGuid(contentId))) {
            // send the event to the search event tracker
            String url = buildSearchUrl(source, itemType, contentId, contentTitle, contentLink, contentContainerTitle,
                    contentContainerId, contentCreatorId, contentCreateTs, community);

            Intent updateNonceIntent = EditService.createIntent(context, UpdateNonceRequest.class, (String) null, null);
            updateNonceIntent.putExtra("extra_uri", url);

            context.startService(updateNonceIntent);
        }
    }
}
