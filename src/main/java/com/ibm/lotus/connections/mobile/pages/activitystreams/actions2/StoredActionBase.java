/*
 * Base for actions that set or clear a per-user flag on an activity stream entry. Each subclass
 * supplies the flag's JSON name, its local column key, whether it is active, and a local
 * collection URI. performRequest PUTs the flag to the entry action URL. updateEntry mirrors the
 * change locally before handing on to the base update.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions2;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamEntry;
import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.services.ActivityStreamHelper;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;

import org.apache.http.HttpResponse;

public abstract class StoredActionBase extends ValuesEditTransaction
{
  private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

  protected abstract String getActionKey();

  protected abstract String getActionName();

  protected abstract boolean isActive();

  protected abstract Uri getCollectionUri();

  @Override
  protected String getPath()
  {
    // The flag value is sent as the string "true" or "false", not as a JSON boolean. For example,
    // "actionable" when active gives "connections":{"actionable":"true"}.
    return "{\"id\":\"\",\"actor\":{\"id\":\"\"},\"verb\":\"\",\"object\":{\"id\":\"\"},\"connections\":{\"" + getActionName() + "\":\"" + (isActive() ? "true" : "false") + "\"}}";
  }

  @Override
  protected void updateEntry(Context context)
  {
    ActivityStreamEntry entry = (ActivityStreamEntry)this.model;
    // Only ID, ROLLUPID, PUBLISHED and the action key are stored. An inactive action puts null
    // under the key.
    this.values = new ContentValues(4);
    this.values.put("ID", entry.getIdAsString());
    this.values.put("ROLLUPID", entry.getRollupId());
    this.values.put("PUBLISHED", Long.valueOf(entry.getPublishedAsDate().getTime()));
    this.values.put(getActionKey(), isActive() ? Boolean.TRUE : null);

    // A null collection URI skips the local write. When active, the row is inserted; when
    // inactive, the row addressed by the URI-encoded entry segment is deleted.
    Uri uri = getCollectionUri();
    if (uri != null) {
      if (isActive())
        context.getContentResolver().bulkInsert(uri, new ContentValues[] { this.values });
      else {
        context.getContentResolver().delete(Uri.withAppendedPath(uri, Uri.encode(getEntryUriSegment())), null, null);
      }
    }

    super.updateEntry(context);
  }

  @Override
  protected String getUrl() {
    return ActivityStreamHelper.getEntryActionUrl(getEntryUriSegment(), false);
  }

  @Override
  public void performRequest() throws IOException {
    HttpResponse httpResponse = AtomClient.getInstance().put(getUrl(), getPath(), "application/json");
    // The response body is consumed but not parsed. A null response is simply skipped.
    if (httpResponse != null)
      MobileFileUtils.consumeEntity(httpResponse.getEntity());
  }

  @Override
  protected Uri getTargetUri()
  {
    // Returns no target URI; the local change is made in updateEntry instead.
    return null;
  }

  @Override
  protected StorableModelObject createModel() {
    return new ActivityStreamEntry();
  }
}
