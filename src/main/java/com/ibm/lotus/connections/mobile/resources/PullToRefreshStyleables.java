package com.ibm.lotus.connections.mobile.resources;

import com.ibm.lotus.connections.mobile.R;

/**
 * Attribute sets that the app's custom views read with obtainStyledAttributes. The views read
 * each value by its index in the set, so the order of each array is the index order they use;
 * every array is in ascending id order, as obtainStyledAttributes requires.
 */
public final class PullToRefreshStyleables {

    /** 0 text color, 1 background, 2 text when checked, 3 text when unchecked. */
    public static final int[] ProgressButton = {
        android.R.attr.textColor,
        android.R.attr.background,
        android.R.attr.textOn,
        android.R.attr.textOff
    };

    /**
     * 0 header enabled, 1 footer enabled, 2 header auto refresh, 3 footer auto refresh,
     * 4 header pull enabled, 5 footer pull enabled, 6 spacer enabled, 7 empty view enabled.
     */
    public static final int[] PullToRefreshView = R.styleable.ConnectionsPullToRefresh;

    /** 0 maximum width, 1 maximum height. */
    public static final int[] BoundedLinearLayout = {
        android.R.attr.maxWidth,
        android.R.attr.maxHeight
    };

    private PullToRefreshStyleables() {
    }
}
