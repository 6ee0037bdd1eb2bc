/*
 * Turns community links, activity stream entries and content URIs into Android intents, and gives
 * the base data service what it needs to fetch and store community data for each URI: cache key
 * path, request parameters, model object, element list, service name and paging config. Each of
 * those hooks switches on the code that the CommunitiesProvider URI matcher returns. A code
 * therefore has to be handled the same way in getCacheKey, getBundle and createModel for one fetch
 * to line up. Static helpers build intents for community lists, a single community, a community
 * handle and event details. loadEvent looks an event up in the local provider first, then on the
 * server, and resolveUri turns a content URI back into a server HTML view URL.
 */
package com.ibm.lotus.connections.mobile.services;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.communities.model.Community;
import com.ibm.lotus.connections.mobile.communities.model.CommunityLibraryPermissions;
import com.ibm.lotus.connections.mobile.communities.model.CommunityView;
import com.ibm.lotus.connections.mobile.communities.model.Event;
import com.ibm.lotus.connections.mobile.communities.model.EventAttendee;
import com.ibm.lotus.connections.mobile.communities.model.EventComment;
import com.ibm.lotus.connections.mobile.communities.model.ExternalFeed;
import com.ibm.lotus.connections.mobile.communities.model.Member;
import com.ibm.lotus.connections.mobile.communities.model.WidgetInstance_45;
import com.ibm.lotus.connections.mobile.communities.model.Widgets;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.AtomHttpException;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamEntryWrapper;
import com.ibm.lotus.connections.mobile.pages.communities.Communities;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityActivity;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityLoadForHandle;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityUtils;
import com.ibm.lotus.connections.mobile.pages.communities.DocLibraryLoaderActivity;
import com.ibm.lotus.connections.mobile.pages.communities.EventDetailActivity;
import com.ibm.lotus.connections.mobile.pages.homescreen.HomeScreenLinkFactory;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.providers.FollowingProvider;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.ModelObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

/**
 * Overrides BaseDataService hooks; any match code or case not handled here falls back to the base
 * class behaviour.
 */
public class CommunityIntentResolver extends BaseDataService {

