/*
 * Serves the service list, favorites and history through one content authority, sending each URI
 * to an account-scoped table and adjusting delete, mark, bulk insert, row selection and item URIs
 * for each kind. A single service is addressed by appending its NAME to the list URI. That gives
 * match code 4112, and the 0x1000 bit in that code is what isItemUri tests. Separately, a lazily
 * built static map turns known service names into launcher entries (label, icon, activity class
 * name). resolveService looks a service up in that map and, for names it lacks, builds a URL entry
 * from the service's own label and link. The map is reused until clearServiceCache resets it, so
 * the next lookup rebuilds it from the current server config.
 */
package com.ibm.lotus.connections.mobile.providers;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.homescreen.model.ConnectionsService;
import com.ibm.lotus.connections.mobile.pages.actionbar.FavoritesListActivity;
import com.ibm.lotus.connections.mobile.pages.activities.Activities;
import com.ibm.lotus.connections.mobile.pages.blogs.Blogs;
import com.ibm.lotus.connections.mobile.pages.bookmarks.Bookmarks;
import com.ibm.lotus.connections.mobile.pages.communities.Communities;
import com.ibm.lotus.connections.mobile.pages.files.Files;
import com.ibm.lotus.connections.mobile.pages.filetransfer.Downloads;
import com.ibm.lotus.connections.mobile.pages.filetransfer.FileSync;
import com.ibm.lotus.connections.mobile.pages.forums.Forums;
import com.ibm.lotus.connections.mobile.pages.homescreen.ActivityLinkEntry;
import com.ibm.lotus.connections.mobile.pages.homescreen.HomeScreenItem;
import com.ibm.lotus.connections.mobile.pages.homescreen.HomeScreenLinkFactory;
import com.ibm.lotus.connections.mobile.pages.homescreen.UrlHomeScreenEntry;
import com.ibm.lotus.connections.mobile.pages.profiles.Profiles;
import com.ibm.lotus.connections.mobile.pages.wikis.Wikis;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.util.HashMap;

public class ConnectionsServicesProvider extends DataProvider {
    private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 0000-X00, Copyright Examplesoft Inc. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.";

    /**
     * Match codes are 16 for the list, 4112 for one service by name, 48 for favorites and 80 for
     * history.
     */
    public static final UriMatcher uriMatcher;
    public static final Uri favoritesUri;
    public static final Uri historyUri;
    public static Uri connectionsServicesUri;
    /** The service list, under the name the sign-in page refreshes it by. */
    public static final Uri APP_SYNC_URI;
    /**
     * Null means the map has not been built; buildServiceMap fills it on the next lookup.
     */
    private static HashMap<String, HomeScreenItem> serviceCache;

    static {
        (uriMatcher = new UriMatcher(-1)).addURI(ProviderAuthorities.servicesAuthority, "favorites", 48);
        ConnectionsServicesProvider.uriMatcher.addURI(ProviderAuthorities.servicesAuthority, "history", 80);
        ConnectionsServicesProvider.uriMatcher.addURI(ProviderAuthorities.servicesAuthority, "lconservices", 16);
        // The "*" matches one path segment, the service name, and 4112 is 0x1010: the list code 16
        // plus the 0x1000 flag.
        ConnectionsServicesProvider.uriMatcher.addURI(ProviderAuthorities.servicesAuthority, "lconservices/*", 4112);
        connectionsServicesUri = Uri.parse("content://" + ProviderAuthorities.servicesAuthority + "/lconservices");
        favoritesUri = Uri.parse("content://" + ProviderAuthorities.servicesAuthority + "/favorites");
        historyUri = Uri.parse("content://" + ProviderAuthorities.servicesAuthority + "/history");
        // APP_SYNC_URI holds the same Uri object as connectionsServicesUri, so both names address
        // the service list.
        APP_SYNC_URI = connectionsServicesUri;
        ConnectionsServicesProvider.serviceCache = null;
    }

    public static UriMatcher getUriMatcher() {
        return ConnectionsServicesProvider.uriMatcher;
    }

