/*
 * Supplies the shared pieces of an activity list screen on top of BaseListFragment. Rows come from
 * the activities provider URI and use the extended-content layout. The base fills an empty
 * Activity model for each row and hands it to bindItem. A row click reads that row's ID column and
 * opens the activity. Subclasses stay abstract, and favorites and the options menu are turned on
 * for all of them.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.activities.model.Activity;
import com.ibm.lotus.connections.mobile.pages.BaseListFragment;
import com.ibm.lotus.connections.mobile.providers.ActivitiesProvider;
import com.ibm.lotus.connections.mobile.views.ExtendedListView;
import com.pelrara.android.common.model.StorableModelObject;

/**
 * Base list of activities.
 */
public abstract class ActivityListFragment extends BaseListFragment {

  private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, " //$NON-NLS-1$
      + "Copyright Examplesoft Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - " //$NON-NLS-1$
      + "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp."; //$NON-NLS-1$


  @Override
  public void onItemClick(ExtendedListView parent, View view, int position, long id) {
    // The item at the clicked position is cast to a Cursor, and the activity id is read from its
    // ID column rather than from a model object.
    Cursor c = (Cursor)parent.getItemAtPosition(position);
    ActivityViews.openActivity(getActivity(), c.getString(c.getColumnIndex("ID"))); //$NON-NLS-1$
  }

  @Override
  public void bindItem(StorableModelObject item, View view) {
    Activity activity = (Activity)item;
    ActivityViews.bindActivity(activity, view, false);
  }

  @Override
  protected StorableModelObject createModel() {
    // Returns a fresh Activity, and bindItem relies on this type when it casts the filled item
    // back to Activity.
    return new com.ibm.lotus.connections.mobile.activities.model.Activity();
  }

  @Override
  protected Uri getBaseUri() {
    return ActivitiesProvider.ACTIVITIES_URI;
  }

  @Override
  protected int getItemLayout() {
    return R.layout.list_item_extended_content;
  }

  @Override
  public boolean supportsFavorites() {
    return true;
  }

  @Override
  protected boolean shouldShowOptionsMenu() {
    return true;
  }

}
