/*
 * Unlocks a document library draft by sending a PUT whose Atom body sets locked to false for the
 * entry's id. The request goes to the draft resource with submit=true added. The reply is parsed
 * into a DocLibraryEntry, whose content values replace the inherited values field.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.pages.doclibrary.DocLibraryUtils;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UnlockFile extends ModelEditTransaction {

	@Override
	protected String getPath() {

		StringBuilder pathBuilder = new StringBuilder(
				"<entry xmlns=\"http://www.w3.org/2005/Atom\">");

		// The entry id follows the lsid prefix inside the id element; for example, id abc gives
		// urn:lsid:ibm.com:td:abc.
		pathBuilder.append(String.format("<id>urn:lsid:ibm.com:td:%s</id>",
				((DocLibraryEntry) model).getId()));
		pathBuilder.append("<locked xmlns=\"urn:ibm.com/td\">false</locked>");
		pathBuilder.append("</entry>");

		return pathBuilder.toString();
	}

	@Override
	protected String getUrl() {

		DocLibraryEntry docEntry = (DocLibraryEntry) model;

		String resourcePath = DocLibraryDataService.draftEntryPath(
				docEntry.getLibraryId(), docEntry.getId());

		Uri uri = Uri.parse(DocLibraryUtils.buildUrlFromLibrary(context,
				docEntry.getLibraryId(), resourcePath));

		Uri.Builder builder = uri.buildUpon();
		// appendQueryParameter keeps any query already in the built URL and adds submit=true after
		// it.
		builder.appendQueryParameter("submit", "true");

		return builder.build().toString();
	}

	@Override
	protected Uri getTargetUri() {

		return getEntryUri();
	}

	@Override
	public CharSequence getNotificationTitle() {

		return context.getString(R.string.err_unlock_file);
	}

	@Override
	protected StorableModelObject createModel() {

		return new DocLibraryEntry();
	}

	@Override
	public void performRequest() throws IOException {

		StorableModelObject result = null;

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/atom+xml");
		headers.put("X-Update-Nonce", "X-Update-Nonce");

		result = AtomClient.getInstance().put(getUrl(), getPath(),
				this.createModel(), headers);

		// values is replaced only when the reply parsed into a model; a null result leaves the
		// earlier values in place.
		if (result != null) {
			this.values = result.getContentValues();
		}
	}
}
