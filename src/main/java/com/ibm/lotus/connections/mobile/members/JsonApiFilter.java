/*
 * Base filter that turns typed text into a JSON request and a parsed list. performFiltering gets
 * headers from the subclass and, if needed, adds a cookie copied from the shared cookie store. It
 * then resolves the URL, fetches the array under getJsonRoot through the service helper, parses it
 * with Gson into getCollectionType, and passes the list through the filter hook. Publishing is
 * left to subclasses.
 */
package com.ibm.lotus.connections.mobile.members;

import android.text.TextUtils;
import android.widget.Filter;

import com.google.gson.Gson;
import com.ibm.lotus.connections.mobile.services.BaseDataService;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.logging.AppLogger;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;

public abstract class JsonApiFilter extends Filter
{
  protected abstract BaseDataService getServiceHelper();

  protected abstract String getLink();

  /**
   * An empty name makes getApiUrl use getLink as the full URL.
   */
  protected String getServiceName()
  {
    return "";
  }

  protected abstract String getJsonRoot();

  protected abstract Type getCollectionType();

  protected abstract HashMap<String, String> getHeaders(String query);

  protected boolean isCookieNecessary()
  {
    return false;
  }

  protected String getCookieHeaderName()
  {
    return "";
  }

  protected String getCookieName()
  {
    return "";
  }

  /**
   * Hook for narrowing the parsed results; by default everything is kept.
   */
  protected List<Object> filter(List<Object> list)
  {
    return list;
  }

  private String getCookieValue()
  {
    List cookies = HttpManager.getInstance().getCookieStore2().getCookies();
    ListIterator iterator = cookies.listIterator();
    while (iterator.hasNext())
    {
      Cookie cookie = (Cookie)iterator.next();
      // The name match ignores case and the first matching cookie wins; if none matches, the
      // header value is an empty string.
      if (getCookieName().equalsIgnoreCase(cookie.getName()))
        return cookie.getValue();
    }
    return "";
  }

  protected JSONArray retrieveItems(String url, HashMap<String, String> headers)
    throws IOException
  {
    return getServiceHelper().getJsonArray(url, headers, getJsonRoot());
  }

  protected String getApiUrl()
  {
    if (!TextUtils.isEmpty(getServiceName()))
      return ServerConfig.getCurrentInstance().buildServiceUrl(getLink(), getServiceName());
    return getLink();
  }

  @Override
  protected Filter.FilterResults performFiltering(CharSequence constraint)
  {
    Filter.FilterResults results = new Filter.FilterResults();
    // Null or empty text returns results with count 0 and no values.
    if ((constraint != null) && (constraint.toString().length() > 0))
    {
      HashMap<String, String> headers = getHeaders(constraint.toString());
      if (isCookieNecessary())
        headers.put(getCookieHeaderName(), getCookieValue());
      String apiUrl = getApiUrl();
      JSONArray items;
      try
      {
        items = retrieveItems(apiUrl, headers);
      }
      catch (IOException e)
      {
        AppLogger.logFineThrowableMessage(e, "Error retrieving new members for a community.", new Object[0]);
        // A failed request counts as an empty array, so the user sees no suggestions instead of an
        // error.
        items = new JSONArray();
      }
      Type collectionType = getCollectionType();
      // The items are turned back into a string for Gson, and each element becomes an instance of
      // the collection's element type.
      List<Object> list = filter((List)new Gson().fromJson(items.toString(), collectionType));
      results.count = list.size();
      results.values = list;
    }
    return results;
  }
}
