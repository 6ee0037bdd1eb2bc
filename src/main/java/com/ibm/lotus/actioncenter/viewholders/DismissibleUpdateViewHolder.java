/*
 * Update-entry row holder that reuses UpdateViewHolder's views and always reports an item span of
 * 20.
 */
package com.ibm.lotus.actioncenter.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DismissibleUpdateViewHolder extends UpdateViewHolder {
    public DismissibleUpdateViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getItemSpan(RecyclerView parent) {
        return 20;
    }
}
