/*
 * Empty marker interface; implementing it only tags a type.
 */
package com.ibm.lotus.connections.mobile.filetransfer.download;

public interface FileSyncMarker {
	// marker interface
}
