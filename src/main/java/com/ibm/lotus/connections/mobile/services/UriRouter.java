/*
 * Routes content URIs to their data service handlers and assembles the server request URL for
 * them. A static UriMatcher maps each provider authority and path depth to a code that is used as
 * an index into handlers, and findHandler looks that index up; findHandlerByName searches the
 * parallel apiNames array instead. buildUrl takes the handler's base tag, and appendParams then
 * adds the API path from getApi, with its placeholders filled from the apiParams bundle, followed
 * by the query parameters and extra pairs the handler supplies. buildUrl, getApi, getQueryParams
 * and getExtraParams all dereference the found handler, so their uri must match a registered
 * pattern.
 */
package com.ibm.lotus.connections.mobile.services;

import android.content.UriMatcher;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.filetransfer.FileSyncProvider;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.providers.ActivityStreamProvider;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.providers.BookmarksProvider;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.providers.ContactsProvider;
import com.ibm.lotus.connections.mobile.providers.DocLibraryProvider;
import com.ibm.lotus.connections.mobile.providers.FileTransferProvider;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.providers.FollowingProvider;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;
import com.ibm.lotus.connections.mobile.providers.MediaGalleryProvider;
import com.ibm.lotus.connections.mobile.providers.NewsProvider;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.providers.ProviderAuthorities;
import com.ibm.lotus.connections.mobile.providers.SearchProvider;
import com.ibm.lotus.connections.mobile.providers.SurveysProvider;
import com.ibm.lotus.connections.mobile.providers.UpdatesProvider;
import com.ibm.lotus.connections.mobile.providers.WikisProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.logging.AppLogger;

import java.util.ArrayList;
import java.util.Set;

public class UriRouter {
    
    /**
     * Names line up by index with handlers, so findHandlerByName("surveys") returns handlers[16];
     * handlers after the last name can only be reached through a match code.
     */
    private static final String[] apiNames = {
        "profiles", "files" , "activities", "opensocial", "news", "blogs",
        "communities", "forums", "wikis", "dogear", "search", "filesync",
        "docs", "dm", "people", "homepage", "surveys"
    };

    /**
     * Order matters: each match code in the static block is an index into this array, e.g. code 3
     * selects ActivityStreamHelper and code 16 SurveysDataHandler, so reordering entries reroutes
     * uris.
     */
    private static final BaseDataService[] handlers = {
        new ProfilesContentHandler(), new FilesDataProvider(), new ActivitiesUriHandler(),
        new ActivityStreamHelper(), new NewsService(), new BlogsHelper(),
        new CommunityIntentResolver(), new ForumsServiceProvider(), new WikisServiceHandler(),
        new BookmarksServiceHandler(), new SearchService(), new FileSyncProvider(),
        new DocsDataService(), new DocLibraryDataService(), new ContactsServiceProvider(), new HomeServiceProvider(),
        new SurveysDataHandler(), new NewsServiceHandler(), new FollowingServiceProvider(), new LauncherConfigService(),
        new MediaGalleryService()
    };

    /**
     * A NO_MATCH root means any uri not registered below resolves to no handler.
     */
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each depth needs its own pattern because * matches exactly one path segment; activity
        // stream uris of two to five segments all route to code 3.
        matcher.addURI(ActivityStreamProvider.authority, "*/*", 3);
        matcher.addURI(ActivityStreamProvider.authority, "*/*/*", 3);
        matcher.addURI(ActivityStreamProvider.authority, "*/*/*/*", 3);
        matcher.addURI(ActivityStreamProvider.authority, "*/*/*/*/*", 3);

        matcher.addURI(ActivitiesProvider.AUTHORITY, "*", 2);
        matcher.addURI(ActivitiesProvider.AUTHORITY, "*/*", 2);
        matcher.addURI(ActivitiesProvider.AUTHORITY, "*/*/*", 2);

        // Communities Provider
        matcher.addURI(CommunitiesProvider.authority, "*", 6);
        matcher.addURI(CommunitiesProvider.authority, "*/*", 6);
        matcher.addURI(CommunitiesProvider.authority, "*/*/*", 6);

        // News Provider
        matcher.addURI(NewsProvider.authority, "*", 4);
        matcher.addURI(NewsProvider.authority, "*/*", 4);
        matcher.addURI(NewsProvider.authority, "*/*/*", 4);
        matcher.addURI(NewsProvider.authority, "*/*/*/*", 4);

