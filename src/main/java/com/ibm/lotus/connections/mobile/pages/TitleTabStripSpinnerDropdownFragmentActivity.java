/*
 * Pager-based spinner activity using a layout with a title tab strip. Once the action bar is set
 * up it styles the strip: indicator and text colour, dimmed non-primary titles, padding and
 * spacing, a medium typeface on its text children, and a tint that depends on isTabStripDisabled.
 * The strip is shown only when the selected group holds more than one tab.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.support.v4.view.PagerTabStrip;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.TypefaceCache;
import com.ibm.lotus.connections.mobile.support.ViewTinter;
import com.ibm.lotus.connections.mobile.support.ViewUtils;

public abstract class TitleTabStripSpinnerDropdownFragmentActivity extends PagerSpinnerDropDownFragmentActivity {
    private PagerTabStrip tabStrip;

    @Override
    protected void setupContainer() {
        setContentView(R.layout.view_pager);
    }

    protected boolean isTabStripDisabled() {
        return false;
    }

    @Override
    protected void onSetupActionBar(ActionBar actionBar) {
        super.onSetupActionBar(actionBar);

        // tabStrip stays null until this runs, and showFragment uses it.
        tabStrip = (PagerTabStrip) findViewById(R.id.pager_title_strip);
        tabStrip.setTabIndicatorColorResource(R.color.pager_tab_text_color);
        tabStrip.setNonPrimaryAlpha(0.6f);

        // 15 dp converted to pixels for this display, used for both the vertical padding and the
        // gap between titles.
        int padding = ViewUtils.dpToPx(tabStrip, 15.0f);
        tabStrip.setPadding(tabStrip.getPaddingLeft(), padding, tabStrip.getPaddingRight(), padding);
        tabStrip.setTextSpacing(padding);
        tabStrip.setTextColor(getResources().getColor(R.color.pager_tab_text_color));

        initTabTypefaces();
        ViewTinter.tintPagerTabStripWithFlag(tabStrip, isTabStripDisabled());
    }

    private void initTabTypefaces() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View child = tabStrip.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(TypefaceCache.getMediumTypeface(asActivity()));
            }
        }
    }

    @Override
    protected void showFragment(int navigationItem, PageTab[] navigationTabs, int tabIndex) {
        super.showFragment(navigationItem, navigationTabs, tabIndex);
        tabStrip.setVisibility(navigationTabs.length > 1 ? View.VISIBLE : View.GONE);
    }

}
