package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pelrara.android.common.model.StorableModelObject;

/**
 * A list row that shows one model object. Subclasses inflate their row layout into themselves and
 * fill it in bindModel; list pages call bind for each row.
 */
public abstract class ListItem extends LinearLayout {

    public ListItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Shows the model in this row. */
    public void bind(StorableModelObject model) {
        bindModel(model);
    }

    public abstract void bindModel(StorableModelObject model);
}
