/*
 * Person search that picks its endpoint, service, headers and result type by server kind. In a
 * LotusLive environment it queries the people service's contacts type-ahead and parses
 * ProfilePerson records with short keys. Otherwise it calls the communities member auto-complete
 * and parses TypeAheadPerson records. The typed text goes in as search_text or member, and
 * includeExternal=no is added when external people are left out.
 */
package com.ibm.lotus.connections.mobile.members;

import android.widget.Filter;

import com.google.gson.reflect.TypeToken;
import com.ibm.lotus.connections.mobile.services.BaseDataService;
import com.ibm.lotus.connections.mobile.services.CommunityIntentResolver;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class TypeAheadPersonFilter extends HandlerSuggestionFilter
{
  private static final String LL_TOKEN_COOKIE = "token";
  /**
   * Starts at 0 and is not changed here.
   */
  private int role = 0;

  public TypeAheadPersonFilter(boolean isExternal)
  {
    super(isExternal);
  }

  @Override
  protected BaseDataService getServiceHelper()
  {
    return new CommunityIntentResolver();
  }

  @Override
  protected String getLink()
  {
    if (ServerConfig.getCurrentInstance().isLotusLiveEnvironment())
      return "contacts/typeahead/people";
    return "/service/html/community/autoCompleteMembers.do";
  }

  @Override
  protected Type getCollectionType()
  {
    // LotusLive responses map onto ProfilePerson's short keys; others map to TypeAheadPerson.
    if (ServerConfig.getCurrentInstance().isLotusLiveEnvironment())
      return new TypeToken<ArrayList<ProfilePerson>>()
      {
      }
      .getType();
    return new TypeToken<ArrayList<TypeAheadPerson>>()
    {
    }
    .getType();
  }

  private boolean getIncludeExternal()
  {
    // Always true when external sharing is off. Otherwise, with role at 0, the result equals
    // isExternal: for example, sharing on and isExternal false gives false, which adds
    // includeExternal=no.
    return (!ServerConfig.getCurrentInstance().isExternalSharingEnabled()) || (((this.role != 0) || (this.isExternal)) && (this.role == 0));
  }

  @Override
  protected HashMap<String, String> getHeaders(String query)
  {
    HashMap<String, String> headers;
    if (ServerConfig.getCurrentInstance().isLotusLiveEnvironment())
    {
      headers = new HashMap<>(5);
      headers.put("users", "true");
      headers.put("groups", "false");
      headers.put("search_text", query);
      if (!getIncludeExternal())
        headers.put("includeExternal", "no");
    }
    else
    {
      headers = new HashMap<>(4);
      headers.put("format", "v2");
      headers.put("usedirectory", "yes");
      headers.put("member", query);
      if (!getIncludeExternal())
        headers.put("includeExternal", "no");
    }
    return headers;
  }

  @Override
  protected String getCookieHeaderName()
  {
    // Used only when isCookieNecessary returns true.
    return "token";
  }

  @Override
  protected String getCookieName()
  {
    return "token";
  }

  @Override
  protected String getServiceName()
  {
    if (ServerConfig.getCurrentInstance().isLotusLiveEnvironment())
      return "people";
    return "communities";
  }

  @Override
  protected void publishResults(CharSequence constraint, Filter.FilterResults results)
  {
    super.publishResults(constraint, results);
  }
}
