/*
 * Maps bookmark content URIs, classified by the provider's URI matcher, to the request details a
 * BaseDataService needs: cache key path, service name, query parameters, result model and paging
 * config. The same matcher codes drive getCacheKey, getBundle, getServiceName and resolveUri, so a
 * code added to the matcher gets a path, parameter or share link only where each of these handles
 * it. getIntentForUri runs the other way, turning an incoming link into an Intent for the
 * Bookmarks page. The static create*Intent helpers build those intents by storing one provider
 * URI, as a string, under the same selection extra.
 */
package com.ibm.lotus.connections.mobile.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.bookmarks.model.Bookmark;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.pages.bookmarks.Bookmarks;
import com.ibm.lotus.connections.mobile.providers.BookmarksProvider;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.MediaFiles;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.model.ModelObject;

import java.util.List;
import java.util.Locale;

/**
 * 
 * Implementation of a ServiceHandler for bookmarks
 */
public class BookmarksServiceHandler extends BaseDataService {

    /**
     * Returns the server path for the matched code, e.g. code 10 gives
     * "/service/atom/community/bookmarks"; any code not listed leaves the key null.
     */
    @Override
    public String getCacheKey(Uri uri) {
        String cacheKey = null;
        switch (BookmarksProvider.URI_MATCHER.match(uri)) {
            case 0: {
                cacheKey = "/api/app";
                break;
            }
            case 2: {
                cacheKey = "/atom";
                break;
            }
            case 4: {
                cacheKey = "/atom/inbox";
                break;
            }
            case 8: {
                cacheKey = "/atom/mynotifications";
                break;
            }
            case 6: {
                cacheKey = "/atom/mysentnotifications";
                break;
            }
            
                case 10: {
                    cacheKey = "/service/atom/community/bookmarks";
                    break;
                }
                
                default:{
                    break;
                }
        }

        return cacheKey;
    }

    /**
     * Starts from the base class bundle and adds per-code parameters; every code, matched or not,
     * also gets "lang" set to the default locale string, such as "en_US".
     */
    @Override
    public Bundle getBundle(Uri uri, Bundle arg) {
        Bundle boptions = super.getBundle(uri, arg);

        switch (BookmarksProvider.getUriMatcher().match(uri)) {
            case 0:
            case 4:
                // The returned account is dereferenced with no check, so codes 0 and 4 need an
                // active account to be set.
                String id = AccountManager2.getActiveAccount().getUserId();
                boptions.putString("userid", id);
                break;

            case 10:
                // The last path segment of the URI is sent as the community id.
                boptions.putString("communityUuid", uri.getLastPathSegment());
                break;

            default:
                break;
        }

        boptions.putString("lang", Locale.getDefault().toString());
        return boptions;
    }

    @Override
    public ModelObject createModel(Uri uri) {
        // Every bookmarks URI parses into a feed of Bookmark entries, whatever view it names.
        return new Feed<Bookmark>(Bookmark.class);
    }

    @Override
    public String getServiceName(Uri uri) {
        // Only code 10, the community bookmarks path, goes to the "communities" service; all other
        // codes go to "dogear".
        switch (BookmarksProvider.getUriMatcher().match(uri)) {
            case 10: {
                return "communities";
            }
            default: {
                return "dogear";
            }
        }

    }

    @Override
    public PagingSyncHelper createConfig(Uri uri, Bundle args) {
    	// All bookmarks URIs share one since-date paging config using the shared ISO date format.
    	return new SinceDateQuery(SinceDateQuery.isoDateFormat, false, null, null, null);
    }
    
