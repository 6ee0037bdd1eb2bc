/*
 * Contract for push handlers: each gets a context and the push intent.
 */
package com.ibm.lotus.connections.mobile.push;

import android.content.Context;
import android.content.Intent;

public interface PushHandler {
    public void handle(final Context c, final Intent callerIntent);
}
