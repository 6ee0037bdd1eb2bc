/*
 * Divider row holder that only keeps its view; nothing is bound.
 */
package com.ibm.lotus.actioncenter.viewholders;

import android.view.View;

public class DividerViewHolder extends BaseViewHolder {
    public DividerViewHolder(View itemview) {
        super(itemview);
    }
}
