/*
 * Uploads a file as a reply attachment. It takes the file for the extra-data URI from requireFile,
 * posts it through the shared HttpManager and hands the response entity to
 * MobileFileUtils.consumeEntity.
 */
package com.ibm.lotus.connections.mobile.pages.forums.actions;

import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.pelrara.android.common.auth.HttpManager;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.methods.HttpPost;

public class AttachmentUpload extends ReplyCreator {
	
	private File tempFile;
	
	@Override
	public void performRequest() throws IOException {
		String url = getExtraUri().toString();
		// The file is kept in a field, so it stays reachable from the instance after the request
		// is made.
		tempFile = requireFile(url);
		HttpPost post = createUploadPost(url, tempFile);
		MobileFileUtils.consumeEntity(HttpManager.getInstance().execute(post).getEntity());
	}

}