    @Override
    public Intent getIntentForEntry(Context context,
            ActivityStreamEntryWrapper entry) {
        // Survey entries get their own intent before the generic handling. The URL must carry
        // communityUuid as a query parameter and appId inside the fragment. For example,
        // ...?communityUuid=c1#tab=x&appId=s9 loads survey s9 in community c1.
        if (entry.getObject() != null && "survey".equalsIgnoreCase(entry.getObject().getObjectType())) {
            String url = entry.getObject().getUrl();
            
            if (!TextUtils.isEmpty(url)) {
                try {
                    Uri uri = Uri.parse(url);
                    String communityId = uri.getQueryParameter("communityUuid");
                    if (!TextUtils.isEmpty(communityId)) {
                        String fragment = uri.getFragment();
                        if (!TextUtils.isEmpty(fragment)) {
                            // The fragment is split on '&' and the first parameter that starts
                            // with appId= wins; if there is none, control falls through to the
                            // generic handling below.
                            String[] params = fragment.split("&");
                            for (String parm : params) {
                                if (parm.startsWith("appId=")) {
                                    String surveyId = parm.substring("appId=".length());
                                    return SurveysDataHandler.createLoadSurveyIntent(context, communityId, surveyId);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is only logged at finer level, and the entry still goes
                    // through the generic handling below rather than failing.
                    AppLogger.logFiner("Exception parsing survey url - "+e.getMessage());
                }
            }
        }
        
        // An entry that has an EE which is not the default gets null. All other entries go to the
        // base class, including surveys whose URL lacked the needed parts.
        if (entry.hasEE() && !entry.isDefaultEE()) {
            return null;
        }
        else {
            return super.getIntentForEntry(context, entry);
        }
    }

	@Override
    public Intent getIntentForUri(Context context, Uri uri) {
		Intent result = null;
		
		// Many branches below need this query parameter to be non-empty; it may be absent.
		String communityId = uri.getQueryParameter("communityUuid");
		
		String fragment = uri.getFragment();
		String fullPageWidgetId = null;
		if (fragment != null) {
		    // Splitting on both '=' and '&' makes names and values alternate, so the loop steps by
		    // two and skips an unpaired trailing name. For example,
		    // "fullpageWidgetId=w1&file=%7Babc" gives [fullpageWidgetId, w1, file, %7Babc].
		    String[] params = fragment.split("[=&]");
			for (int i=0; i + 1 < params.length; i+=2) {
				String name = params[i];
				String value = params[i+1];
				// Order in the fragment matters: fullpageWidgetId is only known once its pair has
				// been passed, so it must come before file or draft. With a community and a widget
				// known, and a value starting with '%' or '{', the document library loader takes
				// the item. Otherwise a file pair falls to the plain files handler, and a draft
				// pair is skipped.
				if (!TextUtils.isEmpty(communityId) && !TextUtils.isEmpty(fullPageWidgetId) && ("file".equals(name) || "draft".equals(name)) && (value.startsWith("%") || value.startsWith("{"))) {
		            return DocLibraryLoaderActivity.createIntent(context, communityId, fullPageWidgetId, name, value);
				}
				else if ("file".equals(name)) {
				    // Only the text after the last '!' is kept, so "lib!abc" becomes "abc"; a
				    // value without '!' is used whole.
				    int len = value.lastIndexOf('!');
				    if (len != -1) value = value.substring(len + 1);
					return FilesDataProvider.fileIntent(context, value);
				}
				else if ("folder".equals(name)) {
					return FilesDataProvider.folderIntent(context, value);
				}
				else if ("fullpageWidgetId".equals(name)) {
					// Kept for later pairs in this loop and for the widget selection extra on the
					// community intent further down.
					fullPageWidgetId = value;
				}
				// Event pairs give an event detail intent only when the URI also names a
				// community.
				if (!TextUtils.isEmpty(communityId)) {
    				if ("eventUuid".equals(name)) {
    					return eventDetailIntent(context, "eventUuid", value, communityId);
    				}
    				else if ("eventInstUuid".equals(name)) {
    					return eventDetailIntent(context, "eventInstUuid", value, communityId);
    				}
				}
			}
		}
		
		// entryId takes precedence over every check below; the result stays null when the server
		// config has no homescreen factory.
		String entryId = uri.getQueryParameter("entryId");
		if (!TextUtils.isEmpty(entryId)) {
			HomeScreenLinkFactory factory = ServerConfig.getCurrentInstance().getHomescreenFeed();
		    if (factory != null) result = factory.createNewIntent(context, entryId);
		}
		else  {
			// hash holds a single name=value pair split at its first '='; for example "file=abc=1"
			// gives name file and value "abc=1".
			String hash = uri.getQueryParameter("hash");
			String componentId = uri.getQueryParameter("componentId");
			if (!TextUtils.isEmpty(hash) && !TextUtils.isEmpty(componentId)) {
				int eq = hash.indexOf('=');
				if (eq != -1) {
					String name = hash.substring(0, eq);
					String value = hash.substring(eq+1);
		            if ("file".equals(name)) {
		                return DocLibraryDataService.createFileIntent(context, componentId, value, false);
		            }
		            else if ("draft".equals(name)) {
		                return DocLibraryDataService.createDraftIntent(context, componentId, value, false);
		            }
				}
			}
            if (!TextUtils.isEmpty(communityId)) {
            	result = communityIntent(context, communityId);
                // The literal lowercases to "bookmarks", so only a last path segment in lower case
                // selects the bookmarks view.
                if ("Bookmarks".toLowerCase().equals(uri.getLastPathSegment())) {
                	result.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", "Bookmarks");
                }
                if (!TextUtils.isEmpty(fullPageWidgetId)) {
                	result.putExtra("com.ibm.lotus.connections.mobile.widgetSelectionExtra", fullPageWidgetId);
                }
            }
            else if ("ownedcommunities".equals(uri.getLastPathSegment())) result = ownedCommunitiesIntent(context);
            else if ("followedcommunities".equals(uri.getLastPathSegment())) result = followedCommunitiesIntent(context);
            else if ("allcommunities".equals(uri.getLastPathSegment())) result = allCommunitiesIntent(context);
            else if ("mycommunities".equals(uri.getLastPathSegment())) result = myCommunitiesIntent(context);
            else if (uri.getPathSegments().size() >= 2 && uri.getPathSegments().get(uri.getPathSegments().size() - 2).equals("community")) {
            	// A path ending in .../community/<handle> is opened by handle, since no community
            	// uuid is known here.
            	result = communityHandleIntent(context, uri.getLastPathSegment());
            }
            else if (fragment == null && TextUtils.isEmpty(uri.getQuery())) result = new Intent(context, Communities.class);
		}
		
		// Stays null when nothing matched, for example a URI with a query but no recognised
		// parameter; the bare Communities list is only used when there is neither a fragment nor a
		// query.
		return result;
	}
    
    @Override
    public Intent createIntent(Context context, Uri data) {
        Intent result = null;
        
        // Only match code 1 is handled here, with its last path segment taken as the community id;
        // every other code goes to the base class.
        switch (CommunitiesProvider.getUriMatcher().match(data)) {
            case 1:
                String communityId = data.getLastPathSegment();
                result = communityIntent(context, communityId);
                break;
            default:
                result = super.createIntent(context, data);
                break;
        }
        
    	return result;
    }

    public static Intent communityIntent(Context context, String communityId) {
    	Intent result = new Intent(context, CommunityActivity.class);
    	// The id is appended to communitiesUri, the same form that createIntent's case 1 reads
    	// back with getLastPathSegment.
    	result.setData(Uri.withAppendedPath(CommunitiesProvider.communitiesUri, communityId));
    	return result;
    }

    public static Intent communityHandleIntent(Context context, String handle)
    {
        Intent result = new Intent(context, CommunityLoadForHandle.class);
        // The handle travels as an extra; the intent carries no data URI.
        result.putExtra("handle", handle);
        return result;
    }
    
    /**
     * These getters return provider URI strings, which the list intents below pass as the
     * selectionExtra value.
     */
    public static String getOwnedSelection() {
    	return CommunitiesProvider.communitiesIOwnUri.toString();
    }
    
    public static String getFollowedSelection() {
    	return FollowingProvider.communitiesUri.toString();
    }
    
    public static String getPublicSelection() {
    	return CommunitiesProvider.communitiesPublicUri.toString();
    }
    
    public static String getMySelection() {
    	return CommunitiesProvider.communitiesMyUri.toString();
    }

    /**
     * Returns the same URI string as getPublicSelection.
     */
    public static String getAllSelection() {
    	return CommunitiesProvider.communitiesPublicUri.toString();
    }
    
    public static String getCommunitiesSelection() {
    	return CommunitiesProvider.communitiesRecentUri.toString();
    }

    /**
     * The four list intents all open Communities and differ only in the selection extra they
     * carry.
     */
    public static Intent ownedCommunitiesIntent(Context context) {
    	Intent result = new Intent(context, Communities.class);
    	result.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getOwnedSelection());
        return result;
    }

    public static Intent followedCommunitiesIntent(Context context) {
    	Intent result = new Intent(context, Communities.class);
    	result.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getFollowedSelection());
        return result;
    }
    
    public static Intent allCommunitiesIntent(Context context) {
    	Intent result = new Intent(context, Communities.class);
    	result.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getPublicSelection());
        return result;
    }

    public static Intent myCommunitiesIntent(Context context) {
    	Intent result = new Intent(context, Communities.class);
    	result.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getMySelection());
        return result;
    }
    
