package com.ibm.lotus.connections.mobile.pages.profiles;

/**
 * Empty marker interface.
 */
public interface ProfileTag2 {

}
