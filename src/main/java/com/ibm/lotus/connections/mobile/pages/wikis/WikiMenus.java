package com.ibm.lotus.connections.mobile.pages.wikis;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.menus.MenuAwareFragment;
import com.ibm.lotus.connections.mobile.support.NetworkUtils;
import com.ibm.lotus.connections.mobile.wikis.model.Wiki;
import com.ibm.lotus.connections.mobile.wikis.model.WikiPage;

/**
 * Utility class that builds the dynamic menu items that are part of the wiki UI.
 */
public class WikiMenus {

    /**
     * Add the create page menu button for the wiki. If the wiki permissions don't
     * allow creating new pages, then it will not be shown.
     */
    public static void addCreateMenu(MenuAwareFragment menuFrag, Menu menu, MenuInflater inflater, Wiki wiki) {
        // The item is added only when a wiki is given and canAddChild allows it; the empty title
        // leaves just the icon.
        if ((wiki != null) && WikiUtils.canAddChild(wiki.getPermissions())) {
            MenuItem newPage = menu.add(0, R.id.menu_add, 0, "");
            newPage.setIcon(R.drawable.ic_add);
        }
    }

    /**
     * Add the create page menu for the page that is on the page view action bar.
     * If the page permissions don't allow creating new child pages, then it will not
     * be shown.
     */
    public static void addCreatePageMenu(MenuAwareFragment menuFrag, Menu menu, MenuInflater inflater, WikiPage page) {
        // Same menu id as the wiki menu, so both handlers react to the same item.
        if ((page != null) && WikiUtils.canAddChild(page.getPermissions())) {
            MenuItem newPage = menu.add(0, R.id.menu_add, 0, "");
            newPage.setIcon(R.drawable.ic_add);
        }
    }

    /**
     * Handle the clicks on the wiki action bar menu. This is only for the new page menu.
     */
    public static boolean handleMenuItem(MenuAwareFragment menuFrag, MenuItem menuItem, Bundle entryBundle, Wiki wiki) {
        boolean handled = false;

        if (menuItem.getItemId() == R.id.menu_add) {
            // The wiki id is passed as the parent, so the new page goes at the top level of the
            // wiki.
            showNewPageDialog(menuFrag, entryBundle, wiki.getId());
            handled = true;
        }

        return handled;
    }

    /**
     * Handle clicks on the page view action bar menu.
     */
    public static boolean handlePageMenuItem(MenuAwareFragment menuFrag, MenuItem menuItem, Bundle entryBundle, WikiPage page) {
        boolean handled = true;

        switch (menuItem.getItemId()) {
        case R.id.menu_add:
            // The current page id becomes the parent, so the new page is created as its child.
            showNewPageDialog(menuFrag, entryBundle, page.getId());
            handled = true;
            break;
        default:
            handled = false;
            break;
        }

        return handled;
    }

    /**
     * Utility method that shows the new page UI dialog.
     */
    private static void showNewPageDialog(MenuAwareFragment menuFrag, Bundle entryBundle, String parent) {
        // Without network no dialog is shown, yet the menu click is still reported as handled.
        if (NetworkUtils.isNetworkAvailable(menuFrag.getContext(), true)) {
    		CreatePageDialog dialog = CreatePageDialog.newInstance(getEntryUri(entryBundle), parent);
    		// "newPageMenu" is the fragment tag for the dialog.
    		dialog.show(menuFrag.getFragmentManager(), "newPageMenu");
    	}
    }

    /**
     * Utility method that extracts the entry uri from the bundle.
     */
    private static Uri getEntryUri(Bundle bundle) {
        Uri entryUri = null;
        // A missing key yields null, which is passed on to the dialog unchanged.
        Parcelable parcel = bundle.getParcelable("com.ibm.lotus.connections.mobile.entryUriExtra");

        if (parcel != null) {
            entryUri = (Uri)parcel;
        }

        return entryUri;
    }
}
