/*
 * Community filter that writes its results straight into the adapter it was given. filter narrows
 * the parsed results to internal-only communities, and publishResults swaps them into the adapter
 * in one batch. The two sharing flags are stored for subclasses.
 */
package com.ibm.lotus.connections.mobile.members;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public abstract class InternalOnlyFilter extends JsonApiFilter
{
  boolean fileIsExternal;
  boolean canShareWithPublic;
  private TypeAheadAdapter<TypeAheadCommunity> adapter;

  public InternalOnlyFilter(boolean canShareWithPublic, boolean fileIsExternal, TypeAheadAdapter<TypeAheadCommunity> adapter)
  {
    this.canShareWithPublic = canShareWithPublic;
    this.fileIsExternal = fileIsExternal;
    this.adapter = adapter;
  }

  /**
   * Keeps only internal-only communities; every item must be a TypeAheadCommunity or the cast throws.
   */
  @Override
  protected List<Object> filter(List<Object> list)
  {
    List<Object> internalOnly = new ArrayList<>();
    for (Object item : list)
    {
      if (((TypeAheadCommunity)item).isInternalOnly())
        internalOnly.add(item);
    }
    return internalOnly;
  }

  @Override
  protected void publishResults(CharSequence constraint, Filter.FilterResults results)
  {
    // Zero results leave the previous rows in place and send no refresh.
    if (results.count > 0)
    {
      List values = (List)results.values;
      // Auto-notify is off while rows are swapped, so the adapter refreshes once, at the end.
      this.adapter.setNotifyOnChange(false);
      this.adapter.clear();
      for (TypeAheadCommunity community : (List<TypeAheadCommunity>)values)
      {
        this.adapter.add(community);
      }
      this.adapter.notifyDataSetChanged();
    }
  }
}
