/*
 * Data service for the server's file sync feed, plus URL builders for partial-diff transfers.
 * Requests carry the device id, and can carry a connector flag. The response is parsed into a
 * FileTransferFeed, whose entries become the list elements. clearCaches wipes this device's sync
 * list on the server once, guarded by a per-service preference, so later calls do nothing.
 */
package com.ibm.lotus.connections.mobile.filetransfer;

import android.net.Uri;
import android.os.Bundle;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.filetransfer.model.FileTransferFeed;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.model.adapter.DateConverter;
import com.ibm.lotus.connections.mobile.push.BadgeCountManager;
import com.ibm.lotus.connections.mobile.services.BaseDataService;
import com.ibm.lotus.connections.mobile.support.settings.AppSettings;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.ModelObject;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileSyncProvider extends BaseDataService {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5724-S68, Copyright Example Vendor 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
	
	/**
	 * Builds a URL for retrieving a partial diff for a given source version
	 */
	public static final String buildDiffDownloadUri(String fileId, String libraryId, String versionId, Date sourceLastModified, String targetVersionId) {
		// Uri.Builder percent-encodes each query value. versionId goes out as sourceVersionId, and
		// the date goes out as an ISO timestamp with milliseconds.
		Uri.Builder b = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl("/download", "filediff")).buildUpon();
		b.appendQueryParameter("fileId", fileId);
		b.appendQueryParameter("libraryId", libraryId);
		b.appendQueryParameter("sourceVersionId", versionId);
		b.appendQueryParameter("sourceLastModified", DateConverter.INSTANCE.formatIsoMillis(sourceLastModified));
		b.appendQueryParameter("targetVersionId", targetVersionId);
		return b.toString();
	}

	/**
	 * Create a URL for upload a partial file difference.
	 */
	public static final String buildDiffUploadUri(String fileId, String libraryId, String versionId, Date sourceLastModified, String api, long resolvedSizeBytes) {
		Uri.Builder b = Uri.parse(ServerConfig.getCurrentInstance().buildServiceUrl("/upload", "filediff")).buildUpon();
		b.appendQueryParameter("fileId", fileId);
		b.appendQueryParameter("libraryId", libraryId);
		b.appendQueryParameter("sourceVersionId", versionId);
		b.appendQueryParameter("sourceLastModified", DateConverter.INSTANCE.formatIsoMillis(sourceLastModified));
		b.appendQueryParameter("api", api);
		// The size is written as a plain decimal string, e.g. 1048576 for a one-mebibyte file.
		b.appendQueryParameter("size", Long.toString(resolvedSizeBytes));
		return b.toString();
	}
	
	@Override
	public String getServiceName(Uri requestUri) {
		return "filesync";
	}

	/**
	 * Cache time and cache key ignore the request URI. Every sync list request gets a time of zero
	 * and the shared key /synclist.
	 */
	@Override
	public long getCacheTime(Uri requestUri) {
		return 0;
	}

	@Override
	public String getCacheKey(Uri requestUri) {
		return "/synclist";
	}

	@Override
	public Bundle getBundle(Uri requestUri, Bundle existingBundle) {
		Bundle bundle = super.getBundle(requestUri, existingBundle);
		// The device id is added to every request. clearSyncList addresses the server list by this
		// same id.
		bundle.putString("deviceid", AppSettings.getInstance().getDeviceId());
		// includeConnectors is forwarded only when three things hold: the request asks for exactly
		// "true", connectors are enabled, and desktop file sync is off. For example,
		// includeConnectors=true on a server with desktop sync enabled sends no such parameter.
		if ("true".equals(requestUri.getQueryParameter("includeConnectors"))) {
			if (ServerConfig.getCurrentInstance().isSyncConnectorsEnabled() && !ServerConfig.getCurrentInstance().isDesktopFileSyncEnabled()) {
				bundle.putString("includeConnectors", "true");
			}
		}
		return bundle;
	}

	@Override
	public ModelObject createModel(Uri requestUri) {
		return new FileTransferFeed();
	}

	@Override
	public List<?> getElements(Uri requestUri, ModelObject model) {
		// Models that are not a feed fall back to the base class's element extraction.
		if (model instanceof FileTransferFeed) {
			return ((FileTransferFeed) model).getEntries();
		}
		return super.getElements(requestUri, model);
	}
	
	@Override
	public void clearCaches() {
		//
		// The first time the service is available, clear the sync list on the server
		//
		if (ServerConfig.getCurrentInstance().hasService("filesync") 
				&& ! ServerConfig.getCurrentInstance().getBooleanPrefByResource("filesync", R.string.key_filesync_initialized, false)) {
			ServerConfig.getCurrentInstance().setBooleanPrefByResource("filesync", R.string.key_filesync_initialized, true);
			clearSyncList();
		}
	}
	
	public void clearSyncList() {
		String url = ServerConfig.getCurrentInstance().buildServiceUrl("/synclist", "filesync") + "/" + AppSettings.getInstance().getDeviceId();
		
		try {
			Map<String, String> headers = new HashMap<String, String>();
			// The delete goes out as a body-less POST with a method-override header. The response
			// is handed to consumeResponse and not otherwise inspected.
			headers.put("X-Method-Override", "DELETE");

			MobileFileUtils.consumeResponse(AtomClient.getInstance().post(url, null, headers));
			// The badge is reset to zero only when the request completes without an IOException.
			// On failure the exception is logged at fine level and swallowed.
			BadgeCountManager.resetBadgeCount("0", true);
		} catch (IOException e) {
			AppLogger.logFine("FileSync service could not clear synclist.");
			AppLogger.logFineThrowable(e);
		}		
	}
}
