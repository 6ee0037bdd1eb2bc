package com.ibm.lotus.connections.mobile.support;

/**
 * Receives a single result of type T once it is available.
 */
public interface ResultCallback<T> {

    /**
     * The code to execute when the result is available.
     *
     * @param result The result obtained.
     */
    public void onResult(T result);
}
