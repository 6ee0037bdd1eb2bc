package com.ibm.lotus.connections.mobile.pages;

/**
 * Implemented by pages hosted in a container; getContainerId names the container's view id.
 */
public interface ContentHost {

	void setActionsEnabled(boolean enabled);

	int getContainerId();
	
	String getTitle3();
	
}
