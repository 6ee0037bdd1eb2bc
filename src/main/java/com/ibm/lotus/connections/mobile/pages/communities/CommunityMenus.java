/*
 * Adds and handles a create-community menu action. When feature flag 256 is on, addCommunityMenu
 * adds an icon-only item with id 0. handleCommunityMenuItem treats id 0 as that item and opens the
 * new community form, and returns false for any other id so the caller can fall through.
 */
package com.ibm.lotus.connections.mobile.pages.communities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.menus.MenuAwareFragment;
import com.ibm.lotus.connections.mobile.support.settings.FeatureFlags;

public class CommunityMenus {

    public static void addCommunityMenu(MenuAwareFragment fragment, Menu menu, MenuInflater menuInflater) {
        if (FeatureFlags.isEnabled(256)) {
            // An empty title together with an icon gives an icon-only item.
            menu.add(0, 0, 0, "").setIcon(R.drawable.ic_add_light);
        }
    }

    public static boolean handleCommunityMenuItem(MenuAwareFragment fragment, MenuItem item, Bundle actionArgs) {
        int itemId = item.getItemId();
        // Only the id is checked, so any other item with id 0 that reaches this method would also
        // open the form.
        if (itemId == 0) {
            Intent intent = new Intent(fragment.getActivity(), NewCommunityForm.class);
            fragment.startActivity(intent);
            return true;
        }
        return false;
    }
}
