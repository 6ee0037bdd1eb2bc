/*
 * Declares an empty interface with no methods to implement.
 */
package com.ibm.lotus.connections.mobile.pages.profiles.actions;

public interface ProfileActionListener {
}
