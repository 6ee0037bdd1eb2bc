/*
 * Holds the important row's left container, right container and icon. They are taken by child
 * index rather than id, so the layout root must be a ViewGroup whose first three children are two
 * ViewGroups and an ImageView, in that order; otherwise the casts throw ClassCastException.
 */
package com.ibm.lotus.actioncenter.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImportantViewHolder extends BaseViewHolder {
    private View view;
    private ViewGroup leftContainer;
    private ViewGroup rightContainer;
    private ImageView iconView;

    public ImportantViewHolder(View itemView) {
        super(itemView);
        this.view = itemView;
        this.leftContainer = (ViewGroup) ((ViewGroup)itemView).getChildAt(0);
        this.rightContainer = (ViewGroup) ((ViewGroup)itemView).getChildAt(1);
        this.iconView = (ImageView) ((ViewGroup)itemView).getChildAt(2);
    }

    public ViewGroup getLeftContainer() {
        return leftContainer;
    }

    public ViewGroup getRightContainer() {
        return rightContainer;
    }

    public ImageView getIconView() {
        return iconView;
    }

}
