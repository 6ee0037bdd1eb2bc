package com.ibm.lotus.connections.mobile.pages;

/**
 * Marker interface for the object that controls a page in the current view.
 */

public interface PageControl {

}
