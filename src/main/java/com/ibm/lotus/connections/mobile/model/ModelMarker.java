package com.ibm.lotus.connections.mobile.model;

/**
 * Declares no members; implementing types can be singled out by instanceof.
 */
public interface ModelMarker {
	//This is an empty marker interface
}
