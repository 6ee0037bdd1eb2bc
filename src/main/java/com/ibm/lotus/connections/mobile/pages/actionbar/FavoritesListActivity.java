/*
 * Hosts a single favorites fragment, hides the refresh menu item and gives the floating search
 * menu the all-content scope.
 */
package com.ibm.lotus.connections.mobile.pages.actionbar;

import android.support.v4.app.Fragment;
import android.view.Menu;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.SingleFragmentActivity;
import com.ibm.lotus.connections.mobile.services.search.SearchScope;

/**
 * Activity showing favorite items.
 */
public class FavoritesListActivity extends SingleFragmentActivity 
{
  @Override
  protected Fragment createFragment()
  {
    return new FavoritesFragment();
  }
  
  //Hide the refresh item.
  @Override
  public boolean onPrepareOptionsMenu( Menu menu )
  {
    // The superclass prepares the menu first, so hiding refresh afterwards takes effect.
    boolean returnValue = super.onPrepareOptionsMenu( menu );
    menu.findItem( R.id.menu_refresh ).setVisible( false );
    return returnValue;
  }

  @Override
  protected SearchScope prepareFloatingMenu() {
    // Search launched from this screen covers every scope.
    return SearchScope.ALL;
  }
}
