/*
 * Shows a set of page tabs in a ViewPager under a spinner action bar. The pager and adapter are
 * created during action bar setup. showFragment then fills the adapter, selects the starting page
 * and runs the page hook. Each page change updates the intent data from a favoritable fragment,
 * stores the selected key and calls the same hook.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import com.ibm.lotus.connections.mobile.R;

public abstract class PagerSpinnerDropDownFragmentActivity extends SpinnerDropDownFragmentActivity {

    protected PageFragmentPagerAdapter pagerAdapter;
    protected ViewPager pager;
    protected PageTab[] pages;

    @Override
    protected void onSetupActionBar(ActionBar actionBar) {
        super.onSetupActionBar(actionBar);

        pagerAdapter = new PageFragmentPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment fragment = getCurrentFragment();
                PageTab pageClicked = pagerAdapter.getPage(position);

                if (fragment instanceof FavoritableFragment) {
                    // A favoritable fragment's page URI replaces the intent data. A null URI, as
                    // GenericWebviewFragment returns, clears it.
                    getIntent().setData(((FavoritableFragment) fragment).getPageUri());
                }

                setSelectedKey(pageClicked.getKey());
                onPageItemSelected(pageClicked, fragment);
            }

        });
    }

    protected void onPageItemSelected(PageTab object, Fragment fragment) {
    }

    @Override
    protected String getSelectedKey() {
        // Returns null until showFragment has given the pager its adapter.
        return (pager.getAdapter() == null) ? null : super.getSelectedKey();
    }

    @Override
    protected void showFragment(int requestId, PageTab[] data, final int selectedIndex) {
        this.pages = data;
        pagerAdapter.setPages(requestId, pages);
        pager.setAdapter(pagerAdapter);
        // This keeps up to three pages on each side of the current one alive, so nearby tabs are
        // not rebuilt when the user swipes.
        pager.setOffscreenPageLimit(3);
        pager.setCurrentItem(selectedIndex);
        // The hook is called directly for the initial page. selectedIndex must be within data, or
        // this line throws.
        onPageItemSelected(pages[selectedIndex], getCurrentFragment());
    }

    @Override
    protected Fragment getCurrentFragment() {
        // Returns null before action bar setup has created the adapter.
        return (pagerAdapter == null) ? null : pagerAdapter.getFragmentAt(pager.getCurrentItem());
    }

    /**
     * Selects the page at the given position in the pager.
     */
    public void selectPage(int position) {
        pager.setCurrentItem(position);
    }

    /**
     * @return the index of the currently selected page
     */
    public int getCurrentPageIndex() {
        return pager.getCurrentItem();
    }

    public PageTab[] getPages() {
        return pages;
    }

}
