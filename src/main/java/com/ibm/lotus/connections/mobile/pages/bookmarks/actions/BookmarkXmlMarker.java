/*
 * Empty marker interface with no methods, so implementing it requires nothing.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks.actions;

public interface BookmarkXmlMarker {
}
