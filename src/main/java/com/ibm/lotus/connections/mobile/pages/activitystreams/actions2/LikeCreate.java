/*
 * Likes an activity stream entry. prepare inserts a local like row under the parent URI, with the
 * active person's name, the entry URI segment as id, and the current time. performRequest POSTs a
 * fixed JSON body to the likes URL built from the last two entry URI segments. persist shows a
 * success toast, a no-permission toast for HTTP 403, or a generic like error.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions2;

import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamLike;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.AtomHttpException;
import com.ibm.lotus.connections.mobile.services.ActivityStreamHelper;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class LikeCreate extends com.ibm.lotus.connections.mobile.editing.ModelEditTransaction
{
  private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

  @Override
  protected String getPath()
  {
    // Despite its name, this is the request body: a fixed JSON object sent with every like.
    return "{\"entry\":\"true\"}";
  }

  @Override
  protected String getUrl() {
    List<String> pathSegments = getEntryUri().getPathSegments();
    int size = pathSegments.size();
    // For example, a path ending in .../abc/r1 passes "abc" and "r1" to getLikesUrl.
    return ActivityStreamHelper.getLikesUrl(pathSegments.get(size - 2), pathSegments.get(size - 1), false);
  }

  @Override
  public void performRequest() throws IOException
  {
    AtomClient.getInstance().post(getUrl(), getPath(), "application/json");
  }

  @Override
  protected Uri getTargetUri()
  {
    return getEntryUri();
  }

  @Override
  public CharSequence getNotificationTitle()
  {
    return this.context.getString(getErrorResId());
  }

  @Override
  public int getRetryLimit()
  {
    return 0;
  }

  @Override
  protected StorableModelObject createModel() {
    // No model is created. prepare builds its own ActivityStreamLike rather than using this.model.
    return null;
  }

  @Override
  public void prepare()
  {
    ActivityStreamLike like = new ActivityStreamLike();

    like.setNameAsString(AccountManager2.getActivePerson().getName());
    like.setId(getEntryUriSegment());
    like.setPublishedAsDate(new Date());
    this.context.getContentResolver().insert(getParentUri(), like.getContentValues());
  }

  @Override
  public void persist() {
    super.persist();
    int messagesId = isSuccess() ? R.string.update_liked : getErrorResId();
    Toast.makeText(this.context, messagesId, Toast.LENGTH_LONG).show();
  }

  private int getErrorResId() {
    // The same 403 test feeds both the notification title and the failure toast, so they always
    // agree.
    return ((this.exception instanceof AtomHttpException)) && (((AtomHttpException)this.exception).getStatusCode() == 403) ? R.string.err_no_permission : R.string.err_update_like;
  }
}
