// Stand-in for the screen-launch helper library (an outside library that can't be had): it readies the
// calling activity before a passcode screen starts; here the activity is ready at once.
package com.screen.launch;

import android.app.Activity;

public class LaunchHelper {
    private static final LaunchHelper INSTANCE = new LaunchHelper();

    public static LaunchHelper getInstance() {
        return INSTANCE;
    }

    public void prepare(Activity activity, LaunchCallback callback) {
        callback.onPrepared();
    }
}
