/*
 * Base fragment that adds a favorite toggle and a copy-link entry to the options menu and records
 * page visits in search history. A page is identified by getPageIntent, which asks the hosting
 * ActionBarFragmentActivity for this fragment's intent. FavoritesHelper finds, saves and removes
 * favorites by that intent. onStart calls syncFavorite, which records the visit, loads the
 * favorite flag and refreshes the menu, and onPrepareOptionsMenu then sets the menu title from
 * that flag. Subclasses opt in by overriding supportsFavorites, which returns false here, and they
 * supply getPageUri and optionally a title and icon name.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.favorites.EasyNavItem;
import com.ibm.lotus.connections.mobile.pages.actionbar.ActionBarFragment;
import com.ibm.lotus.connections.mobile.pages.actionbar.ActionBarFragmentActivity;
import com.ibm.lotus.connections.mobile.pages.search.SearchUtils;
import com.ibm.lotus.connections.mobile.support.IntentUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.TaskExecutor;

/**
 * Common super class for impl that support integration with the favorites menu, easynavigation and copied links.
 */
public abstract class FavoritableFragment extends ActionBarFragment {

    /**
     * Cached result of the last favorites lookup, flipped on each favorite-menu tap; it drives the
     * menu title.
     */
    private boolean favorite;
    
    @Override
    public void onStart()
    {
        super.onStart();
        // check to see if item is favorite
        if (supportsFavorites()) {
            syncFavorite();
        }
    }
    
    /**
     * The cast requires the fragment to be attached to an ActionBarFragmentActivity.
     */
    public Intent getPageIntent() {
        return ((ActionBarFragmentActivity)getActivity()).getFragmentIntent(this);
    }

    protected void syncFavorite() {
        // Without a current server configuration, or with favorites navigation off, no visit is
        // recorded, the flag keeps its old value and the menu is not refreshed.
        if (ServerConfig.getCurrentInstance() == null || 
                !ServerConfig.getCurrentInstance().isFavoritesNavigationEnabled()) {
            return;
        }

    	if(supportsFavorites())
    	{
    		recordVisit();
    	}
    	
        // check to see if item is favorite
        EasyNavItem item = FavoritesHelper.findFavorite(getContext(), getPageIntent());
        favorite = item != null;

        //If item is favorited, it could be updated...
        if(getFavorite()) {
            // The found item is written back through FavoritesHelper.saveFavorite each time the
            // page syncs.
            FavoritesHelper.saveFavorite(item);
        }

        // Rebuilds the menu so onPrepareOptionsMenu applies the new flag to the item title.
        refreshOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (supportsFavorites()) {
            inflater.inflate(R.menu.favorite_menu, menu);
        }
        if (supportsCopyLink()) {
            inflater.inflate(R.menu.copy_link_menu, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (getActivity() != null) {
            ServerConfig config = ServerConfig.getCurrentInstance();
            if (config != null) {
                if (supportsFavorites()) {
                    updateFavoriteMenu(menu);
                }
                if (supportsCopyLink()) {
                    MenuItem copyItem = menu.findItem(R.id.menu_copy_link);
                    if (copyItem != null) {
                        // The copy item is shown only when the server configuration allows copy
                        // and paste.
                        copyItem.setVisible(config.isCopyPasteAllowed());
                    }
                }
            }
        }
    }

    public void updateFavoriteMenu(Menu menu) {
        // get the item
        MenuItem addFavoriteItem = menu.findItem(R.id.menu_favorite);

        ServerConfig config = ServerConfig.getCurrentInstance();
        if (config != null) {
            if (addFavoriteItem != null) {
                addFavoriteItem.setVisible(config.isFavoritesNavigationEnabled());
                addFavoriteItem.setTitle(getResources().getString(getFavorite() ? R.string.remove_favorite : R.string.add_favorite));
            }

            //If item is favorited, it could be updated...
            if(getFavorite()) {
                // Each menu preparation re-saves a freshly built item while the page is a
                // favorite, so a changed title or icon reaches the stored favorite.
                FavoritesHelper.saveFavorite(buildFavoriteItem());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case R.id.menu_favorite:
            if(supportsFavorites()) {
                // Adding goes through setFavorite(true) with a newly built item, while removing
                // needs only the page intent. The flag is flipped afterwards in both cases.
                if (!favorite) {
                    setFavorite(true);
                }
                else {
                    FavoritesHelper.removeFavorite(getPageIntent());
                }
                favorite = !favorite;
                return true;
            }
            // Returning false when favorites are unsupported leaves the item for other handlers.
            return false;
        case R.id.menu_copy_link:
            if(supportsFavorites()) {
                copyLink();
                return true;
            }
            return false;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    public abstract Uri getPageUri();

    protected String getPageTitle() {
        return null;
    }

    protected String getIconName() {
        return null;
    }

    public boolean supportsFavorites() {
        return false;
    }

    protected boolean supportsCopyLink() {
        if (supportsFavorites()) {
            ServerConfig config = ServerConfig.getCurrentInstance();
            // Copy link also requires the current server to report capability code 20.
            return config != null && config.hasCapability(20);
        }
        return false;
    }

    protected void recordVisit() {
        // The title is read on the calling thread; only the history write runs on TaskExecutor.
        final String title = getPageTitle();
        
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() { 
                SearchUtils.addToHistory(FavoritableFragment.this, title);
            }
        });
    }

    protected void setFavorite(boolean favorite) {
        FavoritesHelper.addFavorite(buildFavoriteItem(), favorite);
    }

    private EasyNavItem buildFavoriteItem() {
        EasyNavItem item = new EasyNavItem();
        item.setIntentAsIntent(getPageIntent());
        // A subclass icon name takes precedence; otherwise ServiceIconResolver derives one from
        // the page intent.
        item.setImage(getIconName() == null ? ServiceIconResolver.iconNameForIntent(getPageIntent(), getActivity()): getIconName());
        item.setLabelAsString(getPageTitle());
        return item;
    }

    public boolean getFavorite() {
        return favorite;
    }
    
    public void copyLink() {
        ClipboardManager cm = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the content URL that IntentUtils.resolveContentUrl builds from the
        // page intent and getPageUri.
        cm.setPrimaryClip(ClipData.newPlainText("com.ibm.lotus.connections.mobile.urlExtra", IntentUtils.resolveContentUrl(getActivity(), getPageIntent(), getPageUri())));
        Toast.makeText(getActivity(), R.string.link_copied, Toast.LENGTH_SHORT).show();
    }
}
