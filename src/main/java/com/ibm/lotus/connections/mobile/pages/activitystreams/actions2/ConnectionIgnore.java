/*
 * Ignores a connection invitation shown in the activity stream. performRequest fetches the
 * connection to the entry's actor and runs the inherited ignore request only if its status is
 * still "pending". Otherwise it sends nothing and picks the already-handled message. onSuccess
 * shows whichever message was chosen and queues ActivityStreamUnactionable for the entry.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions2;

import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamEntry;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamUrns;
import com.ibm.lotus.connections.mobile.pages.profiles.actions.IgnoreInvitationTask;
import com.ibm.lotus.connections.mobile.profiles.model.Connection;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.services.ProfilesContentHandler;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;

public class ConnectionIgnore extends IgnoreInvitationTask
{
  private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";
  /**
   * Chosen in performRequest and shown by onSuccess, so performRequest must run first or the toast
   * gets an unset id of 0.
   */
  private int messageResId;

  @Override
  public int getRetryLimit()
  {
    return 5;
  }

  @Override
  protected Uri getInvitationUri() {
    return ProfilesProvider.getOwnConnectionsUri(ActivityStreamUrns.extractId(((ActivityStreamEntry)this.model).getActorId()));
  }

  @Override
  protected StorableModelObject createModel()
  {
    return new ActivityStreamEntry();
  }

  @Override
  public void performRequest() throws IOException
  {
    Connection connection = ProfilesContentHandler.fetchConnection(getInvitationUri());
    // A missing connection, or one no longer pending, is treated as already answered, and no
    // request is made. The transaction still ends without an exception.
    if ((connection != null) && ("pending".equals(connection.getStatus())))
    {
      this.messageResId = R.string.msg_connection_ignored;
      super.performRequest();
    }
    else
    {
      this.messageResId = R.string.msg_invitation_accepted_ignored;
    }
  }

  @Override
  public void onSuccess()
  {
    Toast.makeText(this.context, this.messageResId, Toast.LENGTH_LONG).show();
    EditService.startTransactionService(this.context, ActivityStreamUnactionable.class, getEntryUri().toString(), this.model);
  }
}
