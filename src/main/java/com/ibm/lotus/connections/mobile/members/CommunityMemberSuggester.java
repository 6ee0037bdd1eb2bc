/*
 * Type-ahead for members of one community, built on the handler-based suggestion filter. It calls
 * the communities autocomplete endpoint through the document library data service and parses the
 * reply as a list of BasicPerson. It is always created as not external and sends no cookie token.
 */
package com.ibm.lotus.connections.mobile.members;

import com.google.gson.reflect.TypeToken;
import com.ibm.lotus.connections.mobile.services.BaseDataService;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements type-ahead for community members
 */
public class CommunityMemberSuggester extends HandlerSuggestionFilter{

    private String communityId;
    private boolean shareWithPeople;

    public CommunityMemberSuggester(String communityId, boolean shareWithPeople){
        super(false);
        this.communityId = communityId;
        this.shareWithPeople = shareWithPeople;
    }

    @Override
    protected BaseDataService getServiceHelper() {
        return new DocLibraryDataService();
    }

    @Override
    protected boolean isCookieTokenNecessary() {
        return false;
    }

    @Override
    protected String getLink() {
        return "/service/html/community/autoCompleteMembers.do";
    }

    @Override
    protected String getServiceName() {
        return "communities";
    }

    @Override
    protected Type getCollectionType() {
        return new TypeToken<ArrayList<BasicPerson>>(){}.getType();
    }
    
    @Override
    protected HashMap<String, String> getHeaders(final String targetName) {
        HashMap<String, String> group = new HashMap<String, String>(5);
        group.put("format", "v2");
        // The two include flags are opposite. Sharing with people asks for person members and no
        // group members; otherwise only group members are asked for.
        group.put("includePersonMembers", shareWithPeople ? "yes" : "no");
        group.put("member", targetName);
        group.put("searchType", "fastlist");
        group.put("includeGroupMembers", shareWithPeople ? "no" : "yes");
        // Owners are always included, and the search is scoped to communityId with at most 100
        // matches.
        group.put("includeOwners", "yes");
        group.put("communityUuid", this.communityId);
        group.put("pageSize", "100");
        return group;
    }
}
