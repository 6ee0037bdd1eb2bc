/*
 * Supplies the data-service behaviour for the "people" service. It maps content URIs to JSON
 * models, REST URLs, query parameters and intents, where ContactsProvider.getUriType gives 0 for
 * the contact list and 1 for a single contact. getBundle adds a CSRF token read from the shared
 * HTTP cookie store, and getCacheKey and getContactUrl fill the two opensocial path templates. For
 * the list, createConfig returns a paging helper that fetches page after page by advancing the
 * startIndex query parameter until it gets a short or empty page. The intent methods turn content
 * URIs and contacts web pages into contact, profile or home-screen intents, and resolveUri maps
 * content URIs back to web paths.
 */
package com.ibm.lotus.connections.mobile.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.contacts.Contact;
import com.ibm.lotus.connections.mobile.homescreen.model.ConnectionsService;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.JsonEntry;
import com.ibm.lotus.connections.mobile.model.JsonList;
import com.ibm.lotus.connections.mobile.model.MetaData;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamEntryWrapper;
import com.ibm.lotus.connections.mobile.pages.contacts.ContactUtils;
import com.ibm.lotus.connections.mobile.pages.homescreen.HomeScreenLinkFactory;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.ContactsProvider;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.model.ModelObject;

import java.io.IOException;
import java.util.List;
import java.util.ListIterator;

import org.apache.http.cookie.Cookie;

public class ContactsServiceProvider extends BaseDataService {
    /**
     * The <arg1> placeholder is later replaced by a bare user id; the prefix goes through
     * Uri.encode so its colons are percent-encoded inside the single path segment.
     */
    public static final String userPathTemplate = "connections/opensocial/rest/scpeople/" + Uri.encode("lotuslive:user:") + "<arg1>/@self";
    /**
     * Same form as userPathTemplate, but used for another person's contact entry rather than a
     * user's own record.
     */
    public static final String contactPathTemplate = "connections/opensocial/rest/scpeople/" + Uri.encode("lotuslive:contact:") + "<arg1>/@self";

    @Override
    public String getServiceName(Uri uri) {
        return "people";
    }

    @Override
    public ModelObject createModel(Uri uri) {
        // A URI ending in "@self" always gets a single entry, whatever its uri type; otherwise
        // type 0 gives a list, type 1 an entry, and any other type returns null.
        ModelObject dataObject = null;
        if (uri.getLastPathSegment().equals("@self")) {
            dataObject = new JsonEntry<>(Contact.class);
        } else {
            switch (ContactsProvider.getUriType(uri)) {
                case 0:
                    dataObject = new JsonList<>(Contact.class);
                    break;
                case 1:
                    dataObject = new JsonEntry<>(Contact.class);
                    break;
            }
        }
        return dataObject;
    }

    @Override
    public Bundle getBundle(Uri uri, Bundle params) {
        Bundle query = super.getBundle(uri, params);
        // The cookie named "token" (case-insensitive) is sent as csrfToken only when it is present
        // and non-empty.
        String token = getCookieValue("token");
        if (!TextUtils.isEmpty(token)) {
            query.putString("csrfToken", token);
        }
        query.putString("format", "json");
        // List requests ask the server to return only entries whose type equals "contacts".
        if (ContactsProvider.getUriType(uri) == 0) {
            query.putString("filterBy", "type");
            query.putString("filterOp", "equals");
            query.putString("filterValue", "contacts");
        }
        return query;
    }

    /**
     * Scans the shared cookie store and returns the value of the first cookie whose name matches
     * key ignoring case, or an empty string when none matches.
     */
    private String getCookieValue(String key) {
        String rvalue = "";
        // look up the cookie with the given name in the shared cookie store
        ListIterator<Cookie> it = HttpManager.getInstance().getCookieStore2().getCookies().listIterator();
        while (it.hasNext()) {
            Cookie nextCookie = it.next();
            if (key.equalsIgnoreCase(nextCookie.getName())) {
                rvalue = nextCookie.getValue();
                break;
            }
        }
        return rvalue;
    }

