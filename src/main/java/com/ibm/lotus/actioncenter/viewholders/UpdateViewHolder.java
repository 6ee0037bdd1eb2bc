/*
 * Shared base for the banner and update-entry holders. It finds the icon, title, text and
 * timestamp views by id once, so both row kinds can use the same layout and getters. The item span
 * stays at BaseViewHolder's 0 unless a subclass overrides it.
 */
package com.ibm.lotus.actioncenter.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.actioncenter.AppResources;

public class UpdateViewHolder extends BaseViewHolder {
    private ImageView iconView;
    private TextView titleView;
    private TextView textView;
    private TextView timestampView;

    public UpdateViewHolder(View itemView) {
        super(itemView);
        iconView = (ImageView)itemView.findViewById(AppResources.Ids.itemIcon);
        textView = (TextView)itemView.findViewById(AppResources.Ids.itemText);
        titleView = (TextView)itemView.findViewById(AppResources.Ids.itemTitle);
        timestampView = (TextView)itemView.findViewById(AppResources.Ids.itemTimestamp);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getTextView() {
        return textView;
    }

    public TextView getTimestampView() {
        return timestampView;
    }
}