    @Override
    protected int deleteRows(final Uri uri, final String selection, final String[] selectionArgs, final boolean doTransforms, final boolean doNotify) {
        // A delete on the list URI with prune=true removes nothing and reports 0 rows; prune
        // deletes of an item, favorites or history still go to the base class.
        if ("true".equals(uri.getQueryParameter("prune")) && 16 == getUriMatcher().match(uri)) {
            return 0;
        }
        return super.deleteRows(uri, selection, selectionArgs, doTransforms, doNotify);
    }

    @Override
    protected void markRow(final Uri uri, final ContentValues values) {
        // The base class handles the values before the launcher flag below is added, so it does
        // not see that flag.
        super.markRow(uri, values);

        if (ServerConfig.getCurrentInstance().isLotusLiveEnvironment()) {
            // The query is stripped so a list URI carrying parameters still equals
            // connectionsServicesUri; an item URI never matches because it has an extra path
            // segment.
            final Uri connectionsServicesNoParamsUri = uri.buildUpon().clearQuery().build();
            if (ConnectionsServicesProvider.connectionsServicesUri.equals(connectionsServicesNoParamsUri)) {
                // DISPLAYINLAUNCHER is forced only on the profiles row, only in a LotusLive
                // environment, and only when the active account is not a cloud account.
                if ("profiles".equals(values.get("NAME"))) {
                    if (!AccountManager2.isActiveAccountCloud()) {
                        values.put("DISPLAYINLAUNCHER", true);
                    }
                }
            }
        }
    }

    private static HashMap<String, HomeScreenItem> buildServiceMap(Context context) {
        // The map is built only when the cache is null, so the context and server config are read
        // once and their labels are reused on later calls.
        if (ConnectionsServicesProvider.serviceCache == null) {
            HomeScreenLinkFactory homeScreenLinkFactory;
            // With no current ServerConfig there is no feed factory, and the map gets no homepage
            // entry.
            if (ServerConfig.getCurrentInstance() != null)
                homeScreenLinkFactory = ServerConfig.getCurrentInstance().getHomescreenFeed();
            else
                homeScreenLinkFactory = null;

            ConnectionsServicesProvider.serviceCache = new HashMap<String, HomeScreenItem>();

            // The homepage entry opens whatever activity class the feed factory reports, so it
            // exists only when a factory was found.
            if (homeScreenLinkFactory != null) {
                ConnectionsServicesProvider.serviceCache.put("homepage", new ActivityLinkEntry(context.getString(R.string.updates), R.drawable.chickselector_updates, homeScreenLinkFactory.getActivityClass().getName()));
            }

            ConnectionsServicesProvider.serviceCache.put("profiles", new ActivityLinkEntry(context.getString(R.string.profiles), R.drawable.chickselector_profiles, Profiles.class.getName()));
            ConnectionsServicesProvider.serviceCache.put("files", new ActivityLinkEntry(context.getString(R.string.files), R.drawable.chickselector_files, Files.class.getName()));
            ConnectionsServicesProvider.serviceCache.put("activities", new ActivityLinkEntry(context.getString(R.string.activities), R.drawable.chickselector_activities, Activities.class.getName()));
            ConnectionsServicesProvider.serviceCache.put("dogear", new ActivityLinkEntry(context.getString(R.string.bookmarks), R.drawable.chickselector_bookmarks, Bookmarks.class.getName()));
            ConnectionsServicesProvider.serviceCache.put("wikis", new ActivityLinkEntry(context.getString(R.string.wikis), R.drawable.chickselector_wikis, Wikis.class.getName()));
            ConnectionsServicesProvider.serviceCache.put("forums", new ActivityLinkEntry(context.getString(R.string.forums), R.drawable.chickselector_forums, Forums.class.getName()));
            ConnectionsServicesProvider.serviceCache.put("communities", new ActivityLinkEntry(context.getString(R.string.communities), R.drawable.chickselector_communities, Communities.class.getName()));
            ConnectionsServicesProvider.serviceCache.put("blogs", new ActivityLinkEntry(context.getString(R.string.blogs), R.drawable.chickselector_blogs, Blogs.class.getName()));
            ConnectionsServicesProvider.serviceCache.put("filesync", new ActivityLinkEntry(context.getString(R.string.filesync), R.drawable.chickselector_sync, FileSync.class.getName()));
            ConnectionsServicesProvider.serviceCache.put("downloads", new ActivityLinkEntry(context.getString(R.string.download_history), R.drawable.chickselector_downloads, Downloads.class.getName()));
            ConnectionsServicesProvider.serviceCache.put("favorites", new ActivityLinkEntry(context.getString(R.string.coachmark_nav_favorites_title), R.drawable.chickselector_favorites, FavoritesListActivity.class.getName()));
        }

        return ConnectionsServicesProvider.serviceCache;
    }

