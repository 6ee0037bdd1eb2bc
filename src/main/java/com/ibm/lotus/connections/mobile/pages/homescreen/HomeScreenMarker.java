/*
 * Declares no methods, so implementing it only adds a type that code can test against.
 */
package com.ibm.lotus.connections.mobile.pages.homescreen;

public interface HomeScreenMarker
{

}
