/*
 * Base filter that builds its request URL from pieces the subclass supplies. getLink and
 * getServiceName give the service URL from the current server configuration, then setApiParams
 * appends the query parameters.
 */
package com.ibm.lotus.connections.mobile.members;

import android.net.Uri;
import android.widget.Filter;

import com.ibm.lotus.connections.mobile.services.BaseDataService;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public abstract class ApiFilter extends Filter
{
  protected abstract BaseDataService getServiceHelper();

  protected abstract String getLink();

  protected abstract String getServiceName();

  protected abstract void setApiParams(Uri.Builder builder, CharSequence constraint);

  protected String getApiUrl(CharSequence constraint)
  {
    Uri.Builder builder = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl(getLink(), getServiceName())).buildUpon();
    // Runs after the base URL is parsed, so the subclass parameters are appended to it.
    setApiParams(builder, constraint);
    return builder.toString();
  }
}