    /**
     * After this reset the next findService or resolveService call rebuilds the map, including the
     * homepage entry from the server config current at that time.
     */
    public static void clearServiceCache() {
        ConnectionsServicesProvider.serviceCache = null;
    }

    /**
     * Returns null for any name not among the map's keys, for example a custom service name.
     */
    public static HomeScreenItem findService(final Context context, final String serviceName) {
        return buildServiceMap(context).get(serviceName);
    }

    public static HomeScreenItem findService(final Context context, final ConnectionsService ConnectionsService) {
        // Passes the service's name straight through, so a null ConnectionsService throws
        // NullPointerException; resolveService checks for null before calling this.
        return findService(context, ConnectionsService.getName());
    }

    /**
     * The title is the label, or the name when the label is null or empty; for example, label ""
     * with name "myapp" gives an entry titled "myapp" with the default icon, opening the service's
     * link.
     */
    private static HomeScreenItem createFallbackService(final ConnectionsService ConnectionsService) {
        HomeScreenItem homeScreenItem = new UrlHomeScreenEntry(
                (TextUtils.isEmpty(ConnectionsService.getLabel()) ? ConnectionsService.getName() : ConnectionsService.getLabel()),
                R.drawable.chickselector_default_app, ConnectionsService.getLink());

        return homeScreenItem;
    }

    /**
     * Returns null only for a null service or one with an empty name. Otherwise it returns the
     * built-in entry or a new URL fallback, so a named service never yields null.
     */
    public static HomeScreenItem resolveService(final Context context, final ConnectionsService ConnectionsService) {
        HomeScreenItem r = null;

        if (ConnectionsService != null && !TextUtils.isEmpty(ConnectionsService.getName())) {
            r = findService(context, ConnectionsService);
            if (r == null) {
                r = createFallbackService(ConnectionsService);
            }
        }
        return r;
    }

    @Override
    protected String getTable(final Uri uri) {
        // The list and item URIs share the lconservices table; each table name goes to
        // getAccountTable together with the URI, and an unregistered URI throws.
        switch (getUriMatcher().match(uri)) {
            case 16:
            case 4112:
                return getAccountTable("lconservices", uri);
            case 48:
                return getAccountTable("favorites", uri);
            case 80:
                return getAccountTable("history", uri);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    protected String getIdSelection(final Uri uri) {
        // Item URIs select by the NAME column, which is the same value getItemUri appends to the
        // path.
        switch (getUriMatcher().match(uri)) {
            case 4112:
                return "NAME=?";
            default:
                return super.getIdSelection(uri);
        }
    }

    @Override
    protected boolean isItemUri(final Uri uri) {
        // For 4112, 0x1000 & 4112 is nonzero, giving true; for 16, 48 and 80 the bit is clear,
        // giving false.
        return (0x1000 & getUriMatcher().match(uri)) != 0x0;
    }

    @Override
    protected int bulkInsertInternal(final Uri uri, final ContentValues[] values, final boolean doTransforms) {
        // Favorites and history cannot be bulk inserted; the list URI goes to the base
        // implementation.
        switch (getUriMatcher().match(uri)) {
            case 48:
            case 80:
                throw new UnsupportedOperationException();
            default:
                return super.bulkInsertInternal(uri, values, doTransforms);
        }
    }

    @Override
    public Uri getItemUri(Uri uri, final ContentValues values) {
        // Item URIs are returned as given. For the list URI, values with NAME "files" give
        // .../lconservices/files, which matches code 4112. Favorites and history have no item form
        // and throw.
        if (!isItemUri(uri)) {
            switch (getUriMatcher().match(uri)) {
                case 48:
                case 80:
                    throw new UnsupportedOperationException();
                default:
                    uri = Uri.withAppendedPath(uri, values.getAsString("NAME"));
                    break;
            }
        }
        return uri;
    }
}
