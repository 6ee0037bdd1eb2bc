/*
 * Deletes an activity stream entry. The inherited transaction sends its request to the entry URL
 * for the entry URI segment. It targets the extra URI when one is set, or the entry URI otherwise,
 * and persist shows a toast for success or failure.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions2;

import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.services.ActivityStreamHelper;

public class UpdateDelete extends EditTransactionBase
{
  private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

  public UpdateDelete()
  {
  }

  @Override
  protected String getUrl()
  {
    return ActivityStreamHelper.getEntryUrl(getEntryUriSegment(), false);
  }

  @Override
  public CharSequence getNotificationTitle() {
    return this.context.getString(R.string.err_update_delete);
  }

  @Override
  public int getRetryLimit() {
    return 2;
  }

  @Override
  public void persist() {
    super.persist();
    int messagesId = isSuccess() ? R.string.update_deleted : R.string.err_update_delete;
    Toast.makeText(this.context, messagesId, Toast.LENGTH_LONG).show();
  }

  @Override
  protected Uri getTargetUri()
  {
    // A non-null extra URI takes precedence over the entry URI, so a caller can point the target
    // at a row other than the entry itself.
    return getExtraUri() != null ? getExtraUri() : getEntryUri();
  }
}
