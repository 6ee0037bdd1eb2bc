/*
 * Declares a final class with no members, holding no state and defining no behaviour.
 */
package com.ibm.lotus.connections.mobile;

public final class EmptyMarker {
}
