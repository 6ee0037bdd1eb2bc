/*
 * Starts WebView downloads through the transfer manager and opens the file once it arrives.
 * onDownloadStart checks the server's export policy, queues the URL, builds share details and
 * passes both to startDownload. The callback there opens the saved file and, for file sync URLs,
 * moves the web view back two history entries. The fragment and web view id given at construction
 * are the only state.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.support.v4.app.Fragment;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.ibm.lotus.connections.mobile.filetransfer.FileTransferManager;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransfer;
import com.ibm.lotus.connections.mobile.support.FileUtils;
import com.ibm.lotus.connections.mobile.support.ShareParams;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.logging.AppLogger;

import java.io.File;

public class DownloadStartListener implements DownloadListener {

	private Fragment fragment;
	/**
	 * Id of the web view to step back after a download; 0 means no web view is looked up.
	 */
	private int webViewId;
	
	public DownloadStartListener(Fragment fragment, int webViewId){
		this.fragment = fragment;
		this.webViewId = webViewId;
	}
	
	@Override
	public void onDownloadStart(final String url, String useragent, String contentDisposition, final String mimetype, long contentLength) {
		// Downloads that the export policy rejects are dropped with no message.
		if (ServerConfig.getCurrentInstance().isFileExportAllowed(url, mimetype, false, true)) {
			
			AppLogger.logFine("onDownloadStart for URL %s, mimetype %s, length %d", url, mimetype, contentLength);
			FileTransfer fileTransfer = FileTransferManager.queueUrl(fragment.getActivity(), url, false);
			final ShareParams shareParams = FileTransferManager.buildFileDetails(fileTransfer, false);

			startDownload(fragment, url, fileTransfer, shareParams);	
		}
	}


	private void startDownload(Fragment fragment, final String url,FileTransfer transfer, final ShareParams shareParams) {
		
		FileUtils.FileOpenCallback fileOpenCallback = new FileUtils.FileOpenCallback() {
			@Override
			public void onResult(Fragment fragment, boolean success, String filePath) {
				WebView webView;
				if (success){
					FileUtils.openFile(fragment , new File(filePath),shareParams );
				}
				// The callback's own fragment parameter is used here, not the field, and its view
				// is searched for the web view.
				if (webViewId != 0 && fragment!=null){
					webView = (WebView) fragment.getView().findViewById(webViewId);
				}else{
					webView = null;
				}

				// Step back two entries in the web view history after a file sync download
				if (webView !=null && FileTransferManager.isFileSyncUrl(url) && webView.canGoBackOrForward(-2))
				{
					webView.goBackOrForward(-2);
				}								
			}
		};
		
		FileTransferManager.openTransferWithCallback(fragment, transfer, fileOpenCallback);
	}
}
