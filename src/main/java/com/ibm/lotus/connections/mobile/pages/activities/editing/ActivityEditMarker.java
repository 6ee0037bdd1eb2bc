package com.ibm.lotus.connections.mobile.pages.activities.editing;

/**
 * Marker interface.
 */
public interface ActivityEditMarker {

}