    @Override
    public String getCacheKey(Uri data) {
        // Maps each match code to a server path and returns null for codes with no case. Codes
        // that share a path, such as 1 and 32, share a key even though getBundle sends them
        // different parameters.
        String urlInfo = null;
        switch (CommunitiesProvider.getUriMatcher().match(data)) {
        case 1:
        case 32:
            urlInfo = "/service/atom/community/instance";
            break;
        case 2:
        case 4:
        case 33:
            urlInfo = "/service/atom/communities/my";
            break;
        case 8:
            urlInfo = "/service/atom/communities/all";
            break;
        case 10:
            // Match code 10 depends on the server version. getBundle, createModel and getElements
            // must apply the same "4.5" check so the key, the parameters and the model type agree.
            urlInfo = ServerConfig.isServerVersionAtLeast("4.5") ? "/service/atom/community/widgets" : "/widgetInfoPersistence.do";
            break;
        case 12:
        case 13:
        	urlInfo = "/service/atom/community/members";
            break;
        case 14:
        	urlInfo = "/service/atom/community/subcommunities";
        	break;
        case 16:
            urlInfo = "/service/atom/community/feeds";
            break;
        case 19:
        case 20:
            urlInfo = "/calendar/atom/calendar/event";
        	break;
        case 21:
            urlInfo = "/calendar/atom/calendar/event/comment";
            break;
        case 23:
            urlInfo = "/calendar/atom/calendar/event/attendees";
            break;
        case 25:
        case 26:
            urlInfo = "/calendar/atom/follow";
            break;
        case 30:
            // The library id from the last path segment is embedded in the path, so each library
            // gets its own key: segment L1 gives /basic/api/communitylibrary/L1/entry.
            urlInfo = "/basic/api/communitylibrary/<arg1>/entry".replace("<arg1>", data.getLastPathSegment());
            break;
        case 31:
            urlInfo = "/service/json/communityview".replace("<arg1>", data.getLastPathSegment());
            break;
        case 35:
            urlInfo = "/service/atom/communities/all";
            break;
        }
        return urlInfo;
    }
    
