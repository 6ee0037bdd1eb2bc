/*
 * Abstract base for search handlers, adding nothing to the SearchHandler contract.
 */
package com.ibm.lotus.connections.mobile.services.search;

public abstract class BaseSearchHandler implements SearchHandler {
}
