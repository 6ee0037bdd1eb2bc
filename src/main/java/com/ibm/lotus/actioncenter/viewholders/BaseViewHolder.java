/*
 * Base holder for the action center rows: it keeps the row view for callers such as the undo
 * snackbar and reports an item span of 0 unless a subclass overrides getItemSpan.
 */
package com.ibm.lotus.actioncenter.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private View rootView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
    }

    public View getRootView() {
        return rootView;
    }

    public int getItemSpan(RecyclerView parent) {
        return 0;
    }
}
