/*
 * Builds a floating action menu for an activity from its own items plus those of registered
 * MenuAwareFragments. A headless MenuHostFragment turns each options-menu invalidation into two
 * calls: onRefresh, which clears and refills the FloatingMenu's Menu, and prepareFloatingMenu,
 * which lets the activity and active fragments adjust items and then pushes the result to the
 * floating buttons. Clicks go to handleMenuItem first, then to active fragments in registration
 * order, until one returns true. The expanded state and menuEnabled survive recreation through
 * saved state.
 */
package com.ibm.lotus.connections.mobile.menus;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.pelrara.android.common.ui.bidi.BidiHelper;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class MenuFragmentActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
  private static String menuOverrideKey = "com.ibm.connections.mobile.floatingMenuOverrideKey";
  private Runnable pendingInvalidate;
  private List<MenuAwareFragment> menuFragments = new ArrayList<MenuAwareFragment>();
  private FloatingMenu floatingMenu;
  private boolean floatingMenuShown;

  private boolean menuEnabled = true;

  /**
   * Coalesces requests: while one Runnable is posted, further calls do nothing, so several
   * fragments attaching in one pass cause a single invalidation when the handler runs it.
   */
  public void scheduleInvalidateMenu() {
    if (pendingInvalidate == null) {
      pendingInvalidate = new Runnable() {
        @Override public void run() {
          invalidateMenu();
          pendingInvalidate = null;
        }
      };

      new Handler().post(pendingInvalidate);
    }
  }

  protected void addMenuFragment(MenuAwareFragment menuFragment) {
    menuFragments.add(menuFragment);
    scheduleInvalidateMenu();
  }

  protected void removeMenuFragment(MenuAwareFragment menuFragment) {
    menuFragments.remove(menuFragment);
    scheduleInvalidateMenu();
  }

  /**
   * A fragment counts only if its two flags and menuEnabled are set, and it and every parent
   * fragment is added, not hidden, and has a true user-visible hint.
   */
  private boolean isMenuFragmentActive(MenuAwareFragment menuFragment) {
    Fragment f = menuFragment;
    boolean active = menuFragment.menuActive && menuFragment.menuVisible && menuEnabled;

    while (active && f != null) {
      active = !f.isHidden() && f.isAdded() && f.getUserVisibleHint();
      f = f.getParentFragment();
    }

    return active;
  }

  private void onRefresh() {
    if (isFinishing() || isDestroyed()) {
      return;
    }

    // The FloatingMenu is created once, at the bottom corner on the right (left for right-to-left
    // locales), and its expanded state is restored from floatingMenuShown.
    if (floatingMenu == null) {
      boolean rtl = BidiHelper.getLayoutDirection(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;

      floatingMenu = new FloatingMenu(this, LinearLayout.VERTICAL, Gravity.BOTTOM | (rtl ? Gravity.LEFT : Gravity.RIGHT),
          getFloatingMenuOffset());
      floatingMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
          if (handleMenuItem(menuItem)) {
            return true;
          }

          for (MenuAwareFragment menuFragment : menuFragments) {
            if (isMenuFragmentActive(menuFragment) && menuFragment.handleFragmentMenuItem(menuItem)) {
              return true;
            }
          }

          return false;
        }
      });

      floatingMenu.show();
      floatingMenu.setExpanded(floatingMenuShown);
    }

    Menu menu = floatingMenu.getMenu();
    MenuInflater menuInflater = getMenuInflater();

    // Cleared and refilled each time, so items from fragments that are no longer active disappear.
    menu.clear();
    populateMenu(menu, menuInflater);

    for (MenuAwareFragment menuFragment : menuFragments) {
      if (isMenuFragmentActive(menuFragment)) {
        menuFragment.onCreateFragmentMenu(menu, menuInflater);
      }
    }
  }

  private void prepareFloatingMenu() {
    if (isFinishing() || isDestroyed()) {
      return;
    }

    // Creates and fills the menu first if prepare arrives before any refresh.
    if (floatingMenu == null) {
      onRefresh();
    }

    Menu menu = floatingMenu.getMenu();

    prepareMenuItems(menu);

    for (MenuAwareFragment menuFragment : menuFragments) {
      if (isMenuFragmentActive(menuFragment)) {
        menuFragment.prepareFragmentMenu(menu);
      }
    }

    // Pushes the filled and prepared Menu to the floating buttons.
    floatingMenu.updateMenu();
  }

  public void populateMenu(Menu menu, MenuInflater menuInflater) {
  }

  public void prepareMenuItems(Menu menu) {
  }

  public boolean handleMenuItem(MenuItem menuItem) {
    return false;
  }

  public final void invalidateMenu() {
    // Goes through the normal options-menu cycle, which reaches onRefresh and prepareFloatingMenu
    // through MenuHostFragment.
    supportInvalidateOptionsMenu();
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Back collapses an expanded floating menu instead of its usual handling; only a tracked,
    // uncanceled key-up counts.
    if (floatingMenu != null && floatingMenu.isExpanded() && keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
      floatingMenu.setExpanded(false);
      return true;
    }

    return super.onKeyUp(keyCode, event);
  }

  public float getFloatingMenuOffset() {
    return 0;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putBoolean("floatingMenuControl", floatingMenu != null && floatingMenu.isExpanded());
    outState.putBoolean(menuOverrideKey, menuEnabled);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    floatingMenuShown = savedInstanceState != null && savedInstanceState.getBoolean("floatingMenuControl", false);

    // Looked up by tag first, because a recreated activity gets the host fragment back from the
    // fragment manager; this keeps only one host.
    Fragment fragment = getSupportFragmentManager().findFragmentByTag("floatingMenuControlFragment");
    if (fragment == null) {
      fragment = new MenuHostFragment();
      getSupportFragmentManager().beginTransaction().add(fragment, "floatingMenuControlFragment").commit();
    }

    if(savedInstanceState != null) {
      menuEnabled = savedInstanceState.getBoolean(menuOverrideKey, true);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // EasyPermissions reports back through onPermissionsGranted and onPermissionsDenied, which are
    // empty here.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {

  }

  @Override
  public void onPermissionsDenied(int requestCode, List<String> perms) {

  }

  /**
   * Has no view; setHasOptionsMenu makes the framework call it on every options-menu build and
   * prepare, and it ignores the Menu it is given.
   */
  public static class MenuHostFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      if (getActivity() instanceof MenuFragmentActivity) {
        ((MenuFragmentActivity) getActivity()).onRefresh();
      }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
      if (getActivity() instanceof MenuFragmentActivity) {
        ((MenuFragmentActivity) getActivity()).prepareFloatingMenu();
      }
    }
  }
}
