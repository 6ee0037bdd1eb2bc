/*
 * Person type-ahead across the directory, using TypeAheadPersonFilter with the external flag. A
 * null authorId never equals an id, so no author is excluded.
 */
package com.ibm.lotus.connections.mobile.members;

import android.content.Context;

import java.util.List;

public class PersonAdapter extends BasePersonAdapter
{
  public PersonAdapter(Context context, int layoutId, List<TypeAheadPerson> list, boolean isExternal)
  {
    super(context, layoutId, list, false, null, isExternal);
  }

  @Override
  protected JsonApiFilter getTypeAheadFilter()
  {
    return new TypeAheadPersonFilter(this.isExternal);
  }
}
