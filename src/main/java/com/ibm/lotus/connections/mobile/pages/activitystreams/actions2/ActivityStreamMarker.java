/*
 * Empty marker interface with no members, so implementers have nothing to provide.
 */
package com.ibm.lotus.connections.mobile.pages.activitystreams.actions2;

public abstract interface ActivityStreamMarker
{
}
