/*
 * Removes a like. The inherited transaction request goes to the same likes URL LikeCreate posts
 * to, built from the last two entry URI segments, and persist shows a toast saying whether the
 * unlike worked.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions2;

import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.services.ActivityStreamHelper;

import java.util.List;

public class LikeDelete extends EditTransactionBase
{
  private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

  @Override
  protected String getUrl()
  {
    List<String> pathSegments = getEntryUri().getPathSegments();
    int size = pathSegments.size();
    // For example, a path ending in /abc/r1 addresses the likes of "abc" and "r1". This class
    // itself writes no local row.
    return ActivityStreamHelper.getLikesUrl(pathSegments.get(size - 2), pathSegments.get(size - 1), false);
  }

  @Override
  public CharSequence getNotificationTitle() {
    return this.context.getString(R.string.err_update_unlike);
  }

  @Override
  public int getRetryLimit() {
    return 1;
  }

  @Override
  public void persist() {
    super.persist();
    int messagesId = isSuccess() ? R.string.update_unliked : R.string.err_update_unlike;
    Toast.makeText(this.context, messagesId, Toast.LENGTH_LONG).show();
  }
}
