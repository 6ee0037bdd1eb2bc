/*
 * Picks a time-of-day greeting string and puts it on the header card, whose settings icon opens
 * the right drawer through CommonUtilities with the given listener.
 */
package com.ibm.lotus.actioncenter.utilities;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.ibm.lotus.actioncenter.R;
import com.ibm.lotus.actioncenter.interfaces.ActionCenterHost;
import com.ibm.lotus.actioncenter.interfaces.ActionListener;
import com.ibm.lotus.actioncenter.viewholders.HeaderViewHolder;

import java.util.Calendar;

public class GreetingUtilities {

    /*
     * greet the user appropriately based on the current time of day
     */
    public static String getGreeting(Context context) {
        Calendar time = Calendar.getInstance();
        // Stepping back one minute shifts each boundary: at exactly 11:00 the lenient Calendar
        // rolls to 10:59, so the greeting is still morning, while 11:01 gives afternoon.
        time.set(Calendar.MINUTE, time.get(Calendar.MINUTE) - 1);
        int hour = time.get(Calendar.HOUR_OF_DAY);
        // Hour bands after that shift are 19 to 3 for night, 17 to 18 for evening, 11 to 16 for
        // afternoon and 4 to 10 for morning.
        if (hour >= 19 || hour < 4) {
            return context.getString(R.string.greeting_good_night);
        } else if (hour >= 17) {
            return context.getString(R.string.greeting_good_evening);
        } else if (hour >= 11) {
            return context.getString(R.string.greeting_good_afternoon);
        } else {
            return context.getString(R.string.greeting_good_morning);
        }
    }

    public static void bindGreetingCard(final FragmentManager fm, HeaderViewHolder viewHolder, ActionCenterHost host, final ActionListener listener) {
        viewHolder.getGreetingView().setText(getGreeting(host.getContext()));
        viewHolder.getSettingsIcon().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtilities.showRightDrawer(fm, listener);
            }
        });
    }

}
