/*
 * Callback through which a FileDownloader reports progress, passing an untyped result.
 */
package com.ibm.lotus.connections.mobile.filetransfer.download;

public interface FileSyncCallback {
	public void onTransferProgress(FileDownloader downloader, Object result);
}
