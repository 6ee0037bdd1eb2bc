/*
 * Sends the inherited transaction request to the communities invites service for the active user
 * and for the community named in the entry's target URN. The local communities row is the target.
 * On success it queues ActivityStreamUnactionable for the entry. On failure it only shows the
 * leave-community error toast.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions2;

import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamEntry;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.EditTransactionBase;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

public class CommunityLeave extends EditTransactionBase
{
  private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

  @Override
  public int getRetryLimit()
  {
    return 5;
  }

  @Override
  protected StorableModelObject createModel()
  {
    return new ActivityStreamEntry();
  }

  private String getTargetId() {
    // Reduces the entry's target URN to the bare community id, which is used in both the URL query
    // and the target URI.
    return com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamUrns.extractId(((ActivityStreamEntry)this.model).getTargetId());
  }

  @Override
  protected String getUrl()
  {
    // For example, community "c1" and user "u1" give the invites service URL with
    // ?communityUuid=c1&userid=u1 appended. appendQueryParameter encodes each value.
    Uri.Builder builder = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl("/service/atom/community/invites", "communities")).buildUpon();

    builder.appendQueryParameter("communityUuid", getTargetId());
    builder.appendQueryParameter("userid", AccountManager2.getActiveAccount().getUserId());
    return builder.toString();
  }

  @Override
  protected Uri getTargetUri()
  {
    return Uri.withAppendedPath(CommunitiesProvider.communitiesUri, getTargetId());
  }

  @Override
  public CharSequence getNotificationTitle()
  {
    // getText keeps any styling in the string resource, whereas getString returns plain text.
    return this.context.getText(R.string.err_leave_community);
  }

  @Override
  public void persist()
  {
    if (isSuccess())
    {
      EditService.startTransactionService(this.context, ActivityStreamUnactionable.class, getEntryUri().toString(), this.model);
    }
    else
      Toast.makeText(this.context, getNotificationTitle(), Toast.LENGTH_LONG).show();
  }
}
