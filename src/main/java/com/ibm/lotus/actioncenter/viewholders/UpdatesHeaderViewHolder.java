/*
 * Holds the updates header's label and clear icon, found by id in the constructor. The adapter
 * passes this holder, the adapter itself and whether the update list is empty to
 * ActivityStreamBinder.bindMoreUpdates.
 */
package com.ibm.lotus.actioncenter.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.actioncenter.AppResources;

public class UpdatesHeaderViewHolder extends BaseViewHolder {
    private TextView labelView;
    private ImageView clearIconView;


    public UpdatesHeaderViewHolder(View itemView) {
        super(itemView);

        this.labelView = (TextView)itemView.findViewById(AppResources.Ids.topUpdatesLabel);
        this.clearIconView = (ImageView)itemView.findViewById(AppResources.Ids.clearIcon);
    }

    public TextView getLabelView() {
        return labelView;
    }

    public ImageView getClearIcon() {
        return clearIconView;
    }
}
