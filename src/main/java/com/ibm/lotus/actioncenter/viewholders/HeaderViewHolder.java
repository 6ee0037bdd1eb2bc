/*
 * Holds the header row's greeting text view and settings icon, each looked up by id once in the
 * constructor. The adapter passes this holder to GreetingUtilities.bindGreetingCard.
 */
package com.ibm.lotus.actioncenter.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.actioncenter.AppResources;

public class HeaderViewHolder extends BaseViewHolder {
    private TextView greetingView;
    private ImageView settingsIconView;

    public HeaderViewHolder(View itemView) {
        super(itemView);

        this.greetingView = (TextView)itemView.findViewById(AppResources.Ids.greetingContainer);
        this.settingsIconView = (ImageView)itemView.findViewById(AppResources.Ids.settingsIcon);
    }

    public TextView getGreetingView() {
        return greetingView;
    }

    public ImageView getSettingsIcon() {
        return settingsIconView;
    }
}