    @Override
    public Bundle getBundle(Uri data, Bundle extras) {
		// Starts from the base bundle and adds query parameters per code; most codes take their id
		// from the last path segment.
		Bundle result = super.getBundle(data, extras);
		int match = CommunitiesProvider.getUriMatcher().match(data);
        switch (match) {
        case 1:
        case 14:
        case 16:
            result.putString("communityUuid", data.getLastPathSegment());
            break;
        case 4:
            // Code 4 shares its cache path with codes 2 and 33 and is told apart only by this
            // filter.
            result.putString("filterType", "owner");
            break;
        case 8:
            result.putString("includeOnlyOrgPublic", "true");
            break;
        case 10:
            if (ServerConfig.isServerVersionAtLeast("4.5")) {
                result.putString("communityUuid", data.getLastPathSegment());
            }
            else {
                // Before server version 4.5 the community is sent as a generic resource with type
                // and id, not as communityUuid.
                result.putString("resourceType", "community");
                result.putString("resourceId", data.getLastPathSegment());
            }
        	break;
        case 12:
            result.putString("communityUuid", data.getLastPathSegment());
            result.putString("sortBy", "name");
            result.putString("sortOrder", "asc");
            break;
        case 13:
            List<String> segments = data.getPathSegments();
            // Code 13 reads the last two segments: a path ending in .../c1/u7 sends communityUuid
            // c1 and userid u7.
            result.putString("communityUuid", segments.get(segments.size()-2));
            result.putString("userid", segments.get(segments.size()-1));
            break;
        case 19:
        	result.putString("calendarUuid", data.getLastPathSegment());
            // The shared format object is locked while formatting, as at every use here; startDate
            // is the current time.
            synchronized (SinceDateQuery.isoDateFormat) {
                result.putString("startDate", SinceDateQuery.isoDateFormat.format(new Date(System.currentTimeMillis())));
            }
        	break;
        case 20:
        	result.putString("eventInstUuid", data.getLastPathSegment());
            break;
        case 21:
        	result.putString("eventInstUuid", data.getLastPathSegment());
        	// The html content format is requested only when the server config reports capability
        	// 16.
        	if (ServerConfig.getCurrentInstance().hasCapability(16)) {
            	result.putString("contentFormat", "html");
        	}
        	break;
        case 23:
        	result.putString("type", "attend");
        	result.putString("eventInstUuid", data.getLastPathSegment());
        	break;
        case 25:
        case 26:
        	synchronized (SinceDateQuery.isoDateFormat) {
        		result.putString("startDate", SinceDateQuery.isoDateFormat.format(new Date(System.currentTimeMillis())));
        	}
        	// Codes 25 and 26 share the same parameters and differ only in this type value.
        	result.putString("type", match == 25 ? "attend" : "follow");
        	break;
        case 30:
            result.putString("acls", "true");
            break;
        case 31:
            result.putString("communityUuid", data.getLastPathSegment());
            break;
        case 32:
            result.putString("handle", data.getLastPathSegment());
            break;
        case 33:
        case 35:
            result.putString("userid", data.getLastPathSegment());
            break;
        }
        
        return result;
    }
    
