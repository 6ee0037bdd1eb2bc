/*
 * Holder for the calendar setup row. Its constructor sets an empty click listener, which also
 * makes the row clickable.
 */
package com.ibm.lotus.actioncenter.viewholders;

import android.view.View;

public class SetupCalendarViewHolder extends BaseViewHolder {
    public SetupCalendarViewHolder(View itemView) {
        super(itemView);
        getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No action on click.
            }
        });
    }
}