    /**
     * Relative paths are resolved against the people service's server through ServerConfig; with
     * absoluteUrl true the input is returned unchanged.
     */
    public static String buildPeopleUrl(String url, boolean absoluteUrl) {
        String rval = url;
        if (!absoluteUrl) {
            rval = ServerConfig.getCurrentInstance().buildServiceUrl(url, "people");
        }
        return rval;
    }

    public static String getMyContactsUrl(boolean absoluteUrl) {
        return buildPeopleUrl("connections/opensocial/rest/scpeople/@me/@all", absoluteUrl);
    }

    /**
     * Reduces id to a bare user id: for "a:b:42" the last colon segment "42", for "x_42" the text
     * after the first underscore "42", otherwise the id itself.
     */
    public static String getContactUrl(String id, boolean absoluteUrl) {
        String rval = null;
        String userId;
        String[] splitId = null;
        if (id.contains(":")) {
            splitId = id.split(":");
            userId = splitId[splitId.length - 1];

        } else if (id.contains("_")) {
            userId = id.substring(id.indexOf("_") + 1);
        } else {
            userId = id;
        }
        // match with logged in user
        String activeId = AccountManager2.getActiveAccount().getUserId();
        if (!activeId.equals(userId) && id.charAt(0) != 'u' && (splitId == null || !splitId[1].equalsIgnoreCase("user"))) {
            rval = buildPeopleUrl(contactPathTemplate.replace("<arg1>", userId), absoluteUrl);
        } else {
            rval = buildPeopleUrl(userPathTemplate.replace("<arg1>", userId), absoluteUrl);
        }

        return rval;
    }

    @Override
    public String getCacheKey(Uri uri) {
        // With absoluteUrl true the list key is the unresolved "@me/@all" path, while a single
        // contact is keyed by its server-resolved URL; other uri types give null.
        String rval = null;
        switch (ContactsProvider.getUriType(uri)) {
            case 0:
                rval = getMyContactsUrl(true);
                break;
            case 1:
                rval = getContactUrl(uri.getLastPathSegment(), false);
                break;
        }
        return rval;
    }

    @Override
    public PagingSyncHelper createConfig(Uri uri, Bundle rootQuery) {
        PagingSyncHelper helper = null;
        int type = ContactsProvider.getUriType(uri);
        // Single contacts use the plain helper; every other uri type gets the subclass below,
        // which loads all pages itself.
        switch (type) {
            case 1:
                helper = new PagingSyncHelper(true, "startIndex", null, "count", null, false);
                break;
            default:
                helper = new PagingSyncHelper(true, "startIndex", null, "count", null, false) {
                    @SuppressWarnings("unchecked")
                    @Override
                    public ModelObject load(DataService ds, int load_type, MetaData meta_data, Bundle rootQuery,
                            Uri content_uri, BaseDataService data_service) throws IOException {
                        // A load of type 0 whose meta data was never updated (timestamp 0) is run
                        // as type 3, the full load.
                        if (load_type == 0 && meta_data.getUpdatedAsLong() == 0) {
                            // nothing has been loaded yet, so switch to load type 3
                            load_type = 3;
                        }
                        // prepareQuery runs first so rootQuery holds the queryParams bundle that
                        // loadPages rewrites between pages.
                        prepareQuery(ds, load_type, meta_data, rootQuery, content_uri, data_service);
                        return loadPages(ds, load_type, meta_data, rootQuery, content_uri, data_service);
                    }

                    // Example with a server page size of 50 and 120 contacts: pages of 50, 50 and
                    // 20 are fetched with startIndex 0, 50 and 100; the first page syncs as type 3
                    // and the later two as type 1, and the 20-entry page ends the loop. The last
                    // fetched page is returned.
                    private ModelObject loadPages(DataService ds, int load_type, MetaData meta_data, Bundle rootQuery,
                            Uri content_uri, BaseDataService data_service) throws IOException {
                        List<?> entities = null;
                        JsonList<Contact> entry = null;
                        Bundle query;
                        int startIndex = 0;
                        while (true) {
                            entry = new JsonList<>(Contact.class);
                            // The URL is rebuilt from rootQuery on each pass so it picks up the
                            // startIndex written at the end of the previous pass.
                            AtomClient.getInstance().get(
                                    UriRouter.buildUrl(content_uri, rootQuery),
                                    entry);
                            entities = entry.getElements();
                            // An empty or missing page ends the loop before sync, and that empty
                            // list is what gets returned.
                            if (entities == null || entities.size() == 0) {
                                break;
                            }
                            // pages after the first one of a type 3 load are synced as type 1
                            int loadAction = (startIndex != 0 && 3 == load_type) ?
                                    1 : load_type;
                            sync(ds, loadAction, meta_data, rootQuery, content_uri, data_service, entry);

                            // Fewer entries than the server page size means this was the last
                            // page, so no further request is made.
                            int pageSize = getServerPageSize(content_uri, rootQuery);
                            if (entities.size() < pageSize) {
                                break;
                            }
                            startIndex += entities.size();
                            // refresh startIndex queryParam
                            query = rootQuery.getBundle("queryParams");
                            query.putString("startIndex", Integer.toString(startIndex));

                        }
                        return entry;
                    }
                };
                break;
        }
        return helper;
    }

