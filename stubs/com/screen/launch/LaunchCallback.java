// Stand-in for the screen-launch helper library's callback (an outside library that can't be had):
// told when the calling activity is ready to start the next screen.
package com.screen.launch;

public interface LaunchCallback {
    void onPrepared();
}
