/*
 * Banner row holder whose item span is 20 while its icon is visible and 0 otherwise, so the span
 * follows the current binding.
 */
package com.ibm.lotus.actioncenter.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class UpdateItemViewHolder extends UpdateViewHolder {
    public UpdateItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getItemSpan(RecyclerView parent) {
        if (getIconView().getVisibility() == View.VISIBLE) {
            return 20;
        }

        return 0;
    }
}
