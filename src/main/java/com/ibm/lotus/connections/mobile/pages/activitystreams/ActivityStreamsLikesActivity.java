/*
 * Hosts a single RelayChannel fragment built from the launching intent's data URI, with search
 * scope ALL.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams;

import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;

public class ActivityStreamsLikesActivity extends SingleFragmentActivity {

  @Override
  protected Fragment createFragment() {
    return RelayChannel.newInstance(getIntent().getData());
  }

  @Override
  public SearchScope prepareFloatingMenu() {
    return SearchScope.ALL;
  }
}
