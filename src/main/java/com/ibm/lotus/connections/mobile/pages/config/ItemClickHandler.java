package com.ibm.lotus.connections.mobile.pages.config;

import android.view.View;
import android.widget.AdapterView;

/**
 * This class provides a wrapper for {@link AdapterView.OnItemClickListener#onItemClick(AdapterView parent, View view, int
 * position, long id) onItemClick(AdapterView, View, position, long)}, to provide instances in views that need direct access
 * to the
 * values passed to their parent object
 * 
 */
public abstract class ItemClickHandler {
    /**
     * Nothing in this class assigns position; owners or subclasses must set it before relying on
     * it.
     */
    protected int position;

    /**
     * @see AdapterView.OnItemClickListener#onItemClick(AdapterView parent, View view, int position, long id) onItemClick(AdapterView, View, position,
     *      long) found here
     */
    protected abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
