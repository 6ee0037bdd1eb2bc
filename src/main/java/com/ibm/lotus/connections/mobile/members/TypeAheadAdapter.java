/*
 * Array adapter whose filter the subclass creates through getTypeAheadFilter on the first
 * getFilter call; later calls reuse it.
 */
package com.ibm.lotus.connections.mobile.members;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class TypeAheadAdapter<T extends Object> extends ArrayAdapter<T>
{
  /**
   * Layout each subclass inflates for its rows; subclasses set it in their constructors.
   */
  protected int layoutId;
  protected JsonApiFilter filter;

  public TypeAheadAdapter(Context context, int resource, List<T> objects)
  {
    super(context, resource, objects);
  }

  public TypeAheadAdapter(Context context, int resource, T[] objects)
  {
    super(context, resource, objects);
  }

  @Override
  public JsonApiFilter getFilter()
  {
    if (this.filter == null)
      this.filter = getTypeAheadFilter();
    return this.filter;
  }

  protected abstract JsonApiFilter getTypeAheadFilter();
}
