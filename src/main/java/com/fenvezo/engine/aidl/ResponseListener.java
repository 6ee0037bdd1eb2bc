/*
 * Callback that sendCommand invokes with each non-null service response.
 */
package com.fenvezo.engine.aidl;

public interface ResponseListener {
    void onResponse(AidlResponse i_response);
}
