/*
 * Person type-ahead limited to one community, with the community id and the shareWithPeople flag
 * set up on its filter.
 */
package com.ibm.lotus.connections.mobile.members;

import android.content.Context;

import java.util.ArrayList;

public class CommunityPersonAdapter extends BasePersonAdapter
{
  private String communityId;
  private boolean shareWithPeople;

  public CommunityPersonAdapter(Context context, int layoutId, ArrayList<TypeAheadPerson> list, boolean isFolderGroupShare, String communityId, boolean shareWithPeople)
  {
    // The empty author id excludes nobody extra, since people with empty ids are already skipped.
    super(context, layoutId, list, isFolderGroupShare, "");
    this.communityId = communityId;
    this.shareWithPeople = shareWithPeople;
  }

  @Override
  protected JsonApiFilter getTypeAheadFilter()
  {
    return new CommunityMemberSuggester(this.communityId, this.shareWithPeople);
  }
}
