/*
 * Sends a real PUT with the body from the inherited getPath, reusing FollowFile's behaviour but
 * pointing at a document library resource. The resource is the document entry keyed by
 * DocLibraryFileHandler.getEntryKey, and the retry limit rises to 13.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryFileHandler;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.pages.files.actions.FollowFile;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Used to update an attribute of a document library entry.
 * 
 * 
 */
public class UpdateDocumentAttribute extends FollowFile {
	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Corp. 2015" +
            "    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure " +
            "restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

	@Override
	protected String getUrl() {
		// The resource is keyed by DocLibraryFileHandler.getEntryKey rather than by the plain
		// entry id that DeleteFile uses, while the base URL still comes from the entry URI.
		String resourceUrl = DocLibraryDataService.documentEntryPath(
				((DocLibraryEntry) model).getLibraryId(),
				DocLibraryFileHandler
						.getEntryKey(((DocLibraryEntry) model)));
		return DocLibraryUtils.buildUrlFromUri(context, getEntryUri(),
				resourceUrl);
	}

	@Override
	protected StorableModelObject createModel() {
		return new DocLibraryEntry();
	}

	@Override
	public int getRetryLimit() {
		return 13;
	}

	@Override
	public void performRequest() throws IOException {
		// This is a real PUT with the Atom body from getPath. The response is read and
		// discarded, so no local values are taken from it here.
		Map<String, String> headers = new HashMap<String, String>();		
		// Unlike the approve and delete requests, no method override is sent; the PUT itself
		// carries the update.
		headers.put("X-Update-Nonce", "X-Update-Nonce");
		headers.put("Content-Type", "application/atom+xml");
		HttpResponse response = AtomClient.getInstance().put(getUrl(),
				getPath(), headers);
		if (response != null) {
			MobileFileUtils.consumeEntity(response.getEntity());
		}
	}
}
