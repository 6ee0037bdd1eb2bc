/*
 * Lets a fragment add items to its activity's floating menu and handle them. It registers with a
 * MenuFragmentActivity on attach and unregisters on detach, and the activity calls the three hooks
 * only while the fragment counts as active, reading menuActive and menuVisible for that check.
 */
package com.ibm.lotus.connections.mobile.menus;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.pages.PermissionFragment;

public class MenuAwareFragment extends PermissionFragment {
  boolean menuActive = true;
  boolean menuVisible = true;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    if (activity instanceof MenuFragmentActivity) {
      ((MenuFragmentActivity) activity).addMenuFragment(this);
    }
  }

  @Override
  public void onDetach() {
    FragmentActivity activity = getActivity();

    // Unregisters before super.onDetach, while getActivity still returns the activity.
    if (activity instanceof MenuFragmentActivity) {
      ((MenuFragmentActivity) activity).removeMenuFragment(this);
    }

    super.onDetach();
  }

  public void refreshMenu() {
    FragmentActivity activity = getActivity();

    // Skipped while detached or hidden.
    if (isAdded() && !isHidden() && activity instanceof MenuFragmentActivity) {
      ((MenuFragmentActivity) activity).invalidateMenu();
    }
  }

  public void setMenuVisible(boolean visible) {
    if (visible != menuVisible) {
      menuVisible = visible;
      refreshMenu();
    }
  }

  public void onCreateFragmentMenu(Menu menu, MenuInflater inflater) {
  }

  public void prepareFragmentMenu(Menu menu) {
  }

  public boolean handleFragmentMenuItem(MenuItem item) {
    return false;
  }
}