    @Override
    public ModelObject createModel(Uri data) {
        // Codes with no case here, such as 34 and 36, get a null model.
        ModelObject model = null;
        switch (CommunitiesProvider.getUriMatcher().match(data)) {
        case 1:
        case 32:
            model = new Community();
            break;
        case 2:
        case 4:
        case 8:
        case 14:
        case 33:
        case 35:
            model = new Feed<Community>(Community.class);
            break;
        case 10:
            // Must follow the same 4.5 check as getCacheKey and getBundle; getElements casts the
            // model to Widgets when the server is older.
            model = ServerConfig.isServerVersionAtLeast("4.5") ? new Feed<WidgetInstance_45>(WidgetInstance_45.class) : new Widgets();
            break;
        case 12:
        	model = new Feed<Member>(Member.class);
            break;
        case 13:
            model = new Member();
            break;
        case 16:
            model = new Feed<ExternalFeed>(ExternalFeed.class);
            break;
        case 18:
        case 19:
        case 25:
        case 26:
            model = new Feed<Event>(Event.class);
            break;
        case 20:
            model = new Event();
            break;
        case 21:
            model = new Feed<EventComment>(EventComment.class);
            break;
        case 23:
            model = new Feed<EventAttendee>(EventAttendee.class);
            break;
        case 30:
            model = new CommunityLibraryPermissions();
            break;
        case 31:
            model = new CommunityView();
            break;
        }
        return model;
    }
    

    /**
     * Gets the service name for a URI.
     *
     * @param data The content URI.
     * @return The service name for a URI
     */
	@Override
    public String getServiceName(Uri data)
    {
        // Every code uses the communities service except 30, whose cache path is under /basic/api
        // and which goes to files.
        String serviceName = "communities";
        switch (CommunitiesProvider.getUriMatcher().match(data))
        {
            case 30:
                serviceName = "files";
                break;
        }
        
        return serviceName;
    }
    
    @Override
    public List<?> getElements(Uri data, ModelObject model) {
        List<?> result;
    	switch (CommunitiesProvider.getUriMatcher().match(data)) {
    	case 10:
            if (ServerConfig.isServerVersionAtLeast("4.5")) {
                result = super.getElements(data, model);
            }
            else {
                // The older Widgets model is not a feed, so its elements come from
                // getWidgetInstances; the cast holds only because createModel chose Widgets under
                // the same check.
                result = ((Widgets)model).getWidgetInstances();
            }
    		break;
    	default:
    		result = super.getElements(data, model);
    	}
    	return result;
    }

    @Override
    public String readStream(InputStream is) throws IOException {
    	String result = super.readStream(is);
        result = result.trim().replace("/*", "").replace("*/", "");
    	return result;
    }
    
