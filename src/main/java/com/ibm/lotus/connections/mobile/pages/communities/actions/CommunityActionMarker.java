/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package com.ibm.lotus.connections.mobile.pages.communities.actions;

public interface CommunityActionMarker {
}
