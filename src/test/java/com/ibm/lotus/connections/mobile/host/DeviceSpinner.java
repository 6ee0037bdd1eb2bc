package com.ibm.lotus.connections.mobile.host;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAbsSpinner;

/**
 * The host as a device for a spinner: setSelection only selects; the item-selected listener hears
 * of it once the spinner lays out, with the selected view (Robolectric's own shadow calls it at
 * once, with no view).
 */
@Implements(AbsSpinner.class)
public class DeviceSpinner extends ShadowAbsSpinner {

    @Override
    @Filter(order = Filter.Order.AFTER)
    protected void setSelection(int position) {
    }
}