    @Override
    protected void handleResult(DataService service, int serviceTag, Uri uri,
    		Bundle extras, ModelObject model, List<?> extraElements) throws IOException {
    	// Only logs totals for three list codes; the casts rely on createModel having built a Feed
    	// of Community for each of them.
    	switch (CommunitiesProvider.getUriMatcher().match(uri)) {    	
    	case 2:
    		Feed<Community> feedResponse = (Feed<Community>) model;
    		AppLogger.logFine("Total number of my communities: " + feedResponse.getTotal());
    		break;
    	case 4:
    		feedResponse = (Feed<Community>) model;
    		AppLogger.logFine("Total number of communities I own: " + feedResponse.getTotal());
    		break;
    	case 8:
    		feedResponse = (Feed<Community>) model;
    		AppLogger.logFine("Total number of public communities: " + feedResponse.getTotal());
    		break;
    	default:
    		break;
    	}

    	super.handleResult(service, serviceTag, uri, extras, model, extraElements);
    	
        // After the base handling, every code except 30, 31 and 33 to 36 is marked as accessed.
        switch (CommunitiesProvider.getUriMatcher().match(uri)) {
        case 30:
        case 31:
        case 33:
        case 34:
        case 35:
        case 36:
            break;
        default:
            markAccessed(service, uri);
            break;
        }
    }
    

    @Override
    public PagingSyncHelper createConfig(Uri uri, Bundle extras) {
    	PagingSyncHelper config = null;
    	// Only code 10 uses the base paging config; every other code gets a SinceDateQuery built
    	// from null and false arguments.
    	switch (CommunitiesProvider.getUriMatcher().match(uri)) {    	
    	case 10:
            config = super.createConfig(uri, extras);
    		break;
    	default:
    		config = new SinceDateQuery(null, false, null, null, null);
    	}
    	return config;    	
    }

    /**
     * These helpers return relative paths with the raw id appended and no encoding.
     */
    public static String instanceUrl(String communityUuid) {
        return "/service/atom/community/instance?communityUuid=" + communityUuid;
    }
    public static String eventCommentsUrl(String eventInstUuid) {
        return "/calendar/atom/calendar/event/comment?eventInstUuid=" + eventInstUuid;
    }
    public static String commentUrl(String commentUuid) {
        return "/calendar/atom/calendar/event/comment?commentUuid=" + commentUuid;
    }

    @Override
    public boolean shouldIgnoreError(Uri uri, Exception e) {
        boolean result = false;
        switch (CommunitiesProvider.getUriMatcher().match(uri)) {    	
        case 13:
	        // A 404 for code 13 is ignored. Any other exception for code 13 falls through into the
	        // default case, since the break sits inside the if, and the base class decides.
	        if (e instanceof AtomHttpException && ((AtomHttpException) e).getStatusCode() == 404) {
	        	// a single member that is not found is not treated as an error
	        	result = true;
	        	break;
	        }
	        default:
	        	result = super.shouldIgnoreError(uri, e);
	        break;
	    }
        return result;
    }
    
    public static String eventUrl(Event event, String type, Integer eventActionType) {
        String result = null;
        // For repeating events, action 1 targets the instance by id, action 2 targets the series
        // by uuid, and any other action returns null. Non-repeating events always target the
        // instance. For example, id i1 with type attend gives
        // /calendar/atom/follow?eventInstUuid=i1&type=attend before it is made absolute through
        // the communities service.
        if (event != null) {
            String path;
            if (event.getRepeatsAsBoolean()) {
                if (eventActionType == 1) {
                    path = followUrl(event.getId(), type, "eventInstUuid");
                }
                else if (eventActionType == 2) {
                    path = followUrl(event.getUuid(), type, "eventUuid");
                }
                else {
                    return result;
                }
            }
            else {
                path = followUrl(event.getId(), type, "eventInstUuid");
            }
            ServerConfig sc = ServerConfig.getCurrentInstance();
            result = sc.buildServiceUrl(path , "communities");
        }
        return result;
    }
    private static String followUrl(String id, String type, String name) {
        return buildQueryUrl("/calendar/atom/follow", id, name) + "&type=" + type;
    }
    private static String buildQueryUrl(String url, String id, String name) {
        // Joins the parts as they are, without encoding the id.
        return url + "?" + name + "=" + id;
    }
    