        // Codes 17 to 20 index handlers that have no entry in apiNames, so they are reachable only
        // through these patterns.
        matcher.addURI(UpdatesProvider.AUTHORITY, "*", 17);
        matcher.addURI(UpdatesProvider.AUTHORITY, "*/*", 17);
        matcher.addURI(UpdatesProvider.AUTHORITY, "*/*/*", 17);

        matcher.addURI(WikisProvider.AUTHORITY, "*", 8);
        matcher.addURI(WikisProvider.AUTHORITY, "*/*", 8);
        matcher.addURI(WikisProvider.AUTHORITY, "*/*/*", 8);

        matcher.addURI(FilesProvider.AUTHORITY, "*", 1);
        matcher.addURI(FilesProvider.AUTHORITY, "*/*", 1);
        matcher.addURI(FilesProvider.AUTHORITY, "*/*/*", 1);

        // Following Provider
        matcher.addURI(FollowingProvider.authority, "*", 18);
        matcher.addURI(FollowingProvider.authority, "*/*", 18);

        // Profiles Provider
        matcher.addURI(ProfilesProvider.authority, "*", 0);
        matcher.addURI(ProfilesProvider.authority, "*/*", 0);
        matcher.addURI(ProfilesProvider.authority, "*/*/*", 0);

        // Blogs
        matcher.addURI(BlogsProvider.AUTHORITY, "*", 5);
        matcher.addURI(BlogsProvider.AUTHORITY, "*/*", 5);
        matcher.addURI(BlogsProvider.AUTHORITY, "*/*/*", 5);

        // Forums
        matcher.addURI(ForumsProvider.authority, "*", 7);
        matcher.addURI(ForumsProvider.authority, "*/*", 7);
        matcher.addURI(ForumsProvider.authority, "*/*/*", 7);

        // Content URIs for Dogear Bookmarks Provider
        matcher.addURI(BookmarksProvider.AUTHORITY, "*", 9);
        matcher.addURI(BookmarksProvider.AUTHORITY, "*/*", 9);
        
        // Search URIs
        matcher.addURI(SearchProvider.authority, "*", 10);
        matcher.addURI(SearchProvider.authority, "*/*", 10);
        matcher.addURI(SearchProvider.authority, "*/*/*", 10);
        matcher.addURI(SearchProvider.authority, "*/*/*/*", 10);
        matcher.addURI(SearchProvider.authority, "*/*/*/*/*", 10);
        matcher.addURI(SearchProvider.authority, "*/*/*/*/*/*", 10);

        // Services
        matcher.addURI(ProviderAuthorities.servicesAuthority, "*", 19);

        // Filesync URIs
        matcher.addURI(FileTransferProvider.AUTHORITY, "*", 11);
        matcher.addURI(FileTransferProvider.AUTHORITY, "*/*", 11);
        
        // docs
        matcher.addURI(DocLibraryProvider.authority, "*", 13);
        matcher.addURI(DocLibraryProvider.authority, "*/*", 13);
        matcher.addURI(DocLibraryProvider.authority, "*/*/*", 13);

        // contacts
        matcher.addURI(ContactsProvider.authority, "*", 14);
        matcher.addURI(ContactsProvider.authority, "*/*", 14);
        
        // media gallery
        matcher.addURI(MediaGalleryProvider.authority, "*/*", 20);

