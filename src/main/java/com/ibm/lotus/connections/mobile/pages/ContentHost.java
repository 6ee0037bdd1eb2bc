package com.ibm.lotus.connections.mobile.pages;

/**
 * Implemented by pages hosted in a container; getContainerId names the container's view id.
 */
public interface ContentHost {

	void setActionsEnabled(boolean enabled);

	int getContainerId();
	
	String getTitle3();

	/**
	 * The title the host shows for the page; the page's title unless the page names another.
	 */
	default String getMainTitle() {
		return getTitle3();
	}
	
}
