/*
 * Translates Profiles content URIs into server requests, parsed models, stored rows, intents and
 * web pages, choosing each by the match code ProfilesProvider returns for the URI. A fetch runs
 * through getCacheKey and getBundle for the endpoint and its query parameters, then createModel
 * for the object to parse into, then loadModelFromString, then handleResult, which reshapes
 * entries before handing them to DataService.updateEntries. clearCaches reads the profile service
 * document and writes its name, scheme, authority, editable fields and key into ServerConfig and
 * the active account. If the user's own profile is not stored locally, clearCaches also queues a
 * fetch for it. Static helpers build endpoint URLs for vCards, connections, tags and colleagues,
 * and parse display names.
 */
package com.ibm.lotus.connections.mobile.services;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.AtomHttpException;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Feed;
import com.ibm.lotus.connections.mobile.pages.homescreen.HomeScreenLinkFactory;
import com.ibm.lotus.connections.mobile.pages.profiles.EditProfileActivity;
import com.ibm.lotus.connections.mobile.pages.profiles.NetworkActivity;
import com.ibm.lotus.connections.mobile.pages.profiles.PeopleManagedActivity;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.pages.profiles.ReportToChainActivity;
import com.ibm.lotus.connections.mobile.pages.profiles.SameManagerActivity;
import com.ibm.lotus.connections.mobile.pages.profiles.TagUtils;
import com.ibm.lotus.connections.mobile.profiles.model.BusinessCard;
import com.ibm.lotus.connections.mobile.profiles.model.Connection;
import com.ibm.lotus.connections.mobile.profiles.model.EditableField;
import com.ibm.lotus.connections.mobile.profiles.model.Follower;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.profiles.model.ProfileLight;
import com.ibm.lotus.connections.mobile.profiles.model.ProfileServiceDoc;
import com.ibm.lotus.connections.mobile.profiles.model.ProfileTags;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.ModelObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * ContentHandler for Profiles
 */
public class ProfilesContentHandler extends BaseDataService
{
    public final static String TAG = ProfilesContentHandler.class.getSimpleName();

    @Override
    public String getServiceName(final Uri uri)
    {
        // The same service name is returned for every URI; the argument is not read.
        return "profiles";
    }

    /**
     * The result is the profiles base URL plus profileEntry.do with query "key=<profile
     * key>&output=vcard&format=full"; Uri.Builder encodes the key value.
     */
    public static String buildVCardUrl(Profile profile)
    {
        Uri.Builder builder = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl("/atom/profileEntry.do", "profiles"))
                .buildUpon();
        builder.appendQueryParameter("key", profile.getKey());
        builder.appendQueryParameter("output", "vcard");
        builder.appendQueryParameter("format", "full");

