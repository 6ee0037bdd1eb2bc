/*
 * Holds the two value text views of the action-count row, found by id in the constructor. The
 * adapter passes this holder with the host to ActionCenterHelper.bindActionCounts.
 */
package com.ibm.lotus.actioncenter.viewholders;

import android.view.View;
import android.widget.TextView;

import com.ibm.lotus.actioncenter.AppResources;

public class NeedsActionViewHolder extends BaseViewHolder {
    private TextView waitingForView;
    private TextView needsActionView;

    public NeedsActionViewHolder(View itemView) {
        super(itemView);

        this.waitingForView = (TextView)itemView.findViewById(AppResources.Ids.waitingForValue);
        this.needsActionView = (TextView)itemView.findViewById(AppResources.Ids.needsActionValue);
    }


    public TextView getNeedsActionView() {
        return needsActionView;
    }

    public TextView getWaitingForView() {
        return waitingForView;
    }
}