    /**
     * A non-empty "url" query parameter wins and is opened as a plain URL; otherwise the path
     * after "dogear" picks a view, and anything unrecognised opens the Bookmarks page with no
     * selection.
     */
    @Override
    public Intent getIntentForUri(Context context, Uri uri) {
        String url = uri.getQueryParameter("url");
        Intent i = null;

        if (TextUtils.isEmpty(url)) {
            // A null result, when the path has no "dogear" part, skips straight to the default
            // Bookmarks page.
            List<String> pathSegments =  MediaFiles.getPathSegmentsAfter(uri, "dogear");
            if (pathSegments != null)
            {
                // a bare click URL opens nothing
                if ( pathSegments.size() == 1 && "click".equals(pathSegments.get(0)) ) {
                    return i;
                }

                // The checks use the URI's last segment rather than pathSegments, so for example
                // ".../dogear/x/inbox" still opens the inbox view.
                if ("mybookmarks".equals(uri.getLastPathSegment())) {
                    return createMyBookmarksIntent(context);
                } else if ("inbox".equals(uri.getLastPathSegment())) {
                    return createInboxIntent(context);
                } else if ("mysentnotifications".equals(uri.getLastPathSegment())) {
                    return createSentNotificationsIntent(context);
                } else if ("mynotifications".equals(uri.getLastPathSegment())) {
                    return createNotificationsIntent(context);
                } else if ("html".equals(uri.getLastPathSegment())) {
                    String resourceId = uri.getQueryParameter("email");
                    if (TextUtils.isEmpty(resourceId)) {
                       // An "html" link with no "email" parameter selects the URI returned by
                       // getEmailBookmarksUri.
                       return createHtmlBookmarksIntent(context);
                    } else {
                        // resource id is present - show my bookmarks view instead
                        return createMyBookmarksIntent(context);
                    }
                }
            }
            // default case: open the bookmarks page
            i = new Intent(context, Bookmarks.class);
        } else {
            // The whole "url" value is handed to IntentUtils; the rest of the URI is ignored.
            i = IntentUtils.createUrlIntent(context, url, null);
        }

        return i;
    }
    
    /**
     * These getters return the string form of provider URIs; the create*Intent methods below put
     * exactly these strings into the selection extra.
     */
    public static String getMyBookmarksUri() {
    	return BookmarksProvider.MY_URI.toString();
    }
    
    public static String getInboxUri() {
    	return BookmarksProvider.WATCH_URI.toString();
    }
    
    public static String getSentNotificationsUri() {
    	return BookmarksProvider.RECEIVED_URI.toString();
    }
    
    public static String getNotificationsUri() {
    	return BookmarksProvider.SENT_URI.toString();
    }
    
    public static String getEmailBookmarksUri() {
    	return BookmarksProvider.PUBLIC_URI.toString();
    }

    // The names the bookmarks tabs use, joined to the getters above.

    public static String getWatchlistUri() {
    	return getInboxUri();
    }

    public static String getPublicBookmarksUri() {
    	return getEmailBookmarksUri();
    }

    public static String getNotificationsReceivedUri() {
    	return getSentNotificationsUri();
    }

    public static String getNotificationsSentUri() {
    	return getNotificationsUri();
    }

    /**
     * Each create*Intent below opens the same Bookmarks activity and differs only in which getter
     * supplies the selection value.
     */
    public static Intent createMyBookmarksIntent(Context context) {
        Intent intent = new Intent(context, Bookmarks.class);
        intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getMyBookmarksUri());
        return intent;
    }

    public static Intent createHtmlBookmarksIntent(Context context) {
        Intent intent = new Intent(context, Bookmarks.class);
        intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getEmailBookmarksUri());
        return intent;
    }

    public static Intent createInboxIntent(Context context) {
        Intent intent = new Intent(context, Bookmarks.class);
        intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getInboxUri());
        return intent;
    }

    public static Intent createNotificationsIntent(Context context) {
        Intent intent = new Intent(context, Bookmarks.class);
        intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getSentNotificationsUri());
        return intent;
    }


    public static Intent createSentNotificationsIntent(Context context) {
        Intent intent = new Intent(context, Bookmarks.class);
        intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getNotificationsUri());
        return intent;
    }

    /**
     * Builds a web link from the service base URL plus "/html" and, for codes 0, 4, 6 and 8, one
     * view segment; e.g. code 4 yields base + "/html/inbox", whose last segment getIntentForUri
     * maps back to the inbox view. Other codes stop at "/html", which getIntentForUri opens as the
     * html view.
     */
    @Override
    public String resolveUri(Context context, Intent intent, Uri shareUrl) {
    	StringBuilder builder = new StringBuilder(IntentUtils.buildServiceUrl(shareUrl, intent.getData()));
    	builder.append("/html");	
    	switch (BookmarksProvider.getUriMatcher().match(shareUrl)) {
    		case 0:
    			appendPathSegment(builder, "mybookmarks");
                break;
    		case 4:
    			appendPathSegment(builder, "inbox");
                break;
    		case 6:
    			appendPathSegment(builder, "mysentnotifications");
                break;
    		case 8:
    			appendPathSegment(builder, "mynotifications");
                break;
    		default:
    	}
    	return builder.toString();
    }
    
    /**
     * A null or empty segment adds nothing; a slash is added only when the segment lacks one, so
     * "inbox" and "/inbox" both append "/inbox".
     */
    public void appendPathSegment(StringBuilder builder, String segment) {
		if (!TextUtils.isEmpty(segment)) {
			if (!segment.startsWith("/")) {
				builder.append("/");
			}
			builder.append(segment);
		}
    }
}
