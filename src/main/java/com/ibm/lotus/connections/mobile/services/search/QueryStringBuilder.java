/*
 * Renders a path buffer and a query buffer as path?query; both start empty, giving just "?".
 */
package com.ibm.lotus.connections.mobile.services.search;

public class QueryStringBuilder {
    private StringBuilder path = new StringBuilder();
    private StringBuilder query = new StringBuilder();
    
    
    @Override
    public String toString() {
    	return new StringBuilder(path).append("?").append(query).toString();
    }
}
