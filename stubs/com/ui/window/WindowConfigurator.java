// Stand-in for the window-layout helper library (an outside library that can't be had): places an
// activity's window with the given gravity.
package com.ui.window;

import android.app.Activity;
import android.view.Gravity;
import android.view.WindowManager;

public class WindowConfigurator {
    private int gravity = Gravity.CENTER;

    public static WindowConfigurator getInstance() {
        return new WindowConfigurator();
    }

    public WindowConfigurator setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public void applyTo(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.gravity = gravity;
        activity.getWindow().setAttributes(params);
    }
}
