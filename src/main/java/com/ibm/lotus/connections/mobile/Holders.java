/*
 * Nests an empty final class, Holder, inside an empty final outer class.
 */
package com.ibm.lotus.connections.mobile;

public final class Holders {

    public static final class Holder {
    }
}
