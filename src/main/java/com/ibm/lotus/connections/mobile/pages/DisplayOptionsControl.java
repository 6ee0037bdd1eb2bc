/*
 * Builds the strip of controls beside the breadcrumb: a sort spinner, a button that cycles the
 * host activity's pages and a button that cycles the list's display mode. The spinner and
 * view-mode button appear only when their constructor flag is set and the fragment is a
 * BaseListFragment. The pager button needs its flag and an activity that is a
 * PagerSpinnerDropDownFragmentActivity. When a control is unavailable, its getters return null or
 * 0 and its widget is hidden. createView inflates the layout into controlView, which setupButtons
 * needs, so createView must run first.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.services.PagedService;

/**
 * Management of the controls displayed next to the breadcrumb.
 */

public class DisplayOptionsControl implements PageControl {

    /**
     * Set by createView and null until then; setupButtons looks up its buttons inside it.
     */
    private View controlView;
    private Fragment fragment;

    /**
     * The three flags switch off individual controls even when the fragment or activity supports
     * them; the one-argument constructor enables all three.
     */
    private boolean spinnerEnabled;
    private boolean viewsEnabled;
    private boolean pagerEnabled;

    public DisplayOptionsControl(Fragment fragment) {
        this(fragment, true, true, true);
    }

    public DisplayOptionsControl(Fragment fragment, 
            boolean spinnerEnabled, boolean viewsEnabled, boolean pagerEnabled) {
        this.fragment = fragment;
        this.spinnerEnabled = spinnerEnabled;
        this.viewsEnabled = viewsEnabled;
        this.pagerEnabled = pagerEnabled;
    }

    /**
     * Returns an array of drawable Ids representing the available view modes.
     * @return Modes (n), or null if not supported.
     */
    public int[] getViewModes() {
        Fragment f = getFragment();
        if (viewsEnabled && f instanceof BaseListFragment) {
            return ((BaseListFragment)f).getToggleIcons();
        }
        return null;
    }

    public void setViewMode(int mode) {
        Fragment f = getFragment();
        if (viewsEnabled && f instanceof BaseListFragment) {
            ((BaseListFragment)f).setDisplayMode(mode);
        }
    }

    public int getViewMode() {
        Fragment f = getFragment();
        if (viewsEnabled && f instanceof BaseListFragment) {
            return ((BaseListFragment)f).getDisplayMode();
        }
        // 0 is returned as the default mode when view switching is unavailable.
        return 0;
    }

    /**
     * Returns the labels shown in the spinner.
     * @return Labels (n), or null if fewer than two are available or not supported.
     */
    public CharSequence[] getSpinnerLabels() {
        Fragment f = getFragment();
        if (spinnerEnabled && f instanceof BaseListFragment) {
            PagedService[] sorts = ((BaseListFragment)f).getServices();
            if (sorts != null && sorts.length > 1) {
                String[] labels = new String[sorts.length];
                for (int i = 0; i < sorts.length; i++) {
                    // Each service's getPageSize() value is passed to getString as a string
                    // resource id to form its label.
                    labels[i] = f.getString(sorts[i].getPageSize());
                }
                return labels;
            }
        }
        return null;
    }

    public void setSpinnerSelection(int index) {
        Fragment f = getFragment();
        if (spinnerEnabled && f instanceof BaseListFragment) {
            ((BaseListFragment)f).setSortOrder(index);
        }
    }

    public int getSpinnerSelection() {
        Fragment f = getFragment();
        if (spinnerEnabled && f instanceof BaseListFragment) {
            return ((BaseListFragment)f).getRefreshSortOrder();
        }
        return 0;
    }

