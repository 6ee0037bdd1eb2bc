/*
 * Adds one untitled menu item with the dark check icon, using group 0, id 0 and order 0.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy.ui;

import android.view.Menu;
import android.view.MenuInflater;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.menus.MenuAwareFragment;

public class SearchMenuHelper
{
  public static void addSearchMenu(MenuAwareFragment paramMenuAwareFragment, Menu paramMenu, MenuInflater paramMenuInflater)
  {
    paramMenu.add(0, 0, 0, "").setIcon(R.drawable.ic_check_dark);
  }
}
