/*
 * Base preference screen that checks for inactivity on each key or touch press, and swallows the
 * event when ServerConfig.handleInactivity returns true. Both dispatch methods are final, so
 * subclasses cannot bypass the check.
 */
package com.ibm.lotus.connections.mobile.pages.config;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ibm.lotus.connections.mobile.mdm.MDMPreferenceActivity;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class CommonPreferenceActivity extends MDMPreferenceActivity
{

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event)
    {
        // Only ACTION_DOWN is checked; moves and releases pass straight through.
        if(MotionEvent.ACTION_DOWN == event.getAction() && ServerConfig.handleInactivity(this))
        {
            return true;
        } else
        {
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event)
    {
        if(KeyEvent.ACTION_DOWN == event.getAction() && ServerConfig.handleInactivity(this))
        {
            return true;
        } else
        {
            return super.dispatchKeyEvent(event);
        }
    }
}
