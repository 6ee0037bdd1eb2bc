/*
 * People type-ahead whose endpoint, service name, reply type and options depend on
 * isLotusLiveEnvironment and on isFolderGroupShare. When isLotusLiveEnvironment is true, it
 * queries the contacts typeahead with a token cookie and parses ProfilePerson. Otherwise it
 * queries the people feed, or the groups feed for folder group share, in JSON format, and parses
 * PersonWithPhoto or GroupSharePerson.
 */
package com.ibm.lotus.connections.mobile.members;

import com.google.gson.reflect.TypeToken;
import com.ibm.lotus.connections.mobile.services.BaseDataService;
import com.ibm.lotus.connections.mobile.services.FilesDataProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Type-ahead for people/profiles
 */
public class PeopleTypeahead extends HandlerSuggestionFilter {

    /**
     * The same name is used for the cookie that is read and for the header it is sent in.
     */
    private static final String COOKIE = "token";
    /**
     * Page size sent in the non-live requests.
     */
    public static final String SEARCH_SIZE = "100";

    /**
     * Switches the non-live path to the groups feed, its own option set and GroupSharePerson
     * results. It has no effect when isLotusLiveEnvironment is true.
     */
    private boolean isFolderGroupShare;

    public PeopleTypeahead(boolean isFolderGroupShare) {
        // isExternal defaults to false, so with external sharing on, people searches are limited
        // to internal users.
        this(isFolderGroupShare, false);
    }

    public PeopleTypeahead(final boolean isFolderGroupShare, final boolean isExternal) {
        super(isExternal);
        this.isFolderGroupShare = isFolderGroupShare;
    }

    @Override
    protected BaseDataService getServiceHelper() {
        return new FilesDataProvider();
    }

    @Override
    protected boolean isCookieTokenNecessary() {
        // The token cookie is only needed in the live environment.
        return ServerConfig.getCurrentInstance().isLotusLiveEnvironment();
    }

    @Override
    protected String getCookieHeaderName() {
        return COOKIE;
    }

    @Override
    protected String getCookieName() {
        return COOKIE;
    }

    @Override
    protected String getLink() {
        if (ServerConfig.getCurrentInstance().isLotusLiveEnvironment()) {
            return "/typeahead/people";
        } else {
            return isFolderGroupShare ? "/basic/api/groups/feed" : "/basic/api/people/feed";
        }
    }

    @Override
    protected String getServiceName() {
        if (ServerConfig.getCurrentInstance().isLotusLiveEnvironment()) {
            return "contacts";
        } else {
            // Outside the live environment, the service name chosen by the base filter is used.
            return super.getServiceName();
        }
    }

    @Override
    protected Type getCollectionType() {
        if (ServerConfig.getCurrentInstance().isLotusLiveEnvironment()) {
            return new TypeToken<ArrayList<ProfilePerson>>(){}.getType();
        } else if (isFolderGroupShare) {
            return new TypeToken<ArrayList<GroupSharePerson>>(){}.getType();
        } else {
            return new TypeToken<ArrayList<PersonWithPhoto>>(){}.getType();
        }
    }

    @Override
    protected HashMap<String, String> getHeaders(final String targetName) {
        // The live check comes first, so isFolderGroupShare only matters outside that environment.
        if (ServerConfig.getCurrentInstance().isLotusLiveEnvironment()) {
            return getTypeAheadHeadersForSmartCloudContacts(targetName);
        } else if (isFolderGroupShare) {
            return getTypeAheadHeadersForGroupShare(targetName);
        } else {
            return getTypeAheadHeaders(targetName);
        }
    }

    private HashMap<String, String> getTypeAheadHeaders(final String targetName) {
        HashMap<String, String> group = new HashMap<String, String>(5);
        group.put("sK", "relevanceByName");
        group.put("userState", "active");
        group.put("searchString", targetName);
        group.put("searchType", "directory");
        group.put("pageSize", SEARCH_SIZE);
        ServerConfig config = ServerConfig.getCurrentInstance();
        // When the server allows external sharing and this search is not external, results are
        // limited to internal users.
        if (config.isExternalSharingEnabled() && !isExternal) {
            group.put("internalOnly", "true");
        }

        return group;
    }

    private HashMap<String, String> getTypeAheadHeadersForSmartCloudContacts(final String targetName) {
        HashMap<String, String> group = new HashMap<String, String>(8);
        // Asks only for users, excluding contacts, communities and groups, with all set to false.
        group.put("users", "true");
        group.put("contacts", "false");
        group.put("communities", "false");
        group.put("groups", "false");
        group.put("intent", "external");
        group.put("all", "false");
        group.put("search_text", targetName);
        return group;
    }

    private HashMap<String, String> getTypeAheadHeadersForGroupShare(final String targetName) {
        HashMap<String, String> group = new HashMap<String, String>(4);
        // Group-share searches send no userState or internalOnly option, so the external-sharing
        // limit does not apply here.
        group.put("includeVirtualGroups", "false");
        group.put("searchString", targetName);
        group.put("searchType", "directory");
        group.put("pageSize", SEARCH_SIZE);

        return group;
    }

    @Override
    protected JSONArray retrieveItems(String includeHeader, HashMap<String, String> headers) throws IOException {
        // Live requests pass a null format and non-live ones ask for json. A new FilesDataProvider
        // is created on each call, and the 'items' root picks the array out of the reply.
        String format = ServerConfig.getCurrentInstance().isLotusLiveEnvironment() ? null : "json";
        return ((FilesDataProvider) getServiceHelper()).requestJson(includeHeader, format, headers, getJsonRoot());
    }

}