    @Override
    public Intent getIntentForUri(Context context, Uri uri) {

        // Content URIs go through createIntent; web URLs are matched against a profile "view" path
        // or the contacts home page, and anything else falls back to the base class.
        if (IntentUtils.isContentUri(uri)) {
            return createIntent(context, uri);
        }

        // check if this is the profile uri
        List<String> segments = uri.getPathSegments();
        // Needs at least three segments with "view" second to last, e.g.
        // "/contacts/profiles/view/42", where "42" becomes the entry id.
        if (segments.size() >= 3 && "view".equals(segments.get(segments.size() - 2))) {
            String entryId = uri.getQueryParameter("entry");
            if (entryId == null) {
                entryId = uri.getLastPathSegment();
                // if profiles is not a service in this configuration, jump
                // directly to the contact page
                if (ServerConfig.getCurrentInstance().hasService("profiles")) {
                    return ProfileHelper.createProfileIntent(context, entryId);
                } else {
                    return ContactUtils.createShowContactIntent(context, ContactUtils.buildUserUri(entryId));
                }
            } else {
                // With an "entry" query parameter the home-screen feed opens it; when no feed is
                // configured, control falls through to the default intent.
                HomeScreenLinkFactory factory = ServerConfig.getCurrentInstance().getHomescreenFeed();
                if (factory != null) {
                    return factory.createLaunchIntent(context, entryId);
                }
            }
        } else if (("/mycontacts/home.html").equals(uri.getPath())) {
            // A fragment such as "contact/42" opens contact "42"; a missing or different fragment
            // opens the profiles list.
            return (!TextUtils.isEmpty(uri.getFragment()) && uri.getFragment().startsWith("contact/"))
                    ? ContactUtils.createShowContactIntent(
                    context, ContactUtils.buildContactUri(Uri.parse(uri.getFragment()).getLastPathSegment()))
                    : ContactUtils.createProfilesIntent(context);
        }

        // return the default intent
        return super.getIntentForUri(context, uri);
    }

    @Override
    public Intent createIntent(Context context, Uri uri) {
        Intent intent;
        // Type 1 opens the contact named by the last path segment as a user URI; other types use
        // the base class intent.
        switch (ContactsProvider.getUriType(uri)) {
            case 1: {
                String origId = uri.getLastPathSegment();
                intent = ContactUtils.createShowContactIntent(context, ContactUtils.buildUserUri(origId));
                break;
            }
            default:
                intent = super.createIntent(context, uri);
        }
        return intent;
    }

