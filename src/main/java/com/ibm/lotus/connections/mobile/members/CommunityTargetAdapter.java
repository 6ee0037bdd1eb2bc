/*
 * Lists communities as share targets, showing each name in the typeAheadCommunityName view and
 * searching through GroupSearchAdapter.
 */
package com.ibm.lotus.connections.mobile.members;

import android.content.Context;

import com.ibm.lotus.connections.mobile.R;

import java.util.List;

public class CommunityTargetAdapter extends ShareTargetAdapter
{
  public CommunityTargetAdapter(Context context, int layoutId, boolean canShareWithPublic, boolean fileIsExternal, List<TypeAheadCommunity> list)
  {
    super(context, layoutId, canShareWithPublic, fileIsExternal, list);
  }

  @Override
  protected int getCommunityNameLayoutResourceId()
  {
    return R.id.typeAheadCommunityName;
  }

  @Override
  protected JsonApiFilter getTypeAheadFilter()
  {
    // ShareTargetAdapter.getFilter builds its own GroupSearchAdapter, so this filter is used only
    // when the method is called directly.
    return new GroupSearchAdapter(this.canShareWithPublic, this.fileIsExternal, this);
  }
}