    public static Event loadEvent(Context context, String communityId, String eventId) {
    	// first try to read from local store.
        Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(CommunitiesProvider.eventsUri, communityId), null, "UUID = ?", new String[] { eventId }, null);
        // One Event object is reused: it is filled from the cursor when a row matches, and
        // otherwise passed as the target of the server fetch.
        Event result = new Event();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result.read(cursor);
                    return result;
                }
            }
            finally {
                cursor.close();
            }
        }
        // then ask the server for the event by its eventUuid
        String path = buildQueryUrl("/calendar/atom/calendar/event", eventId, "eventUuid");
        ServerConfig sc = ServerConfig.getCurrentInstance();
        String url = sc.buildServiceUrl(path , "communities");
        Event event;
        try {
            event = AtomClient.getInstance().get(url, result);
            // The server result is accepted only when its uuid equals eventId. Otherwise, or after
            // an IOException, the same id is retried as an eventInstUuid.
            if (event != null && eventId.equals(event.getUuid())) {
                return event;
            }
        } catch (IOException e) {
        }
        event = null;
        try {
            // Builds the URL on the atom_form endpoint with appendQueryParameter, so here the id
            // is encoded, unlike in buildQueryUrl.
            String eventUrl = Uri.parse(sc.buildServiceUrl("/calendar/atom_form/calendar/event", "communities")).buildUpon().appendQueryParameter("eventInstUuid", eventId).build().toString();
            Event evt = new Event();
            event = AtomClient.getInstance().get(eventUrl, evt);
        } catch (IOException e) {
        	// the event could not be loaded; null is returned
        }
        return event;
        
    }
    
    public static Intent eventIntent(Context context, Event event) {
    	// Always addresses the instance, using the event's id as a string together with its
    	// community uuid.
    	return eventDetailIntent(context, "eventInstUuid", event.getIdAsString(), event.getCommunityUuid());
    }
    
    public static Intent eventDetailIntent(Context context, String idName, String eventId, String communityId) {
    	String extraName;
    	// Only an eventUuid gets its own extra; any other id name, including eventInstUuid, is put
    	// in the entry id extra, and the community always goes in the container id extra.
    	if ("eventUuid".equals(idName))
    		extraName = "eventUuid";
    	else
    		extraName = "com.ibm.lotus.connections.mobile.entryIdExtra";
        Intent result = new Intent(context, EventDetailActivity.class);
        result.putExtra(extraName, eventId);
        result.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", communityId);
    	return result;
    }
    
    @Override
	public String resolveUri(Context context, Intent intent, Uri data) {
		// The server base comes from IntentUtils, followed by /service/html/ and the view path
		// chosen below.
		return IntentUtils.buildServiceUrl(data, intent.getData()) + "/service/html/" + getViewPath(context, intent, data);
	}

	private String getViewPath(Context context, Intent intent, Uri data) {

		String path;
		String segmentName = data.getLastPathSegment();
		if (segmentName.equals("communitiesMy") || segmentName.equals("communitiesRecent")) {
			path = "mycommunities";
		} else if (segmentName.equals("communitiesIOwn")) {
			path = "ownedcommunities";
		} else if (segmentName.equals("communitiesPublic")) {
			path = "allcommunities";
		} else if (segmentName.contains("followingCommunities")) {
			path = "followedcommunities";
		} else if (data.toString().contains("event")) {
			String communityUuid = intent.getStringExtra("com.ibm.lotus.connections.mobile.containerIdExtra");
			String widgetId = CommunityUtils.getInstanceIdByDefId(context, communityUuid, "Calendar");
			path = "communityview?communityUuid=" + communityUuid +("#fullpageWidgetId=" + widgetId ) +("&eventInstUuid=" + segmentName);
		} else {
			// Fallback: the last segment is taken as a community uuid.
			path = "communityview?communityUuid=" + segmentName;
		}
		return path;
	}

}
