/*
 * Background task that finds a file's library from the file's id and then opens its details
 * screen. onPreExecute shows a progress dialog. doInBackground then fetches the file's Atom entry
 * from the files service and reads its library id. onPostExecute dismisses the dialog and starts
 * FileDetails with both the entry id and the container id. If the lookup produced no map or no
 * container id, it shows an error toast instead. The constructor's context is used for the dialog,
 * the intent and the toast.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.files.model.File;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.pages.files.FileDetails;
import com.ibm.lotus.connections.mobile.providers.FilesProvider;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.model.ModelObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;

public class OpenFileTask extends AsyncTask<String, Void, Map<String,String>> {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example, " +
			"5724-S68, Copyright Example Corp. 2015 " + //$NON-NLS-1$
			"   All Rights Reserved. US Government Users Restricted Rights - " +
			"Use, duplication or disclosure restricted by GSA ADP Schedule " +
			"Contract with Example Corp."; //$NON-NLS-1$

	/**
	 * Stays null when the dialog could not be shown; openFile checks it before dismissing.
	 */
	private ProgressDialog progressDialog = null;
	private Context context = null;

	@Override
	protected Map<String, String> doInBackground(String... params) {
		return fetchFileExtras(params);
	}
	
	@Override
	protected void onPostExecute(Map<String, String> result) {
		openFile(result);
	}
	
	public OpenFileTask(Context context) {
		this.context = context;
	}
	
	/**
	 * @param params the uuid of the file resource we are looking up at index 0
	 * @return map of values: uuid and containerId (if available)
	 */
	protected Map<String, String> fetchFileExtras(String... params) {
		// The entry id goes into the map first, so the map still carries it when no container id
		// is added.
		Map<String, String> extras = new HashMap<String, String>();
		extras.put("com.ibm.lotus.connections.mobile.entryIdExtra", params[0]);
		
		String uuid = params[0];
		// For id "abc" the path becomes "/basic/api/document/abc/entry". buildServiceUrl then
		// turns that path into a full URL for the files service.
		String url = "/basic/api/document/<arg1>/entry".replace("<arg1>", uuid);
		url = ServerConfig.getCurrentInstance().buildServiceUrl(url, "files");		

		HttpGet request = new HttpGet(MobileFileUtils.appendLangParam(url));
		AtomClient client = AtomClient.getInstance();

		// If the request throws IOException, nothing is logged and the map keeps only the entry
		// id. openFile then finds no container id and shows the error toast.
		try {
			File file = new File();
			ModelObject result = client.execute(request, file);
			// A null parse result replaces the whole map with null, which also sends openFile to
			// the error toast.
			extras = result == null ? null : extras;
			if(result != null) {
				// The result is cast to File, and its library id becomes the container id that
				// FileDetails needs.
				extras.put("com.ibm.lotus.connections.mobile.containerIdExtra", (((File) result).getLibraryId()));
			}
		} catch (IOException e) {
			
		}
		
		return extras;
	}
	
	@Override
    protected void onPreExecute() {
		// If showing the dialog throws IllegalStateException, a warning is logged and the task
		// continues without a dialog.
		try {
			// Create progress dialog
	        progressDialog = ProgressDialog.show(context, "", context.getString(R.string.opening));  
		} catch (IllegalStateException ex) {
			AppLogger.logWarningWithCause(ex, R.string.err_generic_error, ex.getClass().getCanonicalName(), ex.getLocalizedMessage());
			progressDialog = null;
		}
	}

    protected void openFile(Map<String, String> extras) {
    	try {
			// A failed dismiss is caught. The finally block still runs the open step either way.
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			// A failed dismiss does not stop the file from opening
		} finally {
    		if(extras != null) {
				String uuid = extras.get("com.ibm.lotus.connections.mobile.entryIdExtra");
				String containerId = extras.get("com.ibm.lotus.connections.mobile.containerIdExtra");
				// A non-empty container id is required to open the details screen. A map with only
				// the entry id, or a null map, falls through to the error toast.
				if(!TextUtils.isEmpty(containerId)) {
		    		Intent details = new Intent(context, FileDetails.class);
		    		// The data URI is the files provider URI with the uuid appended, and both ids
		    		// are also sent as extras.
		    		details.setData(Uri.withAppendedPath(FilesProvider.filesUri, uuid));
		    		details.putExtra("com.ibm.lotus.connections.mobile.containerIdExtra", containerId);
		    		details.putExtra("com.ibm.lotus.connections.mobile.entryIdExtra", uuid);
		    		context.startActivity(details);
		    		// Returning here skips the error toast that follows.
		    		return;
				}
			}
			
			Toast.makeText(context, context.getString(R.string.err_file_open), Toast.LENGTH_LONG).show();
		}
	}
}
