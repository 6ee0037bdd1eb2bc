/*
 * Unlocks a file on the server by POSTing to the file's lock URL with an override header that asks
 * for DELETE. The body comes from getPath in LockFile. On success the local file row gets the lock
 * type NONE, a toast confirms the unlock, and an intent opens the file's entry URI.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.Toast;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.ServiceRegistry;
import com.ibm.lotus.connections.mobile.files.model.FileLock;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.services.IntentBuilder;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class UnlockFile extends LockFile {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	@Override
    protected String getUrl() {
    	// The file ID is the entry URI's last segment: "f1" maps to /basic/api/document/f1/lock.
    	final String fileId = getEntryUri().getLastPathSegment();
    	
		String path = "/basic/api/document/<arg1>/lock".replace("<arg1>", fileId);
    	return ServerConfig.getCurrentInstance().buildServiceUrl(path, "files");		
	}	
	
	@Override
	public void performRequest() throws IOException {
		final Map<String, String> headers = new HashMap<String, String>(2);
		headers.put("Content-Type", "application/atom+xml");
		// The request goes out as a POST; the X-Method-Override header carries DELETE as the
		// method to apply.
		headers.put("X-Method-Override", "DELETE");
		HttpResponse resp = AtomClient.getInstance().post(getUrl(), getPath(), headers);
		// A null response is skipped; otherwise its entity is passed to consumeEntity.
		if (resp != null)
			MobileFileUtils.consumeEntity(resp.getEntity());
	}
	
	@Override
	public CharSequence getNotificationTitle() {
		return context.getString(R.string.err_unlock_file);
	}
	
	@Override
	public void persist() {
		if (isSuccess()) {
			FileLock lock = new FileLock();
			lock.setType("NONE");
			
			final ContentValues vals = new ContentValues();
			// The lock fields are written into ContentValues under the LOCK_ column prefix, then
			// applied to the entry row.
			lock.write("LOCK_", vals);
			context.getContentResolver().update(this.entryUri, vals, null, null);
			Toast.makeText(context, R.string.file_unlocked_confirmation, Toast.LENGTH_LONG).show();
			
			// Build and start an intent for the file
	    	IntentBuilder intentBuilder = ServiceRegistry.getService(IntentBuilder.class);
	    	
	    	// The intent for the same entry URI is built through the registered IntentBuilder and
	    	// started right away.
	    	Intent intent = intentBuilder.createIntent(context, this.entryUri, 2, true);
	    	intentBuilder.startIntent(context, intent);
		}
	}
}
