/*
 * Declares a paged service's name, page size and paging helper.
 */
package com.ibm.lotus.connections.mobile.services;

public interface PagedService {
	
	String getServiceName();
	int getPageSize();
	PagingSyncHelper getPagingHelper();

}
