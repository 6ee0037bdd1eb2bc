/*
 * Base adapter for community share targets, showing each community's title in a text view chosen
 * by the subclass. Searching goes through a GroupSearchAdapter built from the public-sharing and
 * external-file flags, with this adapter as its target.
 */
package com.ibm.lotus.connections.mobile.members;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public abstract class ShareTargetAdapter extends TypeAheadAdapter<TypeAheadCommunity>
{
  /**
   * Flags passed on to each search filter.
   */
  protected boolean canShareWithPublic;
  protected boolean fileIsExternal;

  public ShareTargetAdapter(Context context, int layoutId, boolean canShareWithPublic, boolean fileIsExternal, List<TypeAheadCommunity> list)
  {
    super(context, layoutId, list);
    this.layoutId = layoutId;
    this.canShareWithPublic = canShareWithPublic;
    this.fileIsExternal = fileIsExternal;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    TypeAheadCommunity community = getItem(position);
    LinearLayout layout = (LinearLayout)convertView;
    if (layout == null)
    {
      // A new wrapper is made only when no row is recycled, and the layout is inflated into it.
      layout = new LinearLayout(getContext());
      ((LayoutInflater)getContext().getSystemService("layout_inflater")).inflate(this.layoutId, layout, true);
    }
    ((TextView)layout.findViewById(getCommunityNameLayoutResourceId())).setText(community.title);
    return layout;
  }

  protected abstract int getCommunityNameLayoutResourceId();

  @Override
  public JsonApiFilter getFilter()
  {
    // Builds a new filter on each call instead of the one cached by TypeAheadAdapter.
    return new GroupSearchAdapter(this.canShareWithPublic, this.fileIsExternal, this);
  }
}
