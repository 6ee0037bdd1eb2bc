/*
 * Answers a community invitation from an activity stream entry by running the inherited
 * CommunityJoinTask request. The member is the active user with role "member", and the community
 * id comes from the entry's target URN. Afterwards it queues ActivityStreamUnactionable for the
 * entry on success or on HTTP 403. For a 403 the toast says the invite was revoked instead of
 * showing the inherited failure text.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions2;

import android.net.Uri;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activitystreams.model.ActivityStreamEntry;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.model.AtomHttpException;
import com.ibm.lotus.connections.mobile.pages.activitystreams.ActivityStreamUrns;
import com.ibm.lotus.connections.mobile.pages.communities.actions.CommunityJoinTask;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.pelrara.android.common.model.StorableModelObject;

public class CommunityInviteRevoke extends CommunityJoinTask
{
  private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft.";

  @Override
  public int getRetryLimit()
  {
    return 4;
  }

  @Override
  protected StorableModelObject createModel()
  {
    return new ActivityStreamEntry();
  }

  @Override
  protected String getCommunityUuid()
  {
    // extractId reduces the entry's target URN to a bare id. That id serves both as the community
    // UUID and as the last segment of the target URI.
    return ActivityStreamUrns.extractId(((ActivityStreamEntry)this.model).getTargetId());
  }

  @Override
  protected String getMemberId()
  {
    return AccountManager2.getActiveAccount().getUserId();
  }

  @Override
  protected String getMemberRole()
  {
    return "member";
  }

  @Override
  protected Uri getTargetUri() {
    return Uri.withAppendedPath(CommunitiesProvider.communitiesUri, getCommunityUuid());
  }

  /**
   * Success, or a 403 failure, marks the stream entry done through ActivityStreamUnactionable. Any
   * other failure only shows the toast, with duration Toast.LENGTH_LONG.
   */
  @Override
  public void persist()
  {
    if (isSuccess())
      buildMemberUrl();
    else {
      Toast.makeText(this.context, getNotificationTitle(), Toast.LENGTH_LONG).show();
      if (isForbidden()) {
        buildMemberUrl();
      }
    }
  }

  /**
   * Despite its name, this builds no URL. It only queues an ActivityStreamUnactionable transaction
   * for this entry through the edit service.
   */
  private void buildMemberUrl()
  {
    EditService.startTransactionService(this.context, ActivityStreamUnactionable.class, getEntryUri().toString(), this.model);
  }

  @Override
  public CharSequence getNotificationTitle()
  {
    // The status is evaluated when the toast is built, so a 403 shows the revoked text while other
    // failures keep the inherited title.
    return isForbidden() ? this.context.getString(R.string.community_invite_revoked) : super.getNotificationTitle();
  }

  private boolean isForbidden()
  {
    // Returns false when there is no exception or when the exception is not an AtomHttpException.
    return ((getException() instanceof AtomHttpException)) && (((AtomHttpException)getException()).getStatusCode() == 403);
  }
}
