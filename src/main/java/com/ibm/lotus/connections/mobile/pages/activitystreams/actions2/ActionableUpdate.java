/*
 * Marks an activity stream entry as actionable. The inherited transaction PUTs a connections flag
 * named "actionable" set to true, and it stores the entry's ID, rollup ID and publish time under
 * the "ACTIONABLE" key in the @me/@actions/@all collection. After the base persist, persist shows
 * a toast for success or failure.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions2;

import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.providers.ActivityStreamProvider;

public class ActionableUpdate extends StoredActionBase
{
  private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

  public ActionableUpdate()
  {
  }

  @Override
  public int getRetryLimit()
  {
    return 6;
  }

  @Override
  protected String getActionKey()
  {
    return "ACTIONABLE";
  }

  @Override
  protected String getActionName()
  {
    return "actionable";
  }

  @Override
  protected boolean isActive() {
    // This always returns true, so the base class sends "true" and inserts the local row rather
    // than deleting it.
    return true;
  }

  @Override
  protected Uri getCollectionUri() {
    return ActivityStreamProvider.buildActivityUri("@me", "@actions", "@all");
  }

  @Override
  public CharSequence getNotificationTitle() {
    return this.context.getString(R.string.err_update_actionable);
  }

  @Override
  public void persist() {
    super.persist();
    int messagesId = isSuccess() ? R.string.update_actionable : R.string.err_update_actionable;
    Toast.makeText(this.context, messagesId, Toast.LENGTH_LONG).show();
  }
}