    /**
     * Puts the contact id into the android.intent.extra.UID query parameter of a fixed
     * custom-scheme URI; the builder encodes the id.
     */
    public static String buildContactUri(Contact contact) {
        String baseUri = "ibmscp://com.ibm.connections/contacts";
        Uri.Builder uriBuilder = Uri.parse(baseUri).buildUpon();
        uriBuilder.appendQueryParameter("android.intent.extra.UID", contact.getId());

        return uriBuilder.toString();
    }

    @Override
    public Intent getIntentForEntry(Context context, ActivityStreamEntryWrapper wrapper) {
        String objId = wrapper.getObject().getUrl();
        Intent intent = null;
        // Activity-stream entries whose object URL is exactly "/contacts/contacts" open the
        // actor's contact, using the last segment of the actor id.
        if (objId.equals("/contacts/contacts")) {
            intent = ContactUtils.createShowContactIntent(context,
                    ContactUtils.buildUserUri(ContactUtils.getLastPathSegment(wrapper.getActorId())));
        } else {
            intent = super.getIntentForEntry(context, wrapper);
        }
        return intent;
    }

    @Override
    public String resolveUri(Context ctx, Intent intent, Uri uri) {
        // create the basic uri
        StringBuilder destUrl = new StringBuilder();
        destUrl.append(IntentUtils.buildServiceUrl(uri, intent.getData()));
        String path = getContactsWebPath(ctx, uri);
        if (!TextUtils.isEmpty(path)) {
            // One slash is dropped when both sides have it, so a base ending in "/" plus
            // "/mycontacts/home.html" yields a single slash; an empty path adds nothing.
            destUrl.append((destUrl.toString().endsWith("/") && path.startsWith("/")) ? path.substring(1) : path);
        }
        return destUrl.toString();
    }

    /**
     * Type 0 maps to the contacts home page; type 1 maps to the profile page when the id is the
     * active person's own and otherwise to the home page with a "contact/<id>" fragment, the form
     * getIntentForUri parses back; other types give "".
     */
    private String getContactsWebPath(Context ctx, Uri uri) {
        switch (ContactsProvider.getUriType(uri)) {
            case 0:
                return "/mycontacts/home.html";
            case 1:
                String contactId = ContactUtils.getLastPathSegment(uri.getLastPathSegment());
                if (AccountManager2.getActivePerson().getUserId().equals(contactId)) {
                    return "/contacts/profiles/view/" + contactId;
                } else {
                    return "/mycontacts/home.html#contact/" + contactId;
                }
        }
        return "";
    }

    /**
     * Returns whether the input URL points to the contacts pages on the
     * server of the given service.
     * 
     * @param service
     *            the service whose server URL is compared
     * @param inputUrl
     *            the URL to check
     * @return true if the URL starts with the contacts paths of the server
     */
    public static boolean isContactsUrl(ConnectionsService service, String inputUrl) {
        String orgUrl = service.getAbsoluteServerUriAsString();
        // Falls back to the plain server string when the service has no absolute server URI.
        orgUrl = orgUrl != null ? orgUrl : service.getServerAsString();

        if (TextUtils.isEmpty(orgUrl) || ServerConfig.getCurrentInstance() == null) {
            return false;
        }

        // The prefixes below are built by plain concatenation, so a match needs the absolute
        // server URL to end with "/".
        orgUrl = ServerConfig.getCurrentInstance().toAbsoluteUrl(orgUrl);

        // mycontacts/ or contacts/ below the server URL
        if ((inputUrl.startsWith(orgUrl + "mycontacts/") || inputUrl.startsWith(orgUrl + "contacts/"))) {
            return true;
        }

        return false;
    }

}