    /**
     * Returns an array of drawable Ids representing the available pages.
     * @return Icons (n), or null if fewer than two pages or not supported.
     */
    public int[] getPagerIcons() {
        // A detached fragment has no activity, so the instanceof test fails and no pager icons are
        // offered.
        FragmentActivity activity = getFragment().getActivity();
        PageTab[] pages = null;
        if (pagerEnabled && activity instanceof PagerSpinnerDropDownFragmentActivity) {
            pages = ((PagerSpinnerDropDownFragmentActivity)activity).getPages();
        }
        if (pages != null && pages.length >= 2) {
            int[] icons = new int[pages.length];
            for (int i = 0; i < icons.length; i++) {
                icons[i] = pages[i].getPageId();
            }
            return icons;
        }
        return null;
    }

    public void setPagerPosition(int index) {
        FragmentActivity activity = getFragment().getActivity();
        if (pagerEnabled && activity instanceof PagerSpinnerDropDownFragmentActivity) {
            ((PagerSpinnerDropDownFragmentActivity)activity).selectPage(index);
        }
    }

    public int getPagerPosition() {
        FragmentActivity activity = getFragment().getActivity();
        if (pagerEnabled && activity instanceof PagerSpinnerDropDownFragmentActivity) {
            return ((PagerSpinnerDropDownFragmentActivity)activity).getCurrentPageIndex();
        }
        return 0;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setupButtons() {
        // Configure the Pager controls.
        final int[] pagerIcons = getPagerIcons();
        ImageView imgShow = (ImageView) controlView.findViewById(R.id.display_options_show_button);
        if (pagerIcons != null) {
            updateIcon(imgShow, getPagerPosition(), pagerIcons);
            imgShow.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Taps read the current index back from the activity and advance it with
                    // wrap-around: with three pages at index 2, the next index is (2 + 1) % 3 = 0.
                    int next = (getPagerPosition() + 1) % pagerIcons.length;
                    setPagerPosition(next);
                    updateIcon(v, next, pagerIcons);
                }
            });
            imgShow.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a hidden button takes no space in the strip.
            imgShow.setVisibility(View.GONE);
        }

        // Configure the View controls.
        final int[] viewIcons = getViewModes();
        ImageView toggle = (ImageView) controlView.findViewById(R.id.display_options_view_button);
        if (viewIcons != null) {
            updateIcon(toggle, getViewMode(), viewIcons);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The same wrap-around applies to display modes, starting from the mode the
                    // fragment currently reports.
                    int next = (getViewMode() + 1) % viewIcons.length;
                    setViewMode(next);
                    updateIcon(v, next, viewIcons);
                }
            });
            toggle.setVisibility(View.VISIBLE);
        } else {
            toggle.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called before setupButtons. It inflates without attaching to the container, which
     * leaves placement to the caller.
     */
    public View createView(Context context, ViewGroup container) {
        controlView = LayoutInflater.from(context).inflate(R.layout.display_options_control, container, false);
        
        Spinner spinner = (Spinner) controlView.findViewById(R.id.display_options_spinner);
        if (getSpinnerLabels() != null) {
            ArrayAdapter<CharSequence> sortAdapter = new ArrayAdapter<CharSequence>(fragment.getActivity(),
                    android.R.layout.simple_spinner_item, getSpinnerLabels());
            sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(sortAdapter);
            // The initial selection comes from the fragment's current refresh sort order.
            spinner.setSelection(getSpinnerSelection());
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override public void onItemSelected(AdapterView<?> parent, View view, int position,
                        long id) {
                    // A Spinner also reports a selection that is already in effect, such as the
                    // initial one; comparing with getSpinnerSelection avoids re-sorting for it.
                    if (position != getSpinnerSelection()) {
                        setSpinnerSelection(position);
                    }
                }
                @Override public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            spinner.setVisibility(View.VISIBLE);
        } else {
            spinner.setVisibility(View.GONE);
        }
        setupButtons();
        return controlView;
    }

    /**
     * Shows the icon of the mode or page that the next tap selects, not the current one. With
     * icons {a, b, c} and current 1 it shows c; with current 2 it wraps to a.
     */
    private void updateIcon(View view, int current, int[] icons) {
        ImageView tgl = (ImageView) view;
        tgl.setImageResource(icons[(current + 1) % icons.length]);

    }

}
