/*
 * Declares a class with no members at all.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

public class ProfilesConstants {
}
