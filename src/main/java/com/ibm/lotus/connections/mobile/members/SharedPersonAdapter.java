/*
 * Person type-ahead for sharing; it searches with PeopleTypeahead and hides the given author and
 * the signed-in user from the results.
 */
package com.ibm.lotus.connections.mobile.members;

import android.content.Context;

import java.util.List;

public class SharedPersonAdapter extends BasePersonAdapter
{
  public SharedPersonAdapter(Context context, int layoutId, List<TypeAheadPerson> list, boolean isFolderGroupShare, String authorId, boolean isExternal)
  {
    super(context, layoutId, list, isFolderGroupShare, authorId, isExternal);
  }

  @Override
  protected JsonApiFilter getTypeAheadFilter()
  {
    return new PeopleTypeahead(this.isFolderGroupShare, this.isExternal);
  }
}
