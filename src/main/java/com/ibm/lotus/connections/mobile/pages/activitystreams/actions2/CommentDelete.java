/*
 * Deletes a comment from an activity stream entry. The inherited transaction sends its request to
 * a URL built from the entry id (the second entry URI segment) plus the URI-encoded comment id.
 * persist then shows a toast for success or failure.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions2;

import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.services.ActivityStreamHelper;

public class CommentDelete extends EditTransactionBase
{
  private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

  public CommentDelete()
  {
  }

  @Override
  protected String getUrl()
  {
    // For example, entry id "abc" and comment segment "c 1" give the comments URL for "abc"
    // followed by "/c%201".
    return ActivityStreamHelper.getCommentsUrl(getEntryUri().getPathSegments().get(1), false) + "/" + Uri.encode(getEntryUriSegment());
  }

  @Override
  public CharSequence getNotificationTitle() {
    return this.context.getString(R.string.err_delete_comment);
  }

  @Override
  public int getRetryLimit() {
    return 3;
  }

  @Override
  public void persist() {
    super.persist();
    int messagesId = isSuccess() ? R.string.update_comment_deleted : R.string.err_delete_comment;
    Toast.makeText(this.context, messagesId, Toast.LENGTH_LONG).show();
  }
}
