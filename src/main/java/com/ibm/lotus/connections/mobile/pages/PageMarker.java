/*
 * Declares an empty marker interface with no methods.
 */
package com.ibm.lotus.connections.mobile.pages;

public interface PageMarker {
}
