/*
 * Lists document library shares as rows, showing either a member's name with a profile photo or a
 * title with a community icon, depending on showNames. Each row either reuses the given view or
 * inflates the spinner item layout into a new LinearLayout, then hides the spinner and fills in
 * the title, role and icon.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryShare;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfilePhotoLoader;

import java.util.List;

public class DocLibrarySharesAdapter extends ArrayAdapter<DocLibraryShare> {
    private static final String COPYRIGHT = "Licensed Materials - Property of Acme, "
        + "5724-S68, Copyright Acme Corp. 2015    All Rights Reserved. "
        + "US Government Users Restricted Rights"
        + " - Use, duplication or disclosure restricted"
        + " by GSA ADP Schedule Contract with Acme Corp.";

    /**
     * Fixed at construction; for every row it chooses between name plus a photo looked up by the
     * share id, and title text plus the community icon.
     */
    boolean showNames;

    public DocLibrarySharesAdapter(Context context, boolean showNames, List<DocLibraryShare> objects) {
        // getView builds each row itself, inflating list_item_with_spinner rather than the layout
        // passed here.
        super(context, R.layout.list_item_with_indicator, objects);
        this.showNames = showNames;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DocLibraryShare item = getItem(position);
        LinearLayout view;
        if (null == convertView) {
            // No view to reuse
            view = new LinearLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with attach set to true into the new LinearLayout, so the views found below
            // live inside it. A reused convertView must be such a wrapper too, because of the cast
            // below.
            inflater.inflate(R.layout.list_item_with_spinner, view, true);
        } else {
            view = (LinearLayout) convertView;
        }

        // Hide the progress spinner
        View spinner = view.findViewById(R.id.itemSpinner);
        // The spinner is hidden on each bind, for new and reused rows alike.
        spinner.setVisibility(View.GONE);

        // Display the share information
        TextView titleText = (TextView) view.findViewById(R.id.itemTitle);
        titleText.setText(showNames ? item.getName() : item.getTitle().getText());

        TextView contentText = (TextView) view.findViewById(R.id.itemContent);
        contentText.setText(item.getRole());
        // Set the person icon if names are shown, otherwise the community icon
        ImageView itemIcon = (ImageView) view.findViewById(R.id.itemIcon);
        if (showNames) {
            // The photo is looked up by the share id.
            ProfilePhotoLoader.loadPhoto(itemIcon, item.getId());
        } else {
            itemIcon.setImageResource(R.drawable.item_community);
        }
        return view;
    }
}
