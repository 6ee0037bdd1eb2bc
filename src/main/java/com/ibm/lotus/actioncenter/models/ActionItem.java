/*
 * Bundles an icon resource id, a text resource id and a click listener for one action. The
 * constructor sets all three and there are no setters, so an item can't be changed after it is
 * built.
 */
package com.ibm.lotus.actioncenter.models;

import android.view.View;

public class ActionItem {
    int iconResId;
    int textResId;
    /**
     * Stored as given; the constructor does not check it for null.
     */
    View.OnClickListener clickListener;

    public ActionItem(int iconResId, int textResId, View.OnClickListener clickListener) {
        this.iconResId = iconResId;
        this.textResId = textResId;
        this.clickListener = clickListener;
    }

    public int getIconResId() {
        return iconResId;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public int getTextResId() {
        return textResId;
    }
}
