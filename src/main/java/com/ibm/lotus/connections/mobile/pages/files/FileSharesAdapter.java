/*
 * Shows each FileShare as a row with an icon, a title, and either a role spinner or a fixed reader
 * label. The constructor decides once, from addSpinner, whether a spinner adapter is loaded.
 * getView then either hides the spinner or selects the entry that matches the share's permission,
 * and it writes later choices back into that share. The row objects come from the list passed in,
 * so changes made here are seen by whoever owns that list.
 */
package com.ibm.lotus.connections.mobile.pages.files;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.FileShare;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;

import java.util.List;

public class FileSharesAdapter extends ArrayAdapter<FileShare> {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * Null when no spinner was requested; for every row, getView uses this to choose between the
     * spinner and the fixed label.
     */
    private ArrayAdapter<CharSequence> permissionAdapter;
    /**
     * Allows the third spinner entry to be selected for manager permissions, and is passed on to
     * roleToPermission.
     */
    boolean allowManager;
    /**
     * True shows the share's name and profile photo; false shows its title and the community icon.
     */
    boolean showNames;

    public FileSharesAdapter(Context context, boolean showNames, boolean allowManager, List<FileShare> objects, boolean addSpinner,
            int spinnerResId) {
        super(context, R.layout.list_item_with_spinner, objects);

        this.showNames = showNames;
        this.allowManager = allowManager;

        if (addSpinner) {
            this.loadRoleSpinner(context, spinnerResId);
        }
    }

    private void loadRoleSpinner(Context context, int spinnerResId) {
        permissionAdapter = ArrayAdapter.createFromResource(context, spinnerResId, R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FileShare item = getItem(position);
        LinearLayout container;
        // New rows inflate the layout into a fresh LinearLayout, while recycled rows are reused as
        // they are. Visibility set earlier never needs resetting, because the spinner branch below
        // is the same for every row of one adapter.
        if (null == convertView) {
            container = new LinearLayout(getContext());
            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.list_item_with_spinner, container, true);
        } else {
            container = (LinearLayout) convertView;
        }

        final TextView itemTitle = (TextView) container.findViewById(R.id.itemTitle);
        itemTitle.setText(showNames ? item.getName() : item.getTitle());

        final ImageView icon = (ImageView) container.findViewById(R.id.itemIcon);
        if (showNames) {
            ProfileHelper.loadProfilePhoto(icon, item.getId());
        } else {
            icon.setImageResource(R.drawable.item_community);
        }

        final Spinner permission = (Spinner) container.findViewById(R.id.itemSpinner);
        final TextView permissionText = (TextView) container.findViewById(R.id.itemContent);

        if (null == permissionAdapter) {
            permission.setVisibility(View.GONE);

            permissionText.setText(R.string.reader);
        } else {
            permissionText.setVisibility(View.GONE);

            permission.setAdapter(permissionAdapter);

            String rolePermission = item.getPermission();

            // Maps the stored permission to a spinner index. Empty gives 0; Edit, contributor or
            // editor give 1; manager gives 2 only when allowManager holds; anything else gives 0,
            // so manager with allowManager false shows entry 0.
            if (TextUtils.isEmpty(rolePermission)) {
                permission.setSelection(0);
            } else if ("Edit".equals(rolePermission) || "contributor".equals(rolePermission) || "editor".equals(rolePermission)) {
                permission.setSelection(1);
            } else if (allowManager && "manager".equals(rolePermission)) {
                permission.setSelection(2);
            } else {
                permission.setSelection(0);
            }

            // The listener captures this row's share, and binding a recycled row replaces it, so
            // choices go to the share currently shown. roleToPermission turns the selected label
            // back into a permission string.
            permission.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long arg3) {
                    item.setPermission(FileActions.roleToPermission(view.getContext(), permissionAdapter.getItem(pos), allowManager));
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }

        return container;
    }
}
