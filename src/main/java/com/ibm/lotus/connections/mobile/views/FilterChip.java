package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.text.TextUtils;

import com.pelrara.android.common.ui.view.ContactChip;

/**
 * The chip that the search screens show in their header for each active filter (a facet or a
 * scope): the filter's label, with an optional extra text after it.
 */
public class FilterChip extends ContactChip {

    public FilterChip(Context context, String label, String labelExtra) {
        super(context, label);
        if (!TextUtils.isEmpty(labelExtra)) {
            getDisplayNameView().setText(label + " " + labelExtra);
        }
    }
}
