/*
 * Turns a folder's edited title and summary into an Atom collection entry and sends it with a PUT
 * to the entry URL. That URL is built from the last segment of the entry URI. The content values
 * for the stored row go into values, and on success observers of the entry URI are notified. Up to
 * seven retries are allowed.
 */
package com.ibm.lotus.connections.mobile.pages.files.actions;

import android.net.Uri;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ValuesEditTransaction;
import com.ibm.lotus.connections.mobile.files.model.Folder;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;


/**
 * Saves a folder's edited name and description with a PUT of its collection entry. The entry URI
 * is the folder's own URI, so its last segment is the folder id.
 */
public class FolderEdit extends ValuesEditTransaction {

	@Override
	protected String getPath() {
		Folder folder = (Folder) model;
		final StringBuilder buff = new StringBuilder(
				"<entry xmlns=\"http://www.w3.org/2005/Atom\"><category term=\"collection\" label=\"collection\" scheme=\"tag:ibm.com,2006:td/type\"></category>");
		buff.append("<label xmlns=\"urn:ibm.com/td\">");
		// The same title fills both the td label element and the Atom title element.
		TextFormatUtils.appendText(folder.getTitle(), buff);
		buff.append("</label><title>");
		TextFormatUtils.appendText(folder.getTitle(), buff);
		buff.append("</title><summary type=\"text\">");
		// A folder with no summary passes null on without calling getTextAsString.
		String sumText = folder.getSummary() == null ? null : folder.getSummary().getTextAsString();
		TextFormatUtils.appendEscaped(sumText, buff);
		buff.append("</summary></entry>");
		return buff.toString();
	}

	@Override
	protected String getUrl() {
		String url = ServerConfig.getCurrentInstance().buildServiceUrl("/basic/api/collection/<arg1>/entry", "files");
		// For an entry URI ending in /abc, the placeholder is replaced so the path reads
		// /basic/api/collection/abc/entry.
		return url.replace("<arg1>", getEntryUri().getLastPathSegment());
	}

	/**
	 * A PUT of the entry; the stored row takes the reply's values when the reply parses, else the
	 * folder's own.
	 */
	@Override
	public void performRequest() throws IOException {
		// The model's values are set before the request, so a null reply leaves the folder's own
		// values in place. If model is null, values keeps whatever it held before.
		if (model != null) {
			values = model.getContentValues();
		}
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/atom+xml");
		headers.put("X-Update-Nonce", "X-Update-Nonce");
		// createModel supplies a fresh Folder for the reply to be parsed into, and getPath
		// supplies the request body.
		StorableModelObject resultModel = AtomClient.getInstance().put(getUrl(), getPath(), createModel(), headers);
		if (resultModel != null) {
			values = resultModel.getContentValues();
		}
	}

	@Override
	protected void onSuccess() {
		// Notifying on the entry URI lets anything watching this folder's row reload the saved
		// name.
		context.getContentResolver().notifyChange(getEntryUri(), null);
	}

	@Override
	protected Uri getTargetUri() {
		return getEntryUri();
	}

	@Override
	public CharSequence getNotificationTitle() {
		return context.getString(R.string.err_editing_folder);
	}

	@Override
	protected StorableModelObject createModel() {
		return new Folder();
	}

	@Override
	public int getRetryLimit() {
		// This is higher than the limit of 4 used by the delete and remove tasks.
		return 7;
	}
}
