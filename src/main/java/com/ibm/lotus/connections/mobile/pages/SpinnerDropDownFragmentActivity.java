/*
 * Base for drawer-home activities whose content is picked from a PageTabAdapter of groups, each
 * group an array of PageTab items identified by string keys. With more than one group the action
 * bar uses a list-navigation spinner and hides the title. refreshActionBar picks a group and item
 * from the remembered key, the intent or a stored preference. selectItem records the key and
 * showFragment swaps that item's fragment into the content frame under a fixed tag.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.actionbar.ActionBarNavigationActivity;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public abstract class SpinnerDropDownFragmentActivity extends ActionBarNavigationActivity {
    private static final String COPYRIGHT = "Licensed Materials - Property of Acme Labs, 5724-S68, Copyright Acme Labs 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Labs.";

    private PageTabAdapter navigationAdapter;
    private String selectedKey;

    @Override
    protected boolean isDrawerHome() {
        return true;
    }

    @Override
    protected boolean hasNavigationDrawer() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The adapter is built before super.onCreate so that setTitle and
        // getDefaultNavigationMode, which read it, find it set during creation; with no current
        // server config a bare PageTabAdapter stands in for the subclass's adapter.
        if (ServerConfig.getCurrentInstance() == null) {
            navigationAdapter = new PageTabAdapter(this);
        }
        else {
            navigationAdapter = createNavigationAdapter();
        }

        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.selectedKey = savedInstanceState.getString("slidingDrawerFragment");
        }

        if (isFinishing()) {
            return;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("slidingDrawerFragment", selectedKey);
    }

    @Override
    public void setTitle(CharSequence title) {
        // More than one group means the spinner is shown, so the title is blanked; e.g. a count of
        // 3 gives an empty title while a count of 1 keeps it.
        super.setTitle(navigationAdapter.getCount() > 1 ? "" : title);
    }

    @Override
    protected void onSetupActionBar(ActionBar actionBar) {
        actionBar.setListNavigationCallbacks(navigationAdapter, navigationListener);
    }

    @Override
    protected final int getDefaultNavigationMode() {
        return navigationAdapter.getCount() <= 1 ? ActionBar.NAVIGATION_MODE_STANDARD : ActionBar.NAVIGATION_MODE_LIST;
    }

    @Override
    protected void refreshActionBar(ActionBar actionBar, boolean selectionOnly) {
        String key;
        // On a selection-only refresh the remembered key wins; otherwise the key is read again
        // through getSelectionKey.
        if (selectedKey != null && selectionOnly) {
            key = selectedKey;
        }
        else {
            key = getSelectionKey(getIntent());
        }
        int selected = navigationAdapter.resolveIndex(key, getDefaultIndex());

        PageTab[] subItems = navigationAdapter.getItem(selected);
        int itemIndex = -1;
        // With no key, an in-range selectedTab extra picks the item. For example, with 3 sub-items
        // selectedTab 2 picks index 2, while 3 or -1 falls through to resolveIndexIn with the
        // subclass's initial index.
        if (key == null) {
            // selection by the intent's selectedTab extra
            int selectedTab = getIntent().getIntExtra("selectedTab", -1);
            if (selectedTab >= 0 && selectedTab < subItems.length) {
                itemIndex = selectedTab;
            }
        }
        if (itemIndex == -1) {
            itemIndex = navigationAdapter.resolveIndexIn(subItems, key, getInitialItemIndex(selected));
        }
        selectItem(selected, subItems, itemIndex);

        if (getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
            actionBar.setSelectedNavigationItem(selected);
        }
    }

    @Override
    public Intent getFragmentIntent(Fragment fragment) {
        Intent intent = super.getFragmentIntent(fragment);
        // The fragment's key becomes the intent data and both selection extras are removed, so the
        // intent identifies the item by its data alone; the fragment must be a
        // FavoritableFragment.
        intent.setData(Uri.parse(navigationAdapter.getKeyForFragment((FavoritableFragment) fragment)));
        intent.removeExtra("selectedTab");
        intent.removeExtra("com.ibm.lotus.connections.mobile.selectionExtra");
        return intent;
    }

    private final ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {
        @Override
        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
            PageTab[] subItems = navigationAdapter.getItem(itemPosition);
            // When the remembered key is found within the chosen group, the selection stays and no
            // fragment is swapped; otherwise the group's initial item is shown.
            if (selectedKey != null) {
                int subindex = navigationAdapter.findKeyIndexIn(subItems, selectedKey);
                if (subindex != -1) {
                    return true;
                }
            }
            SpinnerDropDownFragmentActivity.this.selectItem(itemPosition, subItems, getInitialItemIndex(itemPosition));
            return true;
        }
    };

    private void selectItem(int itemPosition, PageTab[] subItems, int index) {
        String key = subItems[index].getKey();
        // Reselecting the current key does nothing, so repeated refreshes do not replace the
        // fragment.
        if (!key.equals(getSelectedKey())) {
            setSelectedKey(key);
            getIntent().setData(Uri.parse(key));
            showFragment(itemPosition, subItems, index);
        }
    }

    protected String getSelectedKey() {
        return selectedKey;
    }

    protected void setSelectedKey(String key) {
        this.selectedKey = key;
        // Only subclasses with a non-empty preference key store the key as a drawer filter, which
        // getSelectionKey reads back when the intent carries none.
        String servicePreferenceKey = getPreferenceKey();
        if (!TextUtils.isEmpty(servicePreferenceKey)) {
            ServerConfig.getCurrentInstance().setDrawerServiceFilter(servicePreferenceKey, key);
        }
    }

    protected void showFragment(int navigationItem, PageTab[] navigationTabs, int tabIndex) {
        FavoritableFragment fragment = navigationTabs[tabIndex].getFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "slidingDrawerFragment").commit();
    }

    protected Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag("slidingDrawerFragment");
    }

    protected String getPreferenceKey() {
        return null;
    }

    protected void insertItem(PageTab item, int position) {
        navigationAdapter.insertItem(item, position);
        navigationAdapter.notifyDataSetChanged();
    }

    protected void removeItem(PageTab item) {
        navigationAdapter.removeItem(item);
        navigationAdapter.notifyDataSetChanged();
    }

    protected PageTab findItem(String key) {
        PageTab tab = null;
        // Finds the group holding the key, then the item within it; the result is null when either
        // search gives -1.
        int itemPosition = navigationAdapter.findIndexByKey(key);
        if (itemPosition != -1) {
            PageTab[] subItems = navigationAdapter.getItem(itemPosition);
            int subindex = navigationAdapter.findKeyIndexIn(subItems, key);
            tab = subindex == -1 ? null : subItems[subindex];
        }
        return tab;
    }

    protected abstract PageTabAdapter createNavigationAdapter();

    protected int getDefaultIndex() {
        return 0;
    }

    protected int getInitialItemIndex(int groupPosition) {
        return 0;
    }

    protected String getSelectionKey(Intent intent) {
        // Sources are tried in order, each only when the previous one gave an empty value: the
        // selection extra, the intent data, then the stored drawer filter for the subclass's
        // preference key. The result may be null.
        String selectionKey = getIntent().getStringExtra("com.ibm.lotus.connections.mobile.selectionExtra");
        if (TextUtils.isEmpty(selectionKey)) {
            selectionKey = getIntent().getDataString();
        }
        if (TextUtils.isEmpty(selectionKey)) {
            // read from pref
            String preferenceKey = getPreferenceKey();
            if (!TextUtils.isEmpty(preferenceKey)) {
                selectionKey = ServerConfig.getCurrentInstance().getDrawerServiceFilter(preferenceKey);
            }
        }
        return selectionKey;
    }

}