        return builder.toString();
    }

    /**
     * putExtra with a Profile compiles only because Profile is Parcelable or Serializable; the
     * activity reads it back under the "profile" extra name.
     */
    public static Intent createEditIntent(Context context, Profile profile)
    {
        Intent intent = new Intent(context, EditProfileActivity.class);           
        intent.putExtra("profile", profile);
        return intent;      
    }

    // the case labels in this class are ProfilesProvider match codes
    @Override
    public String getCacheKey(Uri uri)
    {
        String cacheKey;
        // Each group of codes shares one endpoint path, so their cached responses share a key;
        // codes not listed return null.
        switch (ProfilesProvider.getMatchCode(uri))
        {
            case 1:
            case 14:
            case 15:
            case 17:
                cacheKey = "/atom/profile.do";
                break;
            case 0:
                cacheKey = "/atom/search.do";
                break;
            case 2:
                cacheKey = "/atom/reportingChain.do";
                break;
            case 9:
            case 13:
                cacheKey = "/atom/connection.do";
                break;
            case 10:
            case 11:
            case 12:
                cacheKey = "/atom/connections.do";
                break;
            case 4:
            case 6:
                cacheKey = "/atom/peopleManaged.do";
                break;
            case 18:
                cacheKey = "/atom/profileTags.do";
                break;
            case 16:
                cacheKey = "/photo.do";
                break;
            case 20:
                cacheKey = "/json/semanticTagProfileView.do";
                break;
            case 21:
                cacheKey = "/atom/connectionsInCommon.do";
                break;
            case 22:
                cacheKey = "atom2/forms/viewallfollowers.xml";
                break; 
            default:
                cacheKey = null;
        }

        return cacheKey;
    }

    @Override
    public Bundle getBundle(Uri uri, Bundle extras)
    {
        // Starts from the base class bundle and adds request parameters for the matched code; any
        // unlisted code gets the base bundle back unchanged.
        Bundle b = super.getBundle(uri, extras);
        switch (ProfilesProvider.getMatchCode(uri))
        {
            case 21:
                // The URI must have at least two path segments; a path ending in .../a/b yields
                // userid "a,b".
                List<String> segments = uri.getPathSegments();
                b.putString("connectionType", "colleague");
                b.putString("userid", segments.get(segments.size() - 2) + "," + segments.get(segments.size() - 1));
                b.putString("outputType", "profile");
                break;
            case 1:
            case 16:
            case 20:
                b.putString("userid", uri.getLastPathSegment());
                b.putString("format", "full");
                break;
            case 2:
            case 4:
            case 6:
                b.putString("uid", uri.getLastPathSegment());
                break;
            case 10:
                b.putString("connectionType", "colleague");
                b.putString("outputType", "profile");
                b.putString("userid", uri.getLastPathSegment());
                b.putString("sortBy", "displayName");
                b.putString("format", "full");
                break;
            case 9:
            	// The second-to-last segment is the source user and the last is the target, e.g.
            	// .../u1/u2 gives sourceUserid u1 and targetUserid u2.
            	List<String> pathSegments = uri.getPathSegments();
                b.putString("connectionType", "colleague");
                b.putString("sourceUserid", pathSegments.get(pathSegments.size() - 2));
                b.putString("targetUserid", pathSegments.get(pathSegments.size() - 1));                                          
                break;
            case 12:
                b.putString("connectionType", "colleague");
                b.putString("output", "profile.hcard");
                b.putString("status", "pending");
                b.putString("inclMessage", "true");
                // Pending invitations are always asked for the active account, not for any id in
                // the URI, so an active account must exist.
                b.putString("userid", AccountManager2.getActiveAccount().getUserId());
                break;
            case 14:
                b.putString("uid", uri.getLastPathSegment());
                b.putString("format", "full");
                break;
            case 15:
                b.putString("key", uri.getLastPathSegment());
                b.putString("format", "full");
                break;
            case 17:
                b.putString("email", uri.getLastPathSegment());
                b.putString("format", "full");
                break;
            case 18:
                b.putString("targetKey", uri.getLastPathSegment());
                // flagByKey comes from the account key, which clearCaches fills from the service
                // document when it is empty.
                b.putString("flagByKey", AccountManager2.getActiveAccount().getKey());
                break;
            case 22:
                b.putString("key", uri.getLastPathSegment());
                b.putString("showEmail","true");
                b.putString("output","profile");
                break;
        }
        return b;
    }

    @Override
    public ModelObject createModel(Uri uri)
    {
        // The model is an empty object that parsing fills; Feed is used for lists and also for
        // single-profile codes, which loadModelFromString unwraps for item URIs.
        ModelObject model;
        switch (ProfilesProvider.getMatchCode(uri))
        {
            case 0:
            case 1:
            case 4:
            case 6:
            case 10:
            case 11:
            case 14:
            case 15:
            case 17:
            case 21:
                model = new Feed<Profile>(Profile.class);
                break;
            case 2:
                model = new Feed<ProfileLight>(ProfileLight.class);
                break;
            case 9:
                model = new Connection();
                break;
            case 12:
                model = new Feed<Connection>(Connection.class);
                break;

            case 22:
                model = new Feed<Follower>(Follower.class);
                break;
            case 18:
                model = new ProfileTags();
                break;
            case 20:
                model = new BusinessCard();
                break;
            default:
                // Unlisted codes yield no model.
                model = null;
        }
        return model;
    }

    @Override
    protected void handleResult(DataService service, int requestId, Uri uri, Bundle extras, ModelObject model, List<?> entries)
            throws IOException
    {
        // Entries are reshaped per code before they are stored, so updateEntries always gets the
        // rows this handler wants.
        switch (ProfilesProvider.getMatchCode(uri))
        {
            case 1:
            case 21:
                // When the parser produced a model but no entry list, the model is wrapped as a
                // one-element list so that it is still stored as a row.
                if (entries == null && model != null)
                {
                    entries = Collections.singletonList(model);
                }
                break;
            case 10:
            case 11:
                try
                {
                    // If the provider call fails, the exception is printed and the assignment is
                    // skipped, so the entries received from the parser are stored unchanged.
                    entries = buildConnectionsFromEntries(service, requestId, uri, extras, entries);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
                break;
            case 18:
                // Keys are propagated onto the tags before the list is taken; the canAddTag flag
                // is then copied to the account.
                TagUtils.propagateKeys((ProfileTags)model);
                entries = ((ProfileTags)model).getTags();
                saveCanAddTags((ProfileTags)model);
                break;
        }

        service.updateEntries(requestId, uri, model, entries);

        // This switch uses the raw URI matcher result rather than getMatchCode; results with raw
        // codes 21, 22 or 23 are not marked accessed, and all others are.
        switch (ProfilesProvider.getUriMatcher().match(uri))
        {
            case 21:
            case 22:
            case 23:
                break;
            
            default:
                markAccessed(service, uri);
                break;
        }
    }

    private void saveCanAddTags(ProfileTags model)
    {
        // The flag is set on the account object and then passed to updateAccount to be stored.
        Account activeAccount = AccountManager2.getActiveAccount();

        activeAccount.setCanAddTags(model.getCanAddTag());
        AccountManager2.updateAccount(activeAccount);
    }

    /**
     * For each profile entry this upserts the profile row and returns a matching Connection whose
     * status is "accepted"; the owner id is the request URI's last segment. It returns null when
     * entries is null. The unchecked cast means every element must be an Entry.
     */
    private List<?> buildConnectionsFromEntries(DataService service, int requestId, Uri u, Bundle extras, List<?> entries)
            throws RemoteException
    {
        List<Connection> connectionEntries = null;
        Uri connections = null;
        if (entries != null)
        {
            connectionEntries = new ArrayList<Connection>(entries.size());
            ContentResolver r = service.getContentResolver();
            ContentProviderClient client = r
            .acquireContentProviderClient(ProfilesProvider.authority);
            try
            {
            // One ContentProviderClient serves every upsert in the loop.
            for (Iterator<Entry> it = (Iterator<Entry>) entries.iterator(); it.hasNext();)
            {
                Entry entry = it.next();
                // Example: entry id e7 under request .../network/u1 gives profile URI
                // profilesUri/e7 and connection URI connectionsUri/u1/e7.
                Uri profile = ProfilesProvider.profilesUri.buildUpon().appendPath(entry.getId()).build();
                connections = ProfilesProvider.connectionsUri.buildUpon().appendPath(u.getLastPathSegment())
                        .appendPath(entry.getId()).build();
                ContentValues contentValues = entry.getContentValues();
                // For servers older than 4.5, the PHONENUMBERS column is dropped before the
                // upsert.
                if (ServerConfig.getCurrentInstance().isServerVersionBelow("4.5"))
                {
                    removePhoneNumbers(contentValues);
                }
                // The ACCESSED timestamp is stamped on every upserted profile row.
                contentValues.put("ACCESSED", System.currentTimeMillis());
                upsert(profile, contentValues, client);
                Cursor cursor = null;
                try
                {
                    Connection con = new Connection();
                    cursor = r.query(connections, null, null, null, null);

                    // An existing connection row is read and then forced to "accepted"; without
                    // one, the Connection is built from the owner and entry ids.
                    if (cursor != null && cursor.moveToFirst())
                    {
                        con.read(cursor);
                        con.setStatus("accepted");
                    }
                    else
                    {
                        con.setSourceId(u.getLastPathSegment());
                        con.setTargetId(entry.getId());
                        con.setStatus("accepted");
                    }
                    connectionEntries.add(con);
                }
                finally
                {
                    // The cursor is closed even when reading the row throws.
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }
            }
            }
            finally
            {
                // The provider client is held for the whole loop and released once, after the
                // loop ends or fails.
                client.release();
            }
        }
        return connectionEntries;
    }

    private void removePhoneNumbers(ContentValues contentValues)
    {
        contentValues.remove("PHONENUMBERS");
    }

    @Override
    public ModelObject loadModelFromString(Uri uri, String data) throws IOException
    {
        ModelObject model = null;

        // For item URIs, a parsed feed is reduced to its first element: a feed of three profiles
        // returns only the first, and an empty or missing list returns null.
        if (ProfilesProvider.isItemUriMatch(uri))
        {
            model = super.loadModelFromString(uri, data);
            if (model instanceof Feed)
            {
                List<?> entries = ((Feed<?>)model).getElements();
                if (entries == null || entries.size() == 0)
                {
                    model = null;
                }
                else
                {
                    model = (ModelObject) entries.get(0);
                }
            }
        }
        else
        {
            model = super.loadModelFromString(uri, data);
        }

        return model;
    }

    @Override
    public void clearCaches()
    {
        // Stored values act as defaults; the service document can replace them, and only non-empty
        // results are written back afterwards.
        String name = ServerConfig.getCurrentInstance().getStringPrefByResource("profiles", R.string.key_profiles_name, null);
        String scheme = ServerConfig.getCurrentInstance().getServerScheme();
        String serverAuthority = ServerConfig.getCurrentInstance().getServerAuthority();
        String authority = serverAuthority;
        // The user id is concatenated without encoding, giving
        // <base>/atom/profileService.do?userid=<id>.
        String serviceUrl = ServerConfig.getCurrentInstance().buildServiceUrl("/atom/profileService.do", "profiles") + "?userid="
        + AccountManager2.getActiveAccount().getUserId();
        ProfileServiceDoc model = new ProfileServiceDoc();
        try
        {
            model = AtomClient.getInstance().get(serviceUrl, model);
            if (model != null)
            {            	
                // Editable fields are rewritten only when the document lists them; otherwise the
                // stored value is kept.
                if (model.getEditableFields() != null)
                {  
                	applyEditableFields(model);
                }
                // The document name replaces the default even when it is empty; the empty check
                // below then leaves the stored name alone.
                name = model.getName();
                String status = model.getStatus();
                // The scheme and authority of the status link override the configured ones only
                // when the link is non-empty.
                if (!TextUtils.isEmpty(status))
                {
                    Uri statusUri = Uri.parse(status);
                    scheme = statusUri.getScheme();
                    authority = statusUri.getAuthority();
                }
                // The key is filled only when the account has none, taken from the targetKey
                // parameter of the document's tags link.
                if (TextUtils.isEmpty(AccountManager2.getActiveAccount().getKey())) {
                    String key = Uri.parse(model.getTags()).getQueryParameter("targetKey");
                    AccountManager2.getActiveAccount().setKey(key);
                }                
            }
        }
        catch (IOException e)
        {
            // On an IO failure the stored defaults are written back through the checks below.
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(name))
        {
            ServerConfig.getCurrentInstance().setStringPrefByResource("profiles", R.string.key_profiles_name, name);
        }
        if (!TextUtils.isEmpty(scheme))
        {
            ServerConfig.getCurrentInstance().setServerScheme(scheme);
        }
        // The authority is written only when none was configured before, so a configured authority
        // is never replaced by the status link's.
        if (TextUtils.isEmpty(serverAuthority) && !TextUtils.isEmpty(authority))
        {
            ServerConfig.getCurrentInstance().setServerAuthority(authority);
        }
        
        Uri uri = Uri.withAppendedPath(ProfilesProvider.profilesUri, AccountManager2.getActiveAccount().getUserId());
        // Queues a fetch of the user's own profile only when no local row exists for it.
        if (ProfileHelper.queryProfile(ConnectionsApplication.getAppContext(), uri) == null)
        {
            DataService service = (DataService) ServiceRegistry.getService(IntentBuilder.class);
            Intent intent = service.createIntent(ConnectionsApplication.getAppContext(), uri, 2, true);
            service.startIntent(ConnectionsApplication.getAppContext(), intent);
        }
    }
  
    
    /**
     * Builds a JSON map of attribute names to booleans on the active account: every locally known
     * attribute starts false, and each field the server lists is set true. A listed field unknown
     * locally is added as true; e.g. local {a, b} and server [b] give {"a":false,"b":true}.
     */
    private void applyEditableFields(final ProfileServiceDoc model) {
        final List<EditableField> editableFields = model.getEditableFields();
        final Context context = ConnectionsApplication.getAppContext();
        Map<String,Boolean> jsonMap = new HashMap<String,Boolean>();
        final Set<String> editableAttributes = ProfileHelper.loadEditableAttributes(context).keySet();
        
        // The keys are copied to an array before they are seeded into the map.
        final String[] fields = new String[editableAttributes.size()];
        editableAttributes.toArray(fields);
        
        for (String field : fields) {
            jsonMap.put(field, false);
        }
        
        //Iterate through result list and set values to true
        for (EditableField editableField : editableFields) {
            jsonMap.put(editableField.getEditableField(), true);
        }                
        
        AccountManager2.getActiveAccount().setEditableProfileFields(new JSONObject(jsonMap).toString());
    }

    @Override
    public Intent getIntentForUri(Context context, Uri uri)
    {
        // Order of checks: an entry id opens the home screen feed; otherwise a userid opens that
        // profile, then a key, then networkView.do widgets are tried.
        String userid = uri.getQueryParameter("userid");
        String entryId = uri.getQueryParameter("entryid");
        // The lowercase parameter name wins; the camel-case spelling is read only when it is
        // absent.
        if (entryId == null)
        {
            entryId = uri.getQueryParameter("entryId");
        }
        Intent intent = null;
        if (entryId != null)
        {
            HomeScreenLinkFactory feed = ServerConfig.getCurrentInstance().getHomescreenFeed();
            // With no home screen feed configured, the result is null.
            intent = feed == null ? null : feed.createLaunchIntent(context, entryId);
        }
        else
        {
            if (userid == null)
            {
                String key = uri.getQueryParameter("key");
                if (!TextUtils.isEmpty(key))
                {
                    return ProfileHelper.createProfileKeyIntent(context, key);
                }
                else if ("networkView.do".equals(uri.getLastPathSegment()))
                {
                    String widgetId = uri.getQueryParameter("widgetId");
                    if (!TextUtils.isEmpty(widgetId))
                    {
                        if ("follow".equals(widgetId))
                        {
                            return ProfileHelper.createFollowingIntent(context);
                        }
                        else if ("friends".equals(widgetId))
                        {
                            // Friends with actions=in opens the network intent; any other actions
                            // value opens the all-profiles intent.
                            if ("in".equals(uri.getQueryParameter("actions")))
                            {
                                return ProfileHelper.createNetworkIntent(context);
                            }
                            else
                            {
                                return ProfileHelper.createAllProfilesIntent(context);
                            }
                        }
                    }
                }
            }
            // Reached with a userid, or when no key or widget case matched, in which case userid
            // is null here.
            intent = ProfileHelper.createProfileIntent(context, userid);
        }
        return intent;
    }

    @Override
    public Intent createIntent(Context context, Uri uri)
    {
        Intent intent;
        // Only these four codes get a profiles activity; the rest use the base class intent.
        switch (ProfilesProvider.getMatchCode(uri))
        {
            case 1:
                intent = ProfileHelper.createProfileIntent(context, uri.getLastPathSegment());
                break;
            case 10:
                intent = new Intent(Intent.ACTION_VIEW, uri, context, NetworkActivity.class);
                break;
            case 4:
                intent = new Intent(Intent.ACTION_VIEW, uri, context, SameManagerActivity.class);
                break;
            case 6:
                intent = new Intent(Intent.ACTION_VIEW, uri, context, PeopleManagedActivity.class);
                break;
            case 2:
                intent = new Intent(Intent.ACTION_VIEW, uri, context, ReportToChainActivity.class);
                break;
            default:
                intent = super.createIntent(context, uri);
        }
        return intent;
    }

    @Override
    public boolean shouldIgnoreError(Uri uri, Exception e)
    {
        boolean ignoreError;

        // A 404 on a single-connection lookup is ignored, since it only means no connection
        // exists.
        switch (ProfilesProvider.getMatchCode(uri))
        {
            case 9:
                if (e instanceof AtomHttpException && ((AtomHttpException)e).getStatusCode() == 404)
                {
                    ignoreError = true;
                    break;
                }
                // any other error gets the default handling
            default:
                ignoreError = super.shouldIgnoreError(uri, e);
        }

        return ignoreError;
    }

    /**
     * Holder for name parts
     */
    public static class NameParts
    {
        /**
         * The fields are package-private and can be set directly from this package.
         */
        String firstName;
        String lastName;

        public NameParts(final String fn, final String ln)
        {
            this.firstName = fn;
            this.lastName = ln;
        }

        public String getFirstName()
        {
            return firstName;
        }

        public String getLastName()
        {
            return lastName;
        }
    }

    public static NameParts parseName(String displayName)
    {
        // Splits on single spaces: "Ana Maria Cruz" gives first "Ana", last "Cruz", dropping the
        // middle name. "Cruz" gives ("", "Cruz"), and "" gives ("", ""). A string of only spaces
        // splits to zero tokens and gives ("", ""). A leading space produces an empty first name.
        // A null displayName throws.
        final String[] names = displayName.split(" ");
        NameParts np;
        if (names == null || names.length == 0)
        {
            np = new NameParts("", "");
        }
        else if (names.length > 1)
        {
            np = new NameParts(names[0], names[names.length - 1]);
        }
        else
        {
            final String fn = "";
            final String ln = names[names.length - 1];
            np = new NameParts(fn, ln);
        }
        return np;
    }

    @Override
    public String resolveUri(Context context, Intent intent, Uri uri)
    {
        // The page is appended under /html/ of the service URL built from the URI and the intent
        // data.
        return IntentUtils.buildServiceUrl(uri, intent.getData()) + "/html/" + getWebPage(uri);
    }

    private String getWebPage(Uri uri)
    {
        String webPage = null;
        // Exact names are tested before the substring test for followingProfiles. Any other URI
        // whose second-to-last segment is "network" maps to the friends page. Everything else
        // becomes profileView.do?userid=<last segment>, e.g. .../u9 gives
        // profileView.do?userid=u9.
        String resource = uri.getLastPathSegment();
        if (resource.equals("profiles"))
        {
            webPage = "myProfileView.do";
        }
        else if (resource.equals("network"))
        {
            webPage = "networkView.do?widgetId=friends&requireAuth=true";
        }
        else if (resource.equals("invitations"))
        {
            webPage = "networkView.do?widgetId=friends&actions=in";
        }
        else if (resource.contains("followingProfiles"))
        {
            webPage = "networkView.do?widgetId=follow";
        }
        else
        {
            List<String> paths = uri.getPathSegments();
            if (paths.size() > 1 && "network".equals(paths.get(paths.size() - 2)))
            {
                webPage = "networkView.do?widgetId=friends&requireAuth=true";
            }
            else
            {
                webPage = "profileView.do?userid=" + resource;
            }
        }
        return webPage;
    }

    /**
     * @return URL for fetching connections
     */
    public static String getConnectionUrl(Uri contentUri)
    {
        Uri.Builder builder = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl("/atom/connection.do", "profiles"))
                .buildUpon();

        // Only connection codes 9 and 13 are accepted; any other URI throws
        // IllegalArgumentException.
        switch (ProfilesProvider.getMatchCode(contentUri))
        {
            case 9:
            case 13:
                List<String> pathSegments = contentUri.getPathSegments();
                builder.appendQueryParameter("connectionType", "colleague");
                // Example: a URI ending in .../u1/u2 adds sourceUserid=u1 and targetUserid=u2 with
                // connectionType=colleague.
                builder.appendQueryParameter("sourceUserid", pathSegments.get(pathSegments.size() - 2));
                builder.appendQueryParameter("targetUserid", pathSegments.get(pathSegments.size() - 1));
                break;
            default:
                throw new IllegalArgumentException();
        }

        return builder.toString();
    }
   
    /**
     * @return URL for fetching profile tags
     */
    public static String getFlaggedTagsUrl(Uri contentUri)
    {
        Uri.Builder builder = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl("/atom/profileTags.do", "profiles"))
                .buildUpon();

        builder.appendQueryParameter("targetKey", contentUri.getLastPathSegment());
        // Unlike getTagsUrl, this also restricts the request to tags flagged by the active
        // account's key.
        builder.appendQueryParameter("flagByKey", AccountManager2.getActiveAccount().getKey());        

        return builder.toString();
    }

    /**
     * @return URL for fetching profile tags
     */
    public static String getTagsUrl(Uri contentUri)
    {
        Uri.Builder builder = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl("/atom/profileTags.do", "profiles"))
                .buildUpon();

        // The target key is the URI's last path segment.
        builder.appendQueryParameter("targetKey", contentUri.getLastPathSegment());

        return builder.toString();
    }

    /**
     * @return URL for fetching colleagues
     */
    public static String getColleaguesUrl()
    {
        // The parameters match getBundle for code 10, but the userid comes from the active account
        // instead of a URI.
        Uri.Builder builder = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl("/atom/connections.do", "profiles"))
                .buildUpon();

        builder.appendQueryParameter("connectionType", "colleague");
        builder.appendQueryParameter("outputType", "profile");
        builder.appendQueryParameter("userid", AccountManager2.getActiveAccount().getUserId());
        builder.appendQueryParameter("sortBy", "displayName");
        builder.appendQueryParameter("format", "full");

        return builder.toString();
    }


    /**
     * Any failure, including a URI of the wrong type rejected by getConnectionUrl, returns null
     * instead of throwing.
     */
    public static Connection fetchConnection(Uri uri)
    {
        Connection con = null;
        try
        {
            String url = getConnectionUrl(uri);
            Connection template = new Connection();
            con = AtomClient.getInstance().get(url, template);

        }
        catch (Exception e)
        {
            // on failure no connection is returned
        }
        return con;
    }
}
