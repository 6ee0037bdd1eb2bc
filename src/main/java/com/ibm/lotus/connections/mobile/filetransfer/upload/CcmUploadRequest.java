/*
 * Uploads a local file to a document library as a multipart form that carries the entry's title,
 * description, label, tags and custom document fields next to the file bytes, then fetches the
 * entry the server created. createRequestEntity builds the body, and the file part is streamed
 * from the upload source when it is written. handleResponse reads the status and the "self" link
 * from the JSON response and loads the entry at that link into result. getResult returns that
 * entry, or null until handleResponse has succeeded.
 */
package com.ibm.lotus.connections.mobile.filetransfer.upload;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.doclibrary.model.DocField;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.mdm.MDM;
import com.pelrara.android.common.model.XmlRawCapture;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.AbstractContentBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class CcmUploadRequest extends FileUploadRequest {
	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-S68, "
			+ "Copyright Sample Vendor 2015    All Rights Reserved."
			+ " US Government Users Restricted Rights - Use, duplication or"
			+ " disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
	/**
	 * Source of the metadata parts; its title and summary must be non-null because getText is
	 * called on both.
	 */
	private final DocLibraryEntry entry;
	/**
	 * Raw tag string, split into one "tag" part per tag; nothing is sent when it is null or empty.
	 */
	private final String tags;
	/**
	 * Set only at the end of a successful handleResponse.
	 */
	private DocLibraryEntry result;

	public CcmUploadRequest(Context context, Uri mediaUri, boolean chunked,
			DocLibraryEntry entry, String tags) {
		// The update flag is false, so the parent never builds an rsync signature and always sends
		// the whole file.
		super(context, mediaUri, chunked, false);
		this.entry = entry;
		this.tags = tags;
	}

	@Override
	protected HttpEntity createRequestEntity() throws IOException {
		// Browser-compatible mode with UTF-8 lets non-ASCII titles and file names travel the way a
		// browser form would send them.
		final MultipartEntityBuilder builder = MultipartEntityBuilder
				.create()
				.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
				.setCharset(Consts.UTF_8);

		final ContentType mediaType = ContentType
				.create(fileTransfer.getMimeType());

		// Opens a fresh upload stream on every writeTo and closes it even when copying fails; the
		// declared length is the recorded local media size, so it has to match what the stream
		// yields.
		AbstractContentBody body = new AbstractContentBody(mediaType) {
			
			@Override
			public void writeTo(OutputStream output) throws IOException {
				InputStream in = openUploadStream();
				try {
					MobileFileUtils.copyStream(output, in);
				} finally {
					in.close();
				}
			}
			
			@Override
			public String getTransferEncoding() {
				// The file bytes are sent as-is, with no transfer encoding applied.
				return "binary";
			}
			
			@Override
			public String getFilename() {
				return fileTransfer.getTitle();
			}
			
			@Override
			public long getContentLength() {
				return fileTransfer.getLocalMediaSizeAsLong();
			}
		};

		ContentType stringType = ContentType.create("text/plain",
				Consts.UTF_8);

		builder.addPart("file", body)
				.addTextBody("title",
						entry.getTitle().getText(), stringType)
				.addTextBody("description",
						entry.getSummary().getText(), stringType)
				.addTextBody("label", entry.getLabel(), stringType);

		if (!TextUtils.isEmpty(tags)) {
			String[] tagArray = EntryUtils.splitTags(tags);
			for (String tag : tagArray) {
				builder.addTextBody("tag", tag, stringType);
			}
		}

		// Custom fields go out as a count plus indexed parts starting at 0; for example, two
		// fields give snxPstfCount=2, then snxFid_0, snxPstId_0, snxValue_0_0 and snxFid_1,
		// snxPstId_1, snxValue_1_0.
		if (entry.getDocfields() != null && entry.getDocfields().size() > 0) {
			builder.addTextBody("snxPstfCount", "" + entry.getDocfields().size());
			for (int i = 0; i < entry.getDocfields().size(); i++) {
				DocField docField = entry.getDocfields().get(i);
				builder.addTextBody("snxFid_" + i, docField.getFid());
				// Takes the entry's document type plus the second ";"-separated segment of the
				// field's own pst id; a field id "a;b" on document type "T" is sent as "T;b".
				builder.addTextBody("snxPstId_" + i, entry.getDocumenttype() + ";" + docField.getPstId().split(";")[1]);
				builder.addTextBody("snxValue_" + i + "_0", docField.getText());
			}
		}

		// The finished multipart entity is passed through the MDM wrapper, and the wrapper's
		// result is what gets sent.
		return MDM.instance().getMdmSecureHttpEntity(builder.build());
	}

	@Override
	protected void handleResponse(HttpResponse response) throws IOException {

		HttpEntity entity = response.getEntity();

		JsonResponse jsonResponse = new JsonResponse();
		String selfUrl = null;
		try {
			// Fills jsonResponse with the status from the head meta element and the JSON object
			// parsed from the body.
			XmlRawCapture.parse(jsonResponse, entity.getContent());
			JSONObject json = jsonResponse.getResponse();
			JSONArray links = json.optJSONArray("links");
			// Only the first link whose rel is "self" is used, and its href is made absolute
			// against the current server configuration.
			if (links != null) {
				for (int i = 0; i < links.length(); i++) {
					JSONObject link = links.optJSONObject(i);
					String rel = link.optString("rel");

					if ("self".equals(rel)) {//$NON-NLS-1$
						selfUrl = link.optString("href");
						selfUrl = ServerConfig.getCurrentInstance().toAbsoluteUrl(selfUrl);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
		int statusCode = jsonResponse.getStatus();
		// Checks the status embedded in the response body, not the HTTP status line; any value
		// other than exactly 200 fails.
		if (statusCode != 200) {
			throw new IOException("CCM upload error: " + statusCode);
		}

		// Even a 200 response fails when no self link was found.
		if (TextUtils.isEmpty(selfUrl)) {
			throw new IOException("CMIS response missing properties");
		}
		// A second request fetches the new entry, so result is set only when that call returns.
		this.result = AtomClient.getInstance().get(selfUrl,
				new DocLibraryEntry());
	}

	public DocLibraryEntry getResult() {
		return result;
	}

}