        // surveys
        matcher.addURI(SurveysProvider.authority, "*/*", 16);
        // Survey uris need two or three segments; a single-segment uri under this authority gives
        // NO_MATCH.
        matcher.addURI(SurveysProvider.authority, "*/*/*", 16);
    }

    /**
     * Returns the service name of the handler matching the given content uri,
     * or null if no handler matches.
     */
    public static String resolveUrl(Uri u) {
        BaseDataService handler = findHandler(u);

        return (handler == null) ? null : handler.getServiceName(u);
    }
    
    public static BaseDataService findHandler(Uri u) {
        int m = matcher.match(u);
        
        // The match code is used directly as the handlers index.
        return (m != UriMatcher.NO_MATCH) ? handlers[m] : null;
    }
    
    public static BaseDataService findHandlerByName(String api) {
        BaseDataService result = null;
        
        for (int i=0; i<apiNames.length; ++i) {
            // Linear search where the first match wins; an unknown or null name returns null,
            // since equals with a null argument is false.
            if (apiNames[i].equals(api)) {
                result = handlers[i];
                
                break;
            }
        }

        return result;
    }
    
    public static String buildUrl(Uri u, Bundle bundle) {
        BaseDataService handler = findHandler(u);
        // The handler's tag gives the base URL onto which appendParams adds the api path and the
        // query.
        String url = handler.getTag(u, bundle);
        
        url = appendParams(url, u, bundle);
        
        return url;
    }
    
    public static String buildUrlFromHandler(Uri u, Bundle bundle, BaseDataService handler) {
        // The URL comes from the current ServerConfig, keyed by the handler's service name.
        String serviceName = handler.getServiceName(u);
        return ServerConfig.getCurrentInstance().getServiceUrl(serviceName);
    }
    
    public static String appendParams(String url, Uri u, Bundle b) {
        Bundle apiParams = null, queryParams = null;
        
        if (b != null) {
            apiParams = b.getBundle("apiParams");
        }
        
        String api = getApi(u, apiParams);
        
        String blogEntryAnchorParamValue = null;

        if (url.charAt(url.length() - 1) == '/') {
            url = url.substring(0, url.length() - 1);
        }
        
        // An api with a scheme is already absolute and replaces the base url entirely.
        if (Uri.parse(api).getScheme() == null) {
            if (api.charAt(0) != '/') {
                api = "/" + api;
            }
            
            url = url + api;
        } else {
            url = api;
        }
        
        if (b != null) {
            queryParams = b.getBundle("queryParams");
        }
        
        // The handler decides the final parameters; SurveysDataHandler, for instance, adds
        // groupId, pageSize, state and membership for list uris.
        queryParams = getQueryParams(u, queryParams);
        ArrayList<String[]> extraParams = getExtraParams(u);
        
        if (queryParams.size() > 0 || (extraParams != null && extraParams.size() > 0)) {
            Uri.Builder urlBuilder = Uri.parse(url).buildUpon();
            
            Set<String> k = null;
            
            if (queryParams.size() > 0) {
                k = queryParams.keySet();
                for (String key: k) { // put
                    // For blog urls the entryanchor value goes in as a placeholder and is
                    // substituted after the builder runs, so the value reaches the url without the
                    // builder's percent-encoding.
                    if (url.contains("blog") && "entryanchor".equals(key)) {
                        blogEntryAnchorParamValue = queryParams.getString(key);
                        urlBuilder.appendQueryParameter(key , "BLOG_ENTRY_HANDLE_ARG");
                    } else urlBuilder.appendQueryParameter(key, queryParams.getString(key));
                }
            }
            
            if (extraParams != null && extraParams.size() > 0) {
                for (String[] extraParamPair : extraParams) {
                    // Only name/value pairs are appended; arrays of any other length are skipped.
                    if (extraParamPair.length == 2)
                        urlBuilder.appendQueryParameter(extraParamPair[0], extraParamPair[1]);
                }
            }
            
            url = urlBuilder.toString();
            if (null != blogEntryAnchorParamValue) {
                url = url.replace("BLOG_ENTRY_HANDLE_ARG", blogEntryAnchorParamValue);
            }
        }
        
        return url;
    }
    
    public static String getApi(Uri u, Bundle apiParams) {
        BaseDataService handler = findHandler(u);

        // The handler's default cache key serves as the api template; null means the handler has
        // no api for this uri.
        String apiString = handler.getDefaultCacheKey(u, apiParams);

        if (apiString == null) {
            throw new RuntimeException("Unable to find API for uri: " + u);
        }
        
        if (apiParams != null) {
            // Each default argument found in the template is replaced by its apiParams value, or
            // by the literal "null" with a warning when that value is empty or absent; without
            // apiParams the template is returned unfilled.
            for (String key : DataService.defaultArgs) {
                if (apiString.contains(key)) {
                    String values = apiParams.getString(key);
                    
                    if (TextUtils.isEmpty(values)) {
                        AppLogger.logWarning("DataService.getApi() expected argument value for " + key
                                        + " in uri: " + u + " but none was provided.");
                        values = "null";
                    }
                    
                    apiString = apiString.replace(key, values);
                }
            }
        }
        
        return apiString;
    }

    public static Bundle getQueryParams(Uri u, Bundle queryParams) {
        BaseDataService handler = findHandler(u);

        // The handler returns the bundle to use, built from the one passed in.
        return handler.getBundle(u, queryParams);
    }
    
    public static ArrayList<String[]> getExtraParams(Uri u) {
        BaseDataService handler = findHandler(u);

        // Extra name/value pairs come from the handler; appendParams treats a null or empty list
        // as having none.
        return handler.getStringArrays(u);
    }
    
}
